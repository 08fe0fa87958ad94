/*
 * Casts the first argument to VideoThumbnail and returns its width.
 */
package expo.modules.video

internal class ThumbnailWidthReader : (Array<Any?>) -> Any? {
    fun readWidth(args: Array<Any?>) = (args[0] as VideoThumbnail).width

    override operator fun invoke(p1: Array<Any?>) = readWidth(p1)
}
