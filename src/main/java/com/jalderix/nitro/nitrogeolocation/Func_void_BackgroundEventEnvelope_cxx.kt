package com.jalderix.nitro.nitrogeolocation

import com.facebook.jni.HybridData
import com.facebook.proguard.annotations.DoNotStrip

/**
 * Represents the TypeScript/JS function `(event: BackgroundEventEnvelope) => void`.
 * This can be either called from JS, or from native code.
 * This is the C++-compatible wrapper of kotlin's `(event: BackgroundEventEnvelope) -> Unit`, that is compatible with the C++ backend.
 */
@Suppress("KotlinJniMissingFunction")
internal class Func_void_BackgroundEventEnvelope_cxx private constructor(private val mHybridData: HybridData) : Func_void_BackgroundEventEnvelope {
  /**
   * invoke_cxx is external and is bound from a loaded native library. Calling it before that
   * binding exists throws UnsatisfiedLinkError.
   */
  override fun invoke(event: BackgroundEventEnvelope) {
    invoke_cxx(event)
  }
  @Suppress("RedundantSuppression")
  @DoNotStrip
  private external fun invoke_cxx(event: BackgroundEventEnvelope): Unit
}
