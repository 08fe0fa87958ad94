package com.jalderix.nitro.nitrogeolocation

import com.facebook.jni.HybridData
import com.facebook.proguard.annotations.DoNotStrip

/**
 * Represents the TypeScript/JS function `() => void`.
 * This can be either called from JS, or from native code.
 * This is the C++-compatible wrapper of kotlin's `() -> Unit`, that is compatible with the C++ backend.
 */
@Suppress("KotlinJniMissingFunction")
internal class Func_void_cxx private constructor(private val mHybridData: HybridData) : Func_void {
  override fun invoke() {
    invoke_cxx()
  }
  @Suppress("RedundantSuppression")
  @DoNotStrip
  private external fun invoke_cxx(): Unit
}
