/*
 * Casts the first argument to VideoPlayer and returns its getOutput result, ignoring any other
 * arguments.
 */
package expo.modules.video

import expo.modules.video.player.VideoPlayer

internal class PlayerOutputReader : (Array<Any?>) -> Any? {
    fun readOutput(args: Array<Any?>) = (args[0] as VideoPlayer).getOutput()

    override operator fun invoke(p1: Array<Any?>) = readOutput(p1)
}
