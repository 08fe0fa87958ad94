package com.jalderix.nitro.nitrogeolocation

import com.facebook.jni.HybridData
import com.facebook.proguard.annotations.DoNotStrip

/**
 * Represents the TypeScript/JS function `(locations: GeocodedLocation[]) => void`.
 * This can be either called from JS, or from native code.
 * This is the C++-compatible wrapper of kotlin's `(locations: Array<GeocodedLocation>) -> Unit`, that is compatible with the C++ backend.
 */
@Suppress("KotlinJniMissingFunction")
internal class Func_void_std__vector_GeocodedLocation__cxx private constructor(private val mHybridData: HybridData) : Func_void_std__vector_GeocodedLocation_ {
  /**
   * Native code receives this exact array reference through JNI. The array is mutable, so its
   * contents are not guaranteed to stay as they were.
   */
  override fun invoke(locations: Array<GeocodedLocation>) {
    invoke_cxx(locations)
  }
  @Suppress("RedundantSuppression")
  @DoNotStrip
  private external fun invoke_cxx(locations: Array<GeocodedLocation>): Unit
}
