package com.jalderix.nitro.uniwind

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

/**
 * Represents the Java callback Func_void.
 * This implements the `kotlin.` types as they are bridged with JNI and are further used by the C++ world.
 */
@DoNotStrip
@Keep
class Func_void_java(private val function: (() -> Unit)): Func_void {
  /**
   * Wraps a Kotlin lambda so it can be handed out as a Func_void.
   */
  override fun invoke() {
    @Suppress("UNCHECKED_CAST")
    return function()
  }
}
