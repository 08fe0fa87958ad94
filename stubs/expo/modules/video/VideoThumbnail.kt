// Stand-in for expo-video's VideoThumbnail (npm package expo-video: Kotlin source only): a thumbnail bitmap and its size.
package expo.modules.video

import android.graphics.Bitmap

class VideoThumbnail(val bitmap: Bitmap) {
  val width: Int get() = bitmap.width
  val height: Int get() = bitmap.height
}
