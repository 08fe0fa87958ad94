/*
 * Casts the first argument to VideoThumbnail and returns its height property.
 */
package expo.modules.video

internal class ThumbnailHeightReader : (Array<Any?>) -> Any? {
    fun readHeight(args: Array<Any?>) = (args[0] as VideoThumbnail).height

    override operator fun invoke(p1: Array<Any?>) = readHeight(p1)
}
