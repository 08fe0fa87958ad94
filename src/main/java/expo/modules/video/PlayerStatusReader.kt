/*
 * Casts the first argument to VideoPlayer and returns its getStatus result, ignoring any other
 * arguments.
 */
package expo.modules.video

import expo.modules.video.player.VideoPlayer

internal class PlayerStatusReader : (Array<Any?>) -> Any? {
    fun readStatus(args: Array<Any?>) = (args[0] as VideoPlayer).getStatus()

    override operator fun invoke(p1: Array<Any?>) = readStatus(p1)
}
