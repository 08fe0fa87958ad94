/*
 * Robolectric tests with native graphics for the bitmap renderers. GradientRenderer turns a
 * gradient image, a layout style and an optional size into a bitmap, capped in size and cached for
 * repeated inputs. TextRenderer loads a typeface by family, falling back to the system face, and
 * draws text into a bitmap, wrapping it when a maximum width is given.
 */
package app.chart

import android.graphics.Color
import android.graphics.Typeface
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import ui.style.Extent
import ui.style.Image
import ui.style.LayoutSize
import ui.style.LayoutStyle
import ui.style.Point
import ui.style.Shape
import ui.style.TextStyle

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RenderersTest {
  private val context = RuntimeEnvironment.getApplication()
  private val colors = intArrayOf(Color.RED, Color.BLUE)
  private val stops = floatArrayOf(0f, 1f)

  @Test
  fun gradientsFillTheirSizeWithinTheCapsAndAreCached() {
    val linear = Image.Linear(Point(0f, 0f), Point(1f, 0f))
    // The layout's fixed 100 dp width wins over the 40 dp of the given size, and the height comes
    // from the size. At this test's density one dp is one pixel, so the bitmap is 100x20.
    val small = GradientRenderer.renderGradient(context, linear, LayoutStyle(width = LayoutSize.Fixed(100.dp)), DpSize(40.dp, 20.dp), 0, colors, stops)
    assertEquals(100 to 20, small.width to small.height)
    // The linear gradient runs from x = 0 to x = 1, so the left edge takes the first colour (red)
    // and the right edge the last (blue).
    assertTrue(Color.red(small.getPixel(0, 10)) > 200)
    assertTrue(Color.blue(small.getPixel(99, 10)) > 200)
    // The same inputs return the very same bitmap instance, which shows that results are cached.
    assertSame(small, GradientRenderer.renderGradient(context, linear, LayoutStyle(width = LayoutSize.Fixed(100.dp)), DpSize(40.dp, 20.dp), 0, colors, stops))

    // 1000x500 is scaled down to stay within 512 a side and 65536 pixels.
    val big = GradientRenderer.renderGradient(context, Image.Radial(Point(.5f, .5f), Shape.CIRCLE, Extent.CLOSEST_SIDE), LayoutStyle(), DpSize(1000.dp, 500.dp), 0, colors, stops)
    // 1000x500 is 500000 pixels. Scaling each side by about 0.362 gives 362x181 = 65522, under
    // 65536, while the 512-per-side cap alone would still allow 512x256.
    assertEquals(362 to 181, big.width to big.height)
    // The radial gradient starts its first colour at the centre, so the pixel at (181, 90) is red.
    assertTrue(Color.red(big.getPixel(181, 90)) > 200)
    // With no size and an empty layout style, the gradient falls back to 256x256.
    val conic = GradientRenderer.renderGradient(context, Image.Conic(Point(.5f, .5f), 0f), LayoutStyle(), null, 0, colors, stops)
    assertEquals(256 to 256, conic.width to conic.height)
  }

  @Test
  fun textIsDrawnInTheSystemFaceWhenNoAssetHoldsTheFamily() {
    // No asset holds "serif", so the system face is returned in bold, and a second call returns
    // the same cached instance.
    val face = TextRenderer.loadTypeface(context, "serif", true)
    assertEquals(Typeface.BOLD, face.style)
    assertSame(face, TextRenderer.loadTypeface(context, "serif", true))
    val one = TextRenderer.renderText(context, "Hello", TextStyle(), face, 0)
    // A maximum width of 40 forces wrapping into an image exactly 40 wide and taller than one
    // line, while 0 leaves the single line at its natural, nonzero width.
    val wrapped = TextRenderer.renderText(context, "Hello world again", TextStyle(), face, 40)
    assertEquals(40, wrapped.width)
    assertTrue(wrapped.height > one.height)
    assertNotEquals(0, one.width)
  }
}
