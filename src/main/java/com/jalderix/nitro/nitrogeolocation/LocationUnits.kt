/*
 * Small stateless helpers that turn JS numbers and presets into Android and Play services values,
 * and that read a Location's optional fields, its provider and its mock flag.
 */
package com.jalderix.nitro.nitrogeolocation

import android.location.Location
import android.location.LocationManager
import android.os.Build
import com.google.android.gms.location.Granularity
import com.google.android.gms.location.Priority

object LocationUnits {
  /** Codes as the web's GeolocationPositionError: 1 permission denied, 2 position unavailable, 3 timeout. */
  @JvmStatic
  fun createLocationError(code: Double, message: String): LocationError = LocationError(code, message)

  /**
   * Truncates toward zero and clamps negatives, so 1500.9 gives 1500 and -5.0 gives 0.
   */
  @JvmStatic
  fun toIntervalMillis(value: Double): Long = value.toLong().coerceAtLeast(0L)

  /**
   * Only truncates; unlike toIntervalMillis, a negative value stays negative, so -5.0 gives -5.
   */
  @JvmStatic
  fun toMillis(value: Double): Long = value.toLong()
}

object PriorityMapper {
  @JvmStatic
  fun toPriority(accuracy: AndroidAccuracyPreset): Int =
    when (accuracy) {
      AndroidAccuracyPreset.HIGH -> Priority.PRIORITY_HIGH_ACCURACY
      AndroidAccuracyPreset.BALANCED -> Priority.PRIORITY_BALANCED_POWER_ACCURACY
      AndroidAccuracyPreset.LOW -> Priority.PRIORITY_LOW_POWER
      AndroidAccuracyPreset.PASSIVE -> Priority.PRIORITY_PASSIVE
    }

  /**
   * A null granularity falls back to the permission level.
   */
  @JvmStatic
  fun toGranularity(granularity: AndroidGranularity?): Int =
    when (granularity) {
      AndroidGranularity.COARSE -> Granularity.GRANULARITY_COARSE
      AndroidGranularity.FINE -> Granularity.GRANULARITY_FINE
      else -> Granularity.GRANULARITY_PERMISSION_LEVEL
    }
}

/** A Location's optional values, null where the fix has none. */
object LocationExtras {
  /**
   * Null when the fix has no altitude, even though altitude then reads 0.0.
   */
  @JvmStatic
  fun getAltitude(location: Location): Double? = location.altitude.takeIf { location.hasAltitude() }

  /**
   * Vertical accuracy needs API 26, so older devices always get null.
   */
  @JvmStatic
  fun getAltitudeAccuracy(location: Location): Double? =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && location.hasVerticalAccuracy()) location.verticalAccuracyMeters.toDouble() else null

  @JvmStatic
  fun getHeading(location: Location): Double? = location.bearing.toDouble().takeIf { location.hasBearing() }

  @JvmStatic
  fun getSpeed(location: Location): Double? = location.speed.toDouble().takeIf { location.hasSpeed() }
}

/**
 * A null or unlisted provider name maps to UNKNOWN.
 */
object LocationProviderResolver {
  @JvmStatic
  fun resolveProviderUsed(location: Location): LocationProviderUsed =
    when (location.provider) {
      LocationManager.GPS_PROVIDER -> LocationProviderUsed.GPS
      LocationManager.NETWORK_PROVIDER -> LocationProviderUsed.NETWORK
      LocationManager.PASSIVE_PROVIDER -> LocationProviderUsed.PASSIVE
      LocationManager.FUSED_PROVIDER -> LocationProviderUsed.FUSED
      else -> LocationProviderUsed.UNKNOWN
    }

  /**
   * API 31 added isMock; older releases use the deprecated isFromMockProvider.
   */
  @JvmStatic
  fun isMocked(location: Location): Boolean =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) location.isMock else @Suppress("DEPRECATION") location.isFromMockProvider
}
