/*
 * Callback whose invoke goes straight to a native function bound through the held HybridData. The
 * private constructor stops Kotlin code from creating one.
 */
package com.jalderix.nitro.uniwind

import com.facebook.jni.HybridData
import com.facebook.proguard.annotations.DoNotStrip

/**
 * Represents the Kotlin callback Func_void implemented in C++.
 */
@Suppress("KotlinJniMissingFunction", "unused")
@DoNotStrip
class Func_void_cxx private constructor(private val mHybridData: HybridData): Func_void {
  override fun invoke() {
    invoke_cxx()
  }
  @DoNotStrip
  private external fun invoke_cxx(): Unit
}
