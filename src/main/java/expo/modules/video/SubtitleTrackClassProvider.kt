/*
 * Returns the reflected Kotlin type for a nullable SubtitleTrack each time it is invoked.
 */
package expo.modules.video

import expo.modules.video.records.SubtitleTrack
import kotlin.reflect.KType
import kotlin.reflect.typeOf

internal object SubtitleTrackClassProvider : () -> KType {
    override operator fun invoke() = typeOf<SubtitleTrack?>()
}
