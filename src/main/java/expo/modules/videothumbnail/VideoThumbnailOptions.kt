/*
 * Holds thumbnail request options as a Record whose @Field properties keep the shown defaults when
 * no value is supplied.
 */
package expo.modules.videothumbnail

import expo.modules.kotlin.records.Field
import expo.modules.kotlin.records.Record

internal class VideoThumbnailOptions : Record {
    @Field
    var timeSeconds = 0.8

    @Field
    var maxWidth = 400

    @Field
    var quality = 0.5

    @Field
    var cacheKey: String? = null
}
