/*
 * Casts the first argument to VideoPlayer and returns its getState result, ignoring any other
 * arguments.
 */
package expo.modules.video

import expo.modules.video.player.VideoPlayer

internal class PlayerStateReader : (Array<Any?>) -> Any? {
    fun readState(args: Array<Any?>) = (args[0] as VideoPlayer).getState()

    override operator fun invoke(p1: Array<Any?>) = readState(p1)
}
