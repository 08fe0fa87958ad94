/*
 * Returns the reflected, non-nullable Kotlin type of VideoPlayer when invoked.
 */
package expo.modules.video

import expo.modules.video.player.VideoPlayer
import kotlin.reflect.KType
import kotlin.reflect.typeOf

internal object VideoPlayerClassProvider : () -> KType {
    override operator fun invoke() = typeOf<VideoPlayer>()
}
