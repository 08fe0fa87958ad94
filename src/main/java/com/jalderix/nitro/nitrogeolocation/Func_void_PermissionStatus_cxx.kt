package com.jalderix.nitro.nitrogeolocation

import com.facebook.jni.HybridData
import com.facebook.proguard.annotations.DoNotStrip

/**
 * Represents the TypeScript/JS function `(status: PermissionStatus) => void`.
 * This can be either called from JS, or from native code.
 * This is the C++-compatible wrapper of kotlin's `(status: PermissionStatus) -> Unit`, that is compatible with the C++ backend.
 */
@Suppress("KotlinJniMissingFunction")
internal class Func_void_PermissionStatus_cxx private constructor(private val mHybridData: HybridData) : Func_void_PermissionStatus {
  /**
   * Pure forwarding: the status goes unchanged to native code, and no Kotlin logic runs before or
   * after.
   */
  override fun invoke(status: PermissionStatus) {
    invoke_cxx(status)
  }
  @Suppress("RedundantSuppression")
  @DoNotStrip
  private external fun invoke_cxx(status: PermissionStatus): Unit
}
