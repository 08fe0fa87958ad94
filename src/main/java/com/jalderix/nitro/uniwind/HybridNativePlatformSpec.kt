/*
 * Abstract base for the NativePlatform hybrid object: subclasses supply the current runtime, the
 * theme config, and the theme and transition operations. createCxxPart pairs each instance with a
 * CxxPart whose external initHybrid sets up the native side. The two private _cxx methods have no
 * Kotlin caller and are kept from stripping. Each takes a typed callback interface and forwards it
 * to the abstract method that takes a plain Kotlin function type, which works because those
 * interfaces extend the function types.
 */
package com.jalderix.nitro.uniwind

import com.facebook.jni.HybridData
import com.facebook.proguard.annotations.DoNotStrip
import com.jalderix.nitro.core.HybridObject

/**
 * A Kotlin class representing the NativePlatform HybridObject.
 * Implement this abstract class to create Kotlin-based instances of NativePlatform.
 */
@Suppress("KotlinJniMissingFunction", "unused", "PropertyName")
abstract class HybridNativePlatformSpec: HybridObject() {
  companion object {
    protected const val TAG = "HybridNativePlatformSpec"
  }

  override fun toString(): String {
    return "[HybridObject NativePlatform]"
  }

  override fun createCxxPart(): CxxPart {
    return CxxPart(this)
  }

  protected open class CxxPart(javaPart: HybridNativePlatformSpec): HybridObject.CxxPart(javaPart) {
    protected external override fun initHybrid(): HybridData
  }

  // Properties
  abstract val current: UniwindRuntimeCurrent

  abstract val themeConfig: ThemeConfig

  // Methods
  @DoNotStrip private fun addRuntimeChangeListener_cxx(listener: Func_void_std__vector_StyleDependency__UniwindRuntimeCurrent_RuntimeChangeSource) {
    addRuntimeChangeListener(listener)
  }

  /**
   * A non-null Func_void is passed into a nullable parameter, so implementations reached through
   * this path always get a callback.
   */
  @DoNotStrip private fun animateTransition_cxx(appearance: AppearanceOverride, preAnimationCallback: Func_void) {
    animateTransition(appearance, preAnimationCallback)
  }

  abstract fun setTheme(theme: kotlin.String)

  abstract fun onCSSVariablesChanged(forTheme: kotlin.String?)

  abstract fun registerExtraThemes(themes: Array<kotlin.String>)

  /**
   * Declares InterruptedException, so Java callers must handle it and implementations may block
   * while preparing.
   */
  @Throws(InterruptedException::class)
  abstract fun prepareTransition(type: ThemeTransitionPreset, targetTheme: kotlin.String)

  abstract fun cancelTransition()

  abstract fun addRuntimeChangeListener(listener: (dependencies: Array<StyleDependency>, runtime: UniwindRuntimeCurrent, source: RuntimeChangeSource) -> Unit)

  abstract fun animateTransition(appearance: AppearanceOverride, preAnimationCallback: (() -> Unit)?)
}
