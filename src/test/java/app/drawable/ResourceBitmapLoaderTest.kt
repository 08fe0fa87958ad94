/*
 * Loads a framework drawable through ResourceBitmapLoader and checks that the resulting
 * ImageBitmap has the same pixel size as the bitmap the platform decodes for the same id.
 */
package app.drawable

import android.graphics.drawable.BitmapDrawable
import androidx.compose.ui.graphics.ImageBitmap
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ResourceBitmapLoaderTest {
  @Test
  fun bitmapDrawableBecomesAnImageBitmapOfItsSize() {
    val resources = RuntimeEnvironment.getApplication().resources
    val id = android.R.drawable.ic_menu_add
    // The expected size comes from the platform's own decode, so it follows whatever density
    // Robolectric uses instead of a fixed number.
    val bitmap = (resources.getDrawable(id, null) as BitmapDrawable).bitmap
    val image = ResourceBitmapLoader.loadBitmapFromResource(ImageBitmap.Companion, resources, id)
    assertEquals(bitmap.width to bitmap.height, image.width to image.height)
  }
}
