package com.jalderix.nitro.nitrogeolocation

import com.facebook.jni.HybridData
import com.facebook.proguard.annotations.DoNotStrip

/**
 * Represents the TypeScript/JS function `(heading: Heading) => void`.
 * This can be either called from JS, or from native code.
 * This is the C++-compatible wrapper of kotlin's `(heading: Heading) -> Unit`, that is compatible with the C++ backend.
 */
@Suppress("KotlinJniMissingFunction")
internal class Func_void_Heading_cxx private constructor(private val mHybridData: HybridData) : Func_void_Heading {
  /**
   * Each invocation crosses JNI into native code, so calling this in a tight loop pays that
   * crossing on every call.
   */
  override fun invoke(heading: Heading) {
    invoke_cxx(heading)
  }
  @Suppress("RedundantSuppression")
  @DoNotStrip
  private external fun invoke_cxx(heading: Heading): Unit
}
