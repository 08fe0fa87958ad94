/*
 * Callback whose invoke passes its three arguments unchanged to a native function bound through
 * the held HybridData. The constructor is private, so Kotlin code cannot create instances.
 */
package com.jalderix.nitro.uniwind

import com.facebook.jni.HybridData
import com.facebook.proguard.annotations.DoNotStrip

/**
 * Represents the Kotlin callback Func_void_std__vector_StyleDependency__UniwindRuntimeCurrent_RuntimeChangeSource implemented in C++.
 */
@Suppress("KotlinJniMissingFunction", "unused")
@DoNotStrip
class Func_void_std__vector_StyleDependency__UniwindRuntimeCurrent_RuntimeChangeSource_cxx private constructor(private val mHybridData: HybridData): Func_void_std__vector_StyleDependency__UniwindRuntimeCurrent_RuntimeChangeSource {
  override fun invoke(dependencies: Array<StyleDependency>, runtime: UniwindRuntimeCurrent, source: RuntimeChangeSource) {
    invoke_cxx(dependencies, runtime, source)
  }
  /**
   * Kept from stripping because its only Kotlin caller is invoke and its body lives in native
   * code.
   */
  @DoNotStrip
  private external fun invoke_cxx(dependencies: Array<StyleDependency>, runtime: UniwindRuntimeCurrent, source: RuntimeChangeSource): Unit
}
