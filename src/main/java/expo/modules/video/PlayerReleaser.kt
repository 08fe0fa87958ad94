/*
 * Calls release on the shared ClipStore instance each time it is invoked.
 */
package expo.modules.video

import store.ClipStore

internal class PlayerReleaser : () -> Unit {
    override operator fun invoke() {
        ClipStore.instance.release()
    }
}
