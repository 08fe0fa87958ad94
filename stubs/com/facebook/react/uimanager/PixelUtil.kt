// Stand-in for React Native's PixelUtil (com.facebook.react:react-android, which no registry here serves): converts
// pixels to density-independent pixels by the screen's density.
package com.facebook.react.uimanager

import android.content.res.Resources

object PixelUtil {
  @JvmStatic
  fun toDIPFromPixel(value: Float): Float = value / Resources.getSystem().displayMetrics.density

  fun Int.pxToDp(): Float = toDIPFromPixel(toFloat())
}
