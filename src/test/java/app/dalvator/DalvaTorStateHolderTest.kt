/*
 * Checks that the shared DalvaTorStateHolder notifies its listener only when the state really
 * changes, and that it maps the state to the clipping, expanded, recording and running flags.
 */
package app.dalvator

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DalvaTorStateHolderTest {
  private val holder = DalvaTorStateHolder.INSTANCE

  /**
   * The holder is a singleton shared by all tests, so the listener and state are reset after each
   * one.
   */
  @After
  fun reset() {
    holder.setOnStateChanged(null)
    holder.updateState(UiState())
  }

  @Test
  fun changeCallbackFiresOnRealChangesOnlyAndTheMapCarriesTheFourKeys() {
    val seen = mutableListOf<UiState>()
    holder.setOnStateChanged { seen.add(it) }
    holder.updateState(UiState(isRunning = true))
    holder.updateState(UiState(isRunning = true))
    // copy's first parameter is isClipping, so this update changes only that flag.
    holder.updateState(holder.state.copy(true))

    // The second, identical update produced no callback.
    assertEquals(listOf(UiState(isRunning = true), UiState(isClipping = true, isRunning = true)), seen)
    assertEquals(
      mapOf("clipping" to true, "expanded" to false, "recording" to false, "running" to true),
      holder.toMap(holder.state),
    )
  }
}
