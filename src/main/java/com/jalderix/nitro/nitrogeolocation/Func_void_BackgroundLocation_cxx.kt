package com.jalderix.nitro.nitrogeolocation

import com.facebook.jni.HybridData
import com.facebook.proguard.annotations.DoNotStrip

/**
 * Represents the TypeScript/JS function `(location: BackgroundLocation) => void`.
 * This can be either called from JS, or from native code.
 * This is the C++-compatible wrapper of kotlin's `(location: BackgroundLocation) -> Unit`, that is compatible with the C++ backend.
 */
@Suppress("KotlinJniMissingFunction")
internal class Func_void_BackgroundLocation_cxx private constructor(private val mHybridData: HybridData) : Func_void_BackgroundLocation {
  /**
   * Forwards to native code with no Kotlin-side fallback, so a missing native binding fails at
   * this call rather than earlier.
   */
  override fun invoke(location: BackgroundLocation) {
    invoke_cxx(location)
  }
  @Suppress("RedundantSuppression")
  @DoNotStrip
  private external fun invoke_cxx(location: BackgroundLocation): Unit
}
