/*
 * Casts the first argument to VideoPlayer and returns its getMetric result, ignoring any other
 * arguments.
 */
package expo.modules.video

import expo.modules.video.player.VideoPlayer

internal class PlayerMetricReader : (Array<Any?>) -> Any? {
    fun readMetric(args: Array<Any?>) = (args[0] as VideoPlayer).getMetric()

    override operator fun invoke(p1: Array<Any?>) = readMetric(p1)
}
