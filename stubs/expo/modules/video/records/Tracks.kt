// Stand-ins for expo-video's track records (npm package expo-video: Kotlin source only): expo.modules.video only names
// their types.
package expo.modules.video.records

import expo.modules.kotlin.records.Record

class AudioTrack : Record

class SubtitleTrack : Record
