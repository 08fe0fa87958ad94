/*
 * Declares the contract that a Kotlin implementation of the background location object must
 * fulfil, and links it to its native half. One-shot operations return Promise values, while the
 * three event streams use add/remove listener pairs keyed by a String token. Private _cxx helpers
 * take the native function wrapper types and forward them to the abstract listener methods.
 * createCxxPart pairs each instance with a CxxPart whose initHybrid is native.
 */
package com.jalderix.nitro.nitrogeolocation

import androidx.annotation.Keep
import com.facebook.jni.HybridData
import com.facebook.proguard.annotations.DoNotStrip
import com.jalderix.nitro.core.HybridObject
import com.jalderix.nitro.core.Promise

/**
 * A Kotlin class representing the NitroBackgroundLocation HybridObject.
 * Implement this abstract class to create Kotlin-based instances of NitroBackgroundLocation.
 */
@DoNotStrip
@Keep
@Suppress("RedundantSuspendModifier", "KotlinJniMissingFunction", "unused", "ClassName")
abstract class HybridNitroBackgroundLocationSpec: HybridObject() {
  // Methods
  @DoNotStrip
  @Keep
  abstract fun configureBackgroundLocation(options: BackgroundLocationOptions): Promise<Unit>
  /**
   * Takes the same options type that configureBackgroundLocation takes and that
   * getBackgroundConfiguration returns.
   */
  @DoNotStrip
  @Keep
  abstract fun startBackgroundLocation(options: BackgroundLocationOptions): Promise<Unit>
  @DoNotStrip
  @Keep
  abstract fun stopBackgroundLocation(): Promise<Unit>
  @DoNotStrip
  @Keep
  abstract fun resetBackgroundLocation(): Promise<Unit>
  @DoNotStrip
  @Keep
  abstract fun getBackgroundConfiguration(): Promise<BackgroundLocationOptions>
  @DoNotStrip
  @Keep
  abstract fun getBackgroundLocationStatus(): Promise<BackgroundLocationStatus>
  @DoNotStrip
  @Keep
  abstract fun checkBackgroundPermission(): Promise<BackgroundPermissionResult>
  @DoNotStrip
  @Keep
  abstract fun requestBackgroundPermission(): Promise<BackgroundPermissionResult>
  @DoNotStrip
  @Keep
  abstract fun openAppLocationSettings(): Promise<Unit>
  /**
   * options is nullable, so implementations must handle a missing GeofencingOptions.
   */
  @DoNotStrip
  @Keep
  abstract fun addGeofences(regions: Array<GeofenceRegion>, options: GeofencingOptions?): Promise<Unit>
  @DoNotStrip
  @Keep
  abstract fun removeGeofences(identifiers: Array<String>?): Promise<Unit>
  @DoNotStrip
  @Keep
  abstract fun getRegisteredGeofences(): Promise<Array<GeofenceRegion>>
  @DoNotStrip
  @Keep
  abstract fun startActivityRecognition(options: ActivityRecognitionOptions): Promise<Unit>
  @DoNotStrip
  @Keep
  abstract fun stopActivityRecognition(): Promise<Unit>
  @DoNotStrip
  @Keep
  abstract fun getStoredBackgroundLocations(options: GetStoredBackgroundLocationsOptions?): Promise<Array<StoredBackgroundLocation>>
  /**
   * ids is nullable here but required in markStoredBackgroundLocationsDelivered, so the null case
   * applies only to clearing, and its meaning lies with the implementation.
   */
  @DoNotStrip
  @Keep
  abstract fun clearStoredBackgroundLocations(ids: Array<String>?): Promise<Unit>
  @DoNotStrip
  @Keep
  abstract fun markStoredBackgroundLocationsDelivered(ids: Array<String>): Promise<Unit>
  @DoNotStrip
  @Keep
  abstract fun syncStoredLocations(): Promise<BackgroundHttpSyncResult>
  @DoNotStrip
  @Keep
  abstract fun getStoredBackgroundEvents(options: GetStoredBackgroundEventsOptions?): Promise<Array<StoredBackgroundEventEnvelope>>
  @DoNotStrip
  @Keep
  abstract fun clearStoredBackgroundEvents(ids: Array<String>?): Promise<Unit>
  @DoNotStrip
  @Keep
  abstract fun markStoredBackgroundEventsDelivered(ids: Array<String>): Promise<Unit>
  /**
   * Returns a String token; the same token must be passed to removeBackgroundLocationListener to
   * detach this listener.
   */
  @DoNotStrip
  @Keep
  abstract fun addBackgroundLocationListener(listener: (BackgroundLocation) -> Unit): String
  @DoNotStrip
  @Keep
  abstract fun removeBackgroundLocationListener(token: String)
  @DoNotStrip
  @Keep
  abstract fun addBackgroundErrorListener(listener: (LocationError) -> Unit): String
  @DoNotStrip
  @Keep
  abstract fun removeBackgroundErrorListener(token: String)
  @DoNotStrip
  @Keep
  abstract fun addBackgroundEventListener(listener: (BackgroundEventEnvelope) -> Unit): String
  @DoNotStrip
  @Keep
  abstract fun removeBackgroundEventListener(token: String)

  // C++ helpers
  @DoNotStrip
  @Keep
  @Suppress("unused")
  private fun addBackgroundLocationListener_cxx(listener: Func_void_BackgroundLocation): String {
    // Func_void_BackgroundLocation is accepted where a (BackgroundLocation) -> Unit is expected,
    // so the wrapper is handed over unchanged as the listener, and the token is returned as is.
    return this.addBackgroundLocationListener(listener)
  }

  @DoNotStrip
  @Keep
  @Suppress("unused")
  private fun addBackgroundErrorListener_cxx(listener: Func_void_LocationError): String {
    return this.addBackgroundErrorListener(listener)
  }

  @DoNotStrip
  @Keep
  @Suppress("unused")
  private fun addBackgroundEventListener_cxx(listener: Func_void_BackgroundEventEnvelope): String {
    return this.addBackgroundEventListener(listener)
  }

  companion object {
    /**
     * Visible to subclasses; as a const it is inlined wherever it is used.
     */
    protected const val TAG = "HybridNitroBackgroundLocationSpec"
  }

  override fun toString(): String {
      // The text is fixed and independent of any state, so every instance prints the same.
      return "[HybridObject NitroBackgroundLocation]"
  }

  @DoNotStrip
  protected open class CxxPart(javaPart: HybridNitroBackgroundLocationSpec): HybridObject.CxxPart(javaPart) {
    /**
     * external: the body is supplied by native code through JNI, not by Kotlin.
     */
    protected external override fun initHybrid(): HybridData
  }

  override fun createCxxPart(): CxxPart {
    return CxxPart(this)
  }
}
