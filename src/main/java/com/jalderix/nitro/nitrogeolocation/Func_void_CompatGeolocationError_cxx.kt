package com.jalderix.nitro.nitrogeolocation

import com.facebook.jni.HybridData
import com.facebook.proguard.annotations.DoNotStrip

/**
 * Represents the TypeScript/JS function `(error: CompatGeolocationError) => void`.
 * This can be either called from JS, or from native code.
 * This is the C++-compatible wrapper of kotlin's `(error: CompatGeolocationError) -> Unit`, that is compatible with the C++ backend.
 */
@Suppress("KotlinJniMissingFunction")
internal class Func_void_CompatGeolocationError_cxx private constructor(private val mHybridData: HybridData) : Func_void_CompatGeolocationError {
  /**
   * fbjni finds the native object through the field named mHybridData. That name must stay as it
   * is, even though Kotlin never reads the field.
   */
  override fun invoke(error: CompatGeolocationError) {
    invoke_cxx(error)
  }
  @Suppress("RedundantSuppression")
  @DoNotStrip
  private external fun invoke_cxx(error: CompatGeolocationError): Unit
}
