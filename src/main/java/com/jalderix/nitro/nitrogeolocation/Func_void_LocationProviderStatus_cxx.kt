package com.jalderix.nitro.nitrogeolocation

import com.facebook.jni.HybridData
import com.facebook.proguard.annotations.DoNotStrip

/**
 * Represents the TypeScript/JS function `(status: LocationProviderStatus) => void`.
 * This can be either called from JS, or from native code.
 * This is the C++-compatible wrapper of kotlin's `(status: LocationProviderStatus) -> Unit`, that is compatible with the C++ backend.
 */
@Suppress("KotlinJniMissingFunction")
internal class Func_void_LocationProviderStatus_cxx private constructor(private val mHybridData: HybridData) : Func_void_LocationProviderStatus {
  override fun invoke(status: LocationProviderStatus) {
    invoke_cxx(status)
  }
  @Suppress("RedundantSuppression")
  @DoNotStrip
  private external fun invoke_cxx(status: LocationProviderStatus): Unit
}
