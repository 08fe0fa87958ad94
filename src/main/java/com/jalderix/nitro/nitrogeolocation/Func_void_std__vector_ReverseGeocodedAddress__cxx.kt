package com.jalderix.nitro.nitrogeolocation

import com.facebook.jni.HybridData
import com.facebook.proguard.annotations.DoNotStrip

/**
 * Represents the TypeScript/JS function `(addresses: ReverseGeocodedAddress[]) => void`.
 * This can be either called from JS, or from native code.
 * This is the C++-compatible wrapper of kotlin's `(addresses: Array<ReverseGeocodedAddress>) -> Unit`, that is compatible with the C++ backend.
 */
@Suppress("KotlinJniMissingFunction")
internal class Func_void_std__vector_ReverseGeocodedAddress__cxx private constructor(private val mHybridData: HybridData) : Func_void_std__vector_ReverseGeocodedAddress_ {
  /**
   * The whole array crosses to native code in one call, so the number of JNI calls stays the same
   * whether the array is empty or large.
   */
  override fun invoke(addresses: Array<ReverseGeocodedAddress>) {
    invoke_cxx(addresses)
  }
  @Suppress("RedundantSuppression")
  @DoNotStrip
  private external fun invoke_cxx(addresses: Array<ReverseGeocodedAddress>): Unit
}
