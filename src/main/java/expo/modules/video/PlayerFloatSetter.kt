/*
 * Expects a VideoPlayer at index 0 and a Float at index 1, then writes that float through both of
 * the player's setters in order.
 */
package expo.modules.video

import expo.modules.video.player.VideoPlayer

internal class PlayerFloatSetter : (Array<Any?>) -> Unit {
    fun applyFloat(args: Array<Any?>) {
        val player = args[0] as VideoPlayer
        val value = args[1] as Float

        player.setFloatValue(value)
        player.setLinkedFloatValue(value)
    }

    override operator fun invoke(p1: Array<Any?>) = applyFloat(p1)
}
