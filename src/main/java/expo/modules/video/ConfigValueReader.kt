/*
 * Ignores its arguments and returns the current value of the shared ClipStore config.
 */
package expo.modules.video

import store.ClipStore

internal class ConfigValueReader : (Array<Any?>) -> Any? {
    fun readConfig(args: Array<Any?>) = ClipStore.instance.config().value()

    override operator fun invoke(p1: Array<Any?>) = readConfig(p1)
}
