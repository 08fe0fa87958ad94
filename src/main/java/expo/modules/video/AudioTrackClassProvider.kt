/*
 * Returns the reflected Kotlin type for a nullable AudioTrack when invoked.
 */
package expo.modules.video

import expo.modules.video.records.AudioTrack
import kotlin.reflect.KType
import kotlin.reflect.typeOf

internal object AudioTrackClassProvider : () -> KType {
    override operator fun invoke() = typeOf<AudioTrack?>()
}
