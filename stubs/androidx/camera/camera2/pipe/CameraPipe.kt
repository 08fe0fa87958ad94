// Stand-in for CameraPipe (androidx.camera:camera-camera2-pipe), which no registry here serves: only the members that
// app.camera calls. CameraMetadata reads a camera's characteristics from Android's CameraCharacteristics.
package androidx.camera.camera2.pipe

import android.hardware.camera2.CameraCharacteristics

interface UnsafeWrapper

class CameraMetadata(private val characteristics: CameraCharacteristics) {
  operator fun <T> get(key: CameraCharacteristics.Key<T>): T? = characteristics.get(key)
}

class CameraPipe {
  class Config(val platformApiCompat: Any? = null)
}

class MemoryEstimator
