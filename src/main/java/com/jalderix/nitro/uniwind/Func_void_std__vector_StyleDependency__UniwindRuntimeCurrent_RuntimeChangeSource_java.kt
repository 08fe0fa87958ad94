package com.jalderix.nitro.uniwind

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

/**
 * Represents the Java callback Func_void_std__vector_StyleDependency__UniwindRuntimeCurrent_RuntimeChangeSource.
 * This implements the `kotlin.` types as they are bridged with JNI and are further used by the C++ world.
 */
@DoNotStrip
@Keep
class Func_void_std__vector_StyleDependency__UniwindRuntimeCurrent_RuntimeChangeSource_java(private val function: ((dependencies: Array<StyleDependency>, runtime: UniwindRuntimeCurrent, source: RuntimeChangeSource) -> Unit)): Func_void_std__vector_StyleDependency__UniwindRuntimeCurrent_RuntimeChangeSource {
  /**
   * Adapts a Kotlin lambda to this callback interface so it can be handed to native code.
   */
  override fun invoke(dependencies: Array<StyleDependency>, runtime: UniwindRuntimeCurrent, source: RuntimeChangeSource) {
    @Suppress("UNCHECKED_CAST")
    return function(dependencies, runtime, source)
  }
}
