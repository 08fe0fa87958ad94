/*
 * Casts the first argument to VideoPlayer and returns the value held by its getProperty result.
 */
package expo.modules.video

import expo.modules.video.player.VideoPlayer

internal class PlayerPropertyReader : (Array<Any?>) -> Any? {
    fun readProperty(args: Array<Any?>) = (args[0] as VideoPlayer).getProperty().value

    override operator fun invoke(p1: Array<Any?>) = readProperty(p1)
}
