/*
 * Builds ImageSource values from a URI string or a drawable name and checks the parsed uri, the
 * scale, value equality, the fallback flag and that a placeholder is a data URI.
 */
package app.image

import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ImageSourceTest {
  private val context = RuntimeEnvironment.getApplication()

  @Test
  fun uriWithSchemeIsKeptAndScaleIsTheArea() {
    val source = ImageSource(context, "https://example.test/a.png", 20.0, 30.0)
    assertEquals(Uri.parse("https://example.test/a.png"), source.uri)
    // Scale is width times height: 20 by 30 gives 600.
    assertEquals(600.0, source.scale, 0.0)
    assertFalse(source.usedFallback)
    assertEquals(source, ImageSource(context, "https://example.test/a.png", 20.0, 30.0))
    assertEquals("data", ImageSource.createPlaceholder(context).uri.scheme)
  }

  @Test
  fun nameOrNullFallsBackToADrawableResource() {
    // An unknown drawable name and a null name both end in the fallback, with Uri.EMPTY as the
    // uri.
    for (name in listOf("no_such_drawable", null)) {
      val source = ImageSource(context, name)
      assertTrue(source.usedFallback)
      assertEquals(Uri.EMPTY, source.uri)
    }
  }
}
