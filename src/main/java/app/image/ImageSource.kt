/*
 * Turns an image source string into a Uri and a scale figure, and marks whether the Uri had to
 * come from ResourceDrawableIdHelper instead of the string itself. Resolution happens once in the
 * init block, and uri and scale are not recomputed afterwards. Equality and hashing use the same
 * five values, so two sources with equal inputs and the same fallback outcome compare equal.
 */
package app.image

import android.content.Context
import android.net.Uri

import com.facebook.react.views.imagehelper.ImageCacheControl
import com.facebook.react.views.imagehelper.ResourceDrawableIdHelper

import java.util.Objects

open class ImageSource @JvmOverloads constructor(
    context: Context,
    val source: String?,
    width: Double = 0.0,
    height: Double = 0.0,
    val cacheControl: ImageCacheControl = ImageCacheControl.DEFAULT,
) {
    val uri: Uri
    val scale: Double
    /**
     * Its false initializer runs before init, where resolveFallbackUri may set it to true; moving
     * this declaration below init would reset it to false.
     */
    open var usedFallback = false
        protected set

    private fun resolveFallbackUri(context: Context): Uri {
        usedFallback = true
        return ResourceDrawableIdHelper.getResourceDrawableUri(context, source)
    }

    /**
     * A null source makes Uri.parse throw NullPointerException, and a string without a scheme is
     * not usable as is. Both go through ResourceDrawableIdHelper and set usedFallback.
     */
    private fun resolveUri(context: Context): Uri = try {
        Uri.parse(source).let { uri ->
            if (uri.scheme != null) uri else resolveFallbackUri(context)
        }
    } catch (e: NullPointerException) {
        resolveFallbackUri(context)
    }

    init {
        uri = resolveUri(context)
        // Scale is the product of the sizes: 100 by 50 gives 5000.0, and the default sizes give
        // 0.0.
        scale = width * height
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        // Comparing javaClass means a subclass instance never equals a plain ImageSource.
        if (other == null || javaClass != other.javaClass) {
            return false
        }
        val imageSource = other as ImageSource
        // Double.compare treats NaN as equal to NaN, keeping equals consistent with hashCode.
        return java.lang.Double.compare(imageSource.scale, scale) == 0 &&
            usedFallback == imageSource.usedFallback &&
            uri == imageSource.uri &&
            source == imageSource.source &&
            cacheControl == imageSource.cacheControl
    }

    override fun hashCode(): Int = Objects.hash(uri, source, scale, usedFallback, cacheControl)

    companion object {
        // The data: scheme makes the parsed Uri usable as is, so the placeholder skips the
        // fallback and its scale is 0.0.
        fun createPlaceholder(context: Context): ImageSource = ImageSource(
            context = context,
            source = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=",
            cacheControl = ImageCacheControl.DEFAULT,
        )
    }
}
