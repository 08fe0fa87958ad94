/*
 * Loads a drawable resource as a Compose ImageBitmap by unwrapping its Bitmap; the resource must
 * be a BitmapDrawable, since any other drawable makes the cast throw ClassCastException.
 */
package app.drawable

import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap

import android.content.res.Resources
import android.graphics.drawable.BitmapDrawable

object ResourceBitmapLoader {
    @JvmStatic
    fun loadBitmapFromResource(
        companion: ImageBitmap.Companion,
        resources: Resources,
        resourceId: Int
    ): ImageBitmap {
        val drawable = resources.getDrawable(resourceId, null) as BitmapDrawable
        return drawable.bitmap.asImageBitmap()
    }
}
