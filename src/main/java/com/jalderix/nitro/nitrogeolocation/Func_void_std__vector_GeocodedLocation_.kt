package com.jalderix.nitro.nitrogeolocation

/**
 * Represents the TypeScript/JS function `(locations: GeocodedLocation[]) => void`.
 * This can be either called from JS, or from native code.
 */
fun interface Func_void_std__vector_GeocodedLocation_: (Array<GeocodedLocation>) -> Unit {
  /**
   * An empty array is a valid argument and means zero locations.
   */
  override fun invoke(locations: Array<GeocodedLocation>): Unit
}
