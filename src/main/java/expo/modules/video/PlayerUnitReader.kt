/*
 * Casts the first argument to VideoPlayer and returns its getUnit result, ignoring other
 * arguments.
 */
package expo.modules.video

import expo.modules.video.player.VideoPlayer

internal class PlayerUnitReader : (Array<Any?>) -> Any? {
    fun readUnit(args: Array<Any?>) = (args[0] as VideoPlayer).getUnit()

    override operator fun invoke(p1: Array<Any?>) = readUnit(p1)
}
