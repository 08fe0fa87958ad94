package com.jalderix.nitro.nitrogeolocation

import com.facebook.jni.HybridData
import com.facebook.proguard.annotations.DoNotStrip

/**
 * Represents the TypeScript/JS function `(position: CompatGeolocationResponse) => void`.
 * This can be either called from JS, or from native code.
 * This is the C++-compatible wrapper of kotlin's `(position: CompatGeolocationResponse) -> Unit`, that is compatible with the C++ backend.
 */
@Suppress("KotlinJniMissingFunction")
internal class Func_void_CompatGeolocationResponse_cxx private constructor(private val mHybridData: HybridData) : Func_void_CompatGeolocationResponse {
  /**
   * The call is synchronous into native code. Any native exception that reaches the JVM surfaces
   * here as a thrown exception.
   */
  override fun invoke(position: CompatGeolocationResponse) {
    invoke_cxx(position)
  }
  /**
   * The RedundantSuppression suppression stops the IDE from flagging the class-level suppression
   * as unneeded when it checks this external function.
   */
  @Suppress("RedundantSuppression")
  @DoNotStrip
  private external fun invoke_cxx(position: CompatGeolocationResponse): Unit
}
