// Stand-in for OpenCV's Android loader (org.opencv.android.OpenCVLoader, shipped only in OpenCV's Android AAR): hands
// on to the served org.openpnp:opencv jar, which loads its own native library for this machine.
package org.opencv.android

object OpenCVLoader {
  @JvmStatic
  fun initDebug(): Boolean {
    nu.pattern.OpenCV.loadLocally()
    return true
  }
}
