/*
 * Declares the main geolocation object that a Kotlin implementation must provide, and links it to
 * native code. Status queries return Promise values. Permission, position, accuracy, settings,
 * heading and geocoding requests report through a required success callback and an optional error
 * callback. watchPosition and watchHeading hand back String tokens, and unwatch ends a position
 * watch by its token. Each callback-taking method has a private _cxx helper that accepts native
 * function wrapper types and forwards them unchanged. createCxxPart pairs the instance with a
 * CxxPart whose initHybrid is native.
 */
package com.jalderix.nitro.nitrogeolocation

import androidx.annotation.Keep
import com.facebook.jni.HybridData
import com.facebook.proguard.annotations.DoNotStrip
import com.jalderix.nitro.core.HybridObject
import com.jalderix.nitro.core.Promise

/**
 * A Kotlin class representing the NitroGeolocation HybridObject.
 * Implement this abstract class to create Kotlin-based instances of NitroGeolocation.
 */
@DoNotStrip
@Keep
@Suppress("RedundantSuspendModifier", "KotlinJniMissingFunction", "unused", "ClassName")
abstract class HybridNitroGeolocationSpec: HybridObject() {
  // Methods
  @DoNotStrip
  @Keep
  abstract fun setConfiguration(config: GeolocationConfiguration)
  @DoNotStrip
  @Keep
  abstract fun stopObserving()
  @DoNotStrip
  @Keep
  abstract fun requestPermission(success: (PermissionStatus) -> Unit, error: ((LocationError) -> Unit)?)
  @DoNotStrip
  @Keep
  abstract fun checkPermission(): Promise<PermissionStatus>
  /**
   * options is nullable in getCurrentPosition, watchPosition and getLastKnownPosition alike, so
   * each must cope with having no request options.
   */
  @DoNotStrip
  @Keep
  abstract fun getCurrentPosition(success: (GeolocationResponse) -> Unit, options: LocationRequestOptions?, error: ((LocationError) -> Unit)?)
  @DoNotStrip
  @Keep
  abstract fun watchPosition(success: (GeolocationResponse) -> Unit, options: LocationRequestOptions?, error: ((LocationError) -> Unit)?): String
  @DoNotStrip
  @Keep
  abstract fun unwatch(token: String)
  @DoNotStrip
  @Keep
  abstract fun getLastKnownPosition(success: (GeolocationResponse) -> Unit, options: LocationRequestOptions?, error: ((LocationError) -> Unit)?)
  @DoNotStrip
  @Keep
  abstract fun hasServicesEnabled(): Promise<Boolean>
  @DoNotStrip
  @Keep
  abstract fun getAccuracyAuthorization(): Promise<AccuracyAuthorization>
  /**
   * purposeKey is passed through as given, and the outcome arrives in success as an
   * AccuracyAuthorization.
   */
  @DoNotStrip
  @Keep
  abstract fun requestTemporaryFullAccuracy(purposeKey: String, success: (AccuracyAuthorization) -> Unit, error: ((LocationError) -> Unit)?)
  @DoNotStrip
  @Keep
  abstract fun getLocationAvailability(): Promise<LocationAvailability>
  @DoNotStrip
  @Keep
  abstract fun getProviderStatus(): Promise<LocationProviderStatus>
  @DoNotStrip
  @Keep
  abstract fun requestLocationSettings(success: (LocationProviderStatus) -> Unit, options: LocationSettingsOptions?, error: ((LocationError) -> Unit)?)
  @DoNotStrip
  @Keep
  abstract fun getHeading(success: (Heading) -> Unit, error: ((LocationError) -> Unit)?)
  /**
   * Returns a String token, like watchPosition; getHeading, by contrast, takes no options at all.
   */
  @DoNotStrip
  @Keep
  abstract fun watchHeading(success: (Heading) -> Unit, options: HeadingOptions?, error: ((LocationError) -> Unit)?): String
  /**
   * success receives an array, which may hold any number of matches, including none.
   */
  @DoNotStrip
  @Keep
  abstract fun geocode(address: String, success: (Array<GeocodedLocation>) -> Unit, error: ((LocationError) -> Unit)?)
  @DoNotStrip
  @Keep
  abstract fun reverseGeocode(coords: GeocodingCoordinates, success: (Array<ReverseGeocodedAddress>) -> Unit, error: ((LocationError) -> Unit)?)

  // C++ helpers
  @DoNotStrip
  @Keep
  @Suppress("unused")
  private fun requestPermission_cxx(success: Func_void_PermissionStatus, error: Func_void_LocationError?) {
    // Forwards both wrappers as plain Kotlin function values; requestPermission returns Unit, so
    // result holds nothing.
    val result = this.requestPermission(success, error)
  }

  @DoNotStrip
  @Keep
  @Suppress("unused")
  private fun getCurrentPosition_cxx(success: Func_void_GeolocationResponse, options: LocationRequestOptions?, error: Func_void_LocationError?) {
    val result = this.getCurrentPosition(success, options, error)
  }

  @DoNotStrip
  @Keep
  @Suppress("unused")
  private fun watchPosition_cxx(success: Func_void_GeolocationResponse, options: LocationRequestOptions?, error: Func_void_LocationError?): String {
    // Passes the watch token back to its caller unchanged.
    return this.watchPosition(success, options, error)
  }

  @DoNotStrip
  @Keep
  @Suppress("unused")
  private fun getLastKnownPosition_cxx(success: Func_void_GeolocationResponse, options: LocationRequestOptions?, error: Func_void_LocationError?) {
    val result = this.getLastKnownPosition(success, options, error)
  }

  @DoNotStrip
  @Keep
  @Suppress("unused")
  private fun requestTemporaryFullAccuracy_cxx(purposeKey: String, success: Func_void_AccuracyAuthorization, error: Func_void_LocationError?) {
    val result = this.requestTemporaryFullAccuracy(purposeKey, success, error)
  }

  @DoNotStrip
  @Keep
  @Suppress("unused")
  private fun requestLocationSettings_cxx(success: Func_void_LocationProviderStatus, options: LocationSettingsOptions?, error: Func_void_LocationError?) {
    val result = this.requestLocationSettings(success, options, error)
  }

  @DoNotStrip
  @Keep
  @Suppress("unused")
  private fun getHeading_cxx(success: Func_void_Heading, error: Func_void_LocationError?) {
    val result = this.getHeading(success, error)
  }

  @DoNotStrip
  @Keep
  @Suppress("unused")
  private fun watchHeading_cxx(success: Func_void_Heading, options: HeadingOptions?, error: Func_void_LocationError?): String {
    // Like watchPosition_cxx, this returns the watch token unchanged.
    return this.watchHeading(success, options, error)
  }

  @DoNotStrip
  @Keep
  @Suppress("unused")
  private fun geocode_cxx(address: String, success: Func_void_std__vector_GeocodedLocation_, error: Func_void_LocationError?) {
    // The success wrapper is accepted where geocode expects an (Array<GeocodedLocation>) -> Unit
    // callback, so no conversion happens here.
    val result = this.geocode(address, success, error)
  }

  @DoNotStrip
  @Keep
  @Suppress("unused")
  private fun reverseGeocode_cxx(coords: GeocodingCoordinates, success: Func_void_std__vector_ReverseGeocodedAddress_, error: Func_void_LocationError?) {
    val result = this.reverseGeocode(coords, success, error)
  }

  companion object {
    protected const val TAG = "HybridNitroGeolocationSpec"
  }

  override fun toString(): String {
      // Constant text, the same for every instance.
      return "[HybridObject NitroGeolocation]"
  }

  @DoNotStrip
  protected open class CxxPart(javaPart: HybridNitroGeolocationSpec): HybridObject.CxxPart(javaPart) {
    /**
     * Supplied by native code through JNI.
     */
    protected external override fun initHybrid(): HybridData
  }

  override fun createCxxPart(): CxxPart {
    // Creates a fresh CxxPart bound to this instance on each call.
    return CxxPart(this)
  }
}
