/*
 * Calls initialize on the shared ClipStore instance each time it is invoked.
 */
package expo.modules.video

import store.ClipStore

internal class PlayerInitializer : () -> Unit {
    override operator fun invoke() {
        ClipStore.instance.initialize()
    }
}
