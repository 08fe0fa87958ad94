package com.jalderix.nitro.nitrogeolocation

import com.facebook.jni.HybridData
import com.facebook.proguard.annotations.DoNotStrip

/**
 * Represents the TypeScript/JS function `(authorization: AccuracyAuthorization) => void`.
 * This can be either called from JS, or from native code.
 * This is the C++-compatible wrapper of kotlin's `(authorization: AccuracyAuthorization) -> Unit`, that is compatible with the C++ backend.
 */
@Suppress("KotlinJniMissingFunction")
internal class Func_void_AccuracyAuthorization_cxx private constructor(private val mHybridData: HybridData) : Func_void_AccuracyAuthorization {
  /**
   * Every call goes straight into native code. mHybridData owns the native peer and must stay
   * reachable for as long as this object can be invoked.
   */
  override fun invoke(authorization: AccuracyAuthorization) {
    invoke_cxx(authorization)
  }
  @Suppress("RedundantSuppression")
  @DoNotStrip
  private external fun invoke_cxx(authorization: AccuracyAuthorization): Unit
}
