/*
 * Holds one immutable status snapshot of background location tracking: the state, permission
 * results, provider and per-platform sub-statuses, stored counts and the last error. Native code
 * builds it through the static fromCpp factory, which passes its arguments straight to the
 * constructor in the same order. Equality and hashing are rewritten over the same field list, so
 * they stay consistent.
 */
package com.jalderix.nitro.nitrogeolocation

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip
import java.util.Objects

/**
 * The three counts are Double, not integers, and nothing here checks that they are whole or
 * non-negative.
 */
data class BackgroundLocationStatus(val state: BackgroundLocationState,
                                    val isRunning: Boolean,
                                    val isConfigured: Boolean,
                                    val foregroundPermission: PermissionStatus,
                                    val backgroundPermission: BackgroundPermissionStatus,
                                    val accuracyAuthorization: AccuracyAuthorization?,
                                    val locationServicesEnabled: Boolean,
                                    val providerStatus: LocationProviderStatus?,
                                    val storedLocationCount: Double,
                                    val storedEventCount: Double,
                                    val geofenceCount: Double,
                                    val android: AndroidBackgroundLocationStatus?,
                                    val ios: IOSBackgroundLocationStatus?,
                                    val lastError: LocationError?) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is BackgroundLocationStatus) return false
    // Each pair goes through Objects.deepEquals, which for boxed Doubles means Double.equals: NaN
    // matches NaN, but 0.0 and -0.0 differ, unlike primitive ==. Two nulls in a nullable field
    // count as equal.
    return Objects.deepEquals(state, other.state) && Objects.deepEquals(isRunning, other.isRunning) && Objects.deepEquals(isConfigured, other.isConfigured) && Objects.deepEquals(foregroundPermission, other.foregroundPermission) && Objects.deepEquals(backgroundPermission, other.backgroundPermission) && Objects.deepEquals(accuracyAuthorization, other.accuracyAuthorization) && Objects.deepEquals(locationServicesEnabled, other.locationServicesEnabled) && Objects.deepEquals(providerStatus, other.providerStatus) && Objects.deepEquals(storedLocationCount, other.storedLocationCount) && Objects.deepEquals(storedEventCount, other.storedEventCount) && Objects.deepEquals(geofenceCount, other.geofenceCount) && Objects.deepEquals(android, other.android) && Objects.deepEquals(ios, other.ios) && Objects.deepEquals(lastError, other.lastError)
  }

  override fun hashCode(): Int {
    // Fields are packed in the order that equals checks them, and each element contributes its own
    // hashCode, so any two statuses that are equal get the same hash.
    return arrayOf<Any?>(state, isRunning, isConfigured, foregroundPermission, backgroundPermission, accuracyAuthorization, locationServicesEnabled, providerStatus, storedLocationCount, storedEventCount, geofenceCount, android, ios, lastError).contentDeepHashCode()
  }

  companion object {
    // Invoked from native code.
    @JvmStatic
    @DoNotStrip
    @Keep
    private fun fromCpp(state: BackgroundLocationState, isRunning: Boolean, isConfigured: Boolean, foregroundPermission: PermissionStatus, backgroundPermission: BackgroundPermissionStatus, accuracyAuthorization: AccuracyAuthorization?, locationServicesEnabled: Boolean, providerStatus: LocationProviderStatus?, storedLocationCount: Double, storedEventCount: Double, geofenceCount: Double, android: AndroidBackgroundLocationStatus?, ios: IOSBackgroundLocationStatus?, lastError: LocationError?): BackgroundLocationStatus {
      return BackgroundLocationStatus(state, isRunning, isConfigured, foregroundPermission, backgroundPermission, accuracyAuthorization, locationServicesEnabled, providerStatus, storedLocationCount, storedEventCount, geofenceCount, android, ios, lastError)
    }
  }
}
