package app.drawable

import a2.P_2
import a2.Y0_2

import android.content.res.Resources
import android.graphics.drawable.BitmapDrawable

object ResourceBitmapLoader {
    @JvmStatic
    fun loadBitmapFromResource(
        companion: Y0_2.a_2,
        resources: Resources,
        resourceId: Int
    ): Y0_2 {
        // Throws ClassCastException when the resource is not a BitmapDrawable, for example a
        // vector.
        val drawable = resources.getDrawable(resourceId, null) as BitmapDrawable
        return P_2.c(drawable.bitmap)
    }
}
