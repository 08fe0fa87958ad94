/*
 * Robolectric tests that ThemeColors picks its light or night values from the configuration and
 * converts sizes by the screen density, and that the pinned icon ids in ResourceIds resolve to
 * drawables with the expected resource names.
 */
package app.dalvator

import android.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class ThemeAndIconsTest {
  private val context = RuntimeEnvironment.getApplication()

  @Test
  fun coloursFollowLightMode() {
    val colors = ThemeColors(context)
    // In light mode the surface is plain white.
    assertEquals(Color.WHITE, colors.surfaceColor)
    assertEquals("#D1FAE5", colors.successBackgroundHex)
    assertNotNull(colors.getBorderlessRipple())
  }

  @Test
  @Config(qualifiers = "night-xxhdpi")
  fun coloursFollowNightModeAndSizesTheDensity() {
    val colors = ThemeColors(context)
    assertEquals(Color.parseColor("#1E1E20"), colors.surfaceColor)
    assertEquals("#13392C", colors.successBackgroundHex)
    // xxhdpi scales by 3, so 5 dp becomes 15 px.
    assertEquals(15, colors.dpToPx(5))
    // The pill's corner radius is 7.5 px at this density, which is 2.5 dp.
    assertEquals(7.5f, colors.createPillDrawable(false).cornerRadius, 0f)
  }

  @Test
  fun theIconNamesResolveToTheSevenPinnedDrawables() {
    val icons = mapOf(
      "ic_clip" to listOf(ResourceIds.clipIcon), "ic_note" to listOf(ResourceIds.noteIcon),
      "ic_paste" to listOf(ResourceIds.pasteIcon), "ic_record" to listOf(ResourceIds.recordIcon),
      "ic_send" to listOf(ResourceIds.sendIcon), "ic_stop" to listOf(ResourceIds.stopIcon),
      "ic_todo" to listOf(ResourceIds.todoIcon),
    )
    // Each id must resolve to its expected entry name and load as a drawable, so a stale id fails
    // here.
    for ((name, ids) in icons) {
      for (id in ids) {
        assertEquals(name, context.resources.getResourceEntryName(id))
        assertNotNull(context.getDrawable(id))
      }
    }
  }
}
