/*
 * Holds one stored location record: delivery and sync flags, source, optional provider, activity
 * and battery details, coordinates and times. It overrides the data-class equals and hashCode so
 * that every one of the thirteen properties, nullable ones included, is compared value by value.
 * fromCpp is a static factory that native code calls with the fields in constructor order.
 */
package com.jalderix.nitro.nitrogeolocation

import java.util.Objects

data class StoredBackgroundLocation(
  val id: String,
  val deliveredToJS: Boolean,
  val synced: Boolean,
  val createdAt: Double,
  val source: BackgroundLocationSource,
  val isFromBackground: Boolean,
  val provider: LocationProviderUsed?,
  val mocked: Boolean?,
  val recordedAt: Double,
  val activity: DetectedActivity?,
  val battery: BatterySnapshot?,
  val coords: GeolocationCoordinates,
  val timestamp: Double,
) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is StoredBackgroundLocation) return false
    // For non-array values deepEquals falls back to equals, and the Double fields compare as boxed
    // values, so NaN matches NaN while 0.0 and -0.0 differ.
    return Objects.deepEquals(this.id, other.id) &&
      Objects.deepEquals(this.deliveredToJS, other.deliveredToJS) &&
      Objects.deepEquals(this.synced, other.synced) &&
      Objects.deepEquals(this.createdAt, other.createdAt) &&
      Objects.deepEquals(this.source, other.source) &&
      Objects.deepEquals(this.isFromBackground, other.isFromBackground) &&
      Objects.deepEquals(this.provider, other.provider) &&
      Objects.deepEquals(this.mocked, other.mocked) &&
      Objects.deepEquals(this.recordedAt, other.recordedAt) &&
      Objects.deepEquals(this.activity, other.activity) &&
      Objects.deepEquals(this.battery, other.battery) &&
      Objects.deepEquals(this.coords, other.coords) &&
      Objects.deepEquals(this.timestamp, other.timestamp)
  }

  /**
   * contentDeepHashCode combines the element hashes in field order and counts a null as 0, so
   * records that are equal under equals always hash alike.
   */
  override fun hashCode(): Int =
    arrayOf<Any?>(
      id,
      deliveredToJS,
      synced,
      createdAt,
      source,
      isFromBackground,
      provider,
      mocked,
      recordedAt,
      activity,
      battery,
      coords,
      timestamp,
    ).contentDeepHashCode()

  companion object {
    // Invoked from native code to construct instances.
    @Suppress("unused")
    @JvmStatic
    private fun fromCpp(
      id: String,
      deliveredToJS: Boolean,
      synced: Boolean,
      createdAt: Double,
      source: BackgroundLocationSource,
      isFromBackground: Boolean,
      provider: LocationProviderUsed?,
      mocked: Boolean?,
      recordedAt: Double,
      activity: DetectedActivity?,
      battery: BatterySnapshot?,
      coords: GeolocationCoordinates,
      timestamp: Double,
    ): StoredBackgroundLocation =
      StoredBackgroundLocation(
        id,
        deliveredToJS,
        synced,
        createdAt,
        source,
        isFromBackground,
        provider,
        mocked,
        recordedAt,
        activity,
        battery,
        coords,
        timestamp,
      )
  }
}
