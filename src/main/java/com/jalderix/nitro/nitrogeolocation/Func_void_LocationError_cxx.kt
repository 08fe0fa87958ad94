package com.jalderix.nitro.nitrogeolocation

import com.facebook.jni.HybridData
import com.facebook.proguard.annotations.DoNotStrip

/**
 * Represents the TypeScript/JS function `(error: LocationError) => void`.
 * This can be either called from JS, or from native code.
 * This is the C++-compatible wrapper of kotlin's `(error: LocationError) -> Unit`, that is compatible with the C++ backend.
 */
@Suppress("KotlinJniMissingFunction")
internal class Func_void_LocationError_cxx private constructor(private val mHybridData: HybridData) : Func_void_LocationError {
  /**
   * If the native peer held by mHybridData has been released, this call has nothing to forward to.
   */
  override fun invoke(error: LocationError) {
    invoke_cxx(error)
  }
  @Suppress("RedundantSuppression")
  @DoNotStrip
  private external fun invoke_cxx(error: LocationError): Unit
}
