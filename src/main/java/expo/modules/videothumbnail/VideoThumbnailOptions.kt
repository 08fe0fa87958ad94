package expo.modules.videothumbnail

import expo.modules.kotlin.records.Field
import expo.modules.kotlin.records.Record

internal class VideoThumbnailOptions : Record {
    /**
     * Defaults to 0.8 seconds.
     */
    @Field
    var timeSeconds = 800.0 / 1000.0

    @Field
    var maxWidth = 400

    /**
     * Defaults to 0.5.
     */
    @Field
    var quality = 1.0 / 2.0

    @Field
    var cacheKey: String? = null
}
