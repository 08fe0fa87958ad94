/*
 * Drives ContentSizeUpdater with pixel metrics at xhdpi, where one dp is two pixels, and records
 * every state map it pushes through the React StateWrapper, so the test sees both the dp
 * conversion and which calls push nothing.
 */
package app.fragment

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "xhdpi")
class ContentSizeUpdaterTest {
  @Test
  fun pushesMovedMetricsInDpAndSkipsUnmovedOnes() {
    val states = mutableListOf<Map<String, Any?>>()
    val updater = ContentSizeUpdater()
    updater.stateWrapper = com.facebook.react.uimanager.StateWrapper { states += it.toHashMap() }
    // 200 by 100 pixels with a y offset of 40 become a 100 by 50 dp frame and a 20 dp offset; the
    // call that follows, with the same frame size, adds no second map.
    updater.updateContentMetrics(200, 100, 0, 40)
    updater.updateContentMetrics(200, 100)
    assertEquals(
      listOf(mapOf("frameWidth" to 100.0, "frameHeight" to 50.0, "contentOffsetX" to 0.0, "contentOffsetY" to 20.0)),
      states,
    )

    // With reportFrame false only the two offsets are pushed, so 10 pixels of y offset arrive as
    // 5.0.
    val offsetsOnly = ContentSizeUpdater(reportFrame = false)
    offsetsOnly.stateWrapper = com.facebook.react.uimanager.StateWrapper { states += it.toHashMap() }
    offsetsOnly.updateContentMetrics(contentOffsetY = 10)
    assertEquals(mapOf("contentOffsetX" to 0.0, "contentOffsetY" to 5.0), states.last())
  }
}
