/*
 * Casts the first argument to VideoPlayer and returns its getTracks result, ignoring any other
 * arguments.
 */
package expo.modules.video

import expo.modules.video.player.VideoPlayer

internal class PlayerTrackReader : (Array<Any?>) -> Any? {
    fun readTracks(args: Array<Any?>) = (args[0] as VideoPlayer).getTracks()

    override operator fun invoke(p1: Array<Any?>) = readTracks(p1)
}
