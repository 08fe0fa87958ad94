package com.jalderix.nitro.nitrogeolocation

import com.facebook.jni.HybridData
import com.facebook.proguard.annotations.DoNotStrip

/**
 * Represents the TypeScript/JS function `(position: GeolocationResponse) => void`.
 * This can be either called from JS, or from native code.
 * This is the C++-compatible wrapper of kotlin's `(position: GeolocationResponse) -> Unit`, that is compatible with the C++ backend.
 */
@Suppress("KotlinJniMissingFunction")
internal class Func_void_GeolocationResponse_cxx private constructor(private val mHybridData: HybridData) : Func_void_GeolocationResponse {
  /**
   * The constructor is private and there is no factory here. The only route to an instance is JNI,
   * which can call private constructors.
   */
  override fun invoke(position: GeolocationResponse) {
    invoke_cxx(position)
  }
  @Suppress("RedundantSuppression")
  @DoNotStrip
  private external fun invoke_cxx(position: GeolocationResponse): Unit
}
