/*
 * Declares the callback-style compatibility geolocation object and links it to its native half.
 * Results arrive through success and optional error callbacks instead of promises, and
 * watchPosition returns a Double id that clearWatch takes back. The _cxx helpers receive native
 * function wrappers and forward them unchanged to the abstract methods.
 */
package com.jalderix.nitro.nitrogeolocation

import androidx.annotation.Keep
import com.facebook.jni.HybridData
import com.facebook.proguard.annotations.DoNotStrip
import com.jalderix.nitro.core.HybridObject

/**
 * A Kotlin class representing the NitroGeolocationCompat HybridObject.
 * Implement this abstract class to create Kotlin-based instances of NitroGeolocationCompat.
 */
@DoNotStrip
@Keep
@Suppress("RedundantSuspendModifier", "KotlinJniMissingFunction", "unused", "ClassName")
abstract class HybridNitroGeolocationCompatSpec: HybridObject() {
  // Methods
  @DoNotStrip
  @Keep
  abstract fun setRNConfiguration(config: CompatGeolocationConfigurationInternal)
  @DoNotStrip
  @Keep
  abstract fun requestAuthorization(success: (() -> Unit)?, error: ((CompatGeolocationError) -> Unit)?)
  @DoNotStrip
  @Keep
  abstract fun getCurrentPosition(success: (CompatGeolocationResponse) -> Unit, options: CompatGeolocationOptions, error: ((CompatGeolocationError) -> Unit)?)
  @DoNotStrip
  @Keep
  abstract fun watchPosition(success: (CompatGeolocationResponse) -> Unit, options: CompatGeolocationOptions, error: ((CompatGeolocationError) -> Unit)?): Double
  @DoNotStrip
  @Keep
  abstract fun stopObserving()
  @DoNotStrip
  @Keep
  abstract fun clearWatch(watchId: Double)

  // C++ helpers
  @DoNotStrip
  @Keep
  @Suppress("unused")
  private fun requestAuthorization_cxx(success: Func_void?, error: Func_void_CompatGeolocationError?) {
    // requestAuthorization returns Unit, so result holds nothing and the helper returns nothing.
    val result = this.requestAuthorization(success, error)
  }

  @DoNotStrip
  @Keep
  @Suppress("unused")
  private fun getCurrentPosition_cxx(success: Func_void_CompatGeolocationResponse, options: CompatGeolocationOptions, error: Func_void_CompatGeolocationError?) {
    val result = this.getCurrentPosition(success, options, error)
  }

  @DoNotStrip
  @Keep
  @Suppress("unused")
  private fun watchPosition_cxx(success: Func_void_CompatGeolocationResponse, options: CompatGeolocationOptions, error: Func_void_CompatGeolocationError?): Double {
    // Unlike the other helpers in this class, this one returns the watch id to its caller.
    return this.watchPosition(success, options, error)
  }

  companion object {
    protected const val TAG = "HybridNitroGeolocationCompatSpec"
  }

  override fun toString(): String {
      return "[HybridObject NitroGeolocationCompat]"
  }

  @DoNotStrip
  protected open class CxxPart(javaPart: HybridNitroGeolocationCompatSpec): HybridObject.CxxPart(javaPart) {
    /**
     * Implemented natively through JNI, with no Kotlin body.
     */
    protected external override fun initHybrid(): HybridData
  }

  override fun createCxxPart(): CxxPart {
    return CxxPart(this)
  }
}
