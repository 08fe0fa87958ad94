package com.jalderix.nitro.nitrogeolocation

/**
 * Represents the JS function `(locations: GeocodedLocation[]) => void`.
 * This is a Java lambda implementation of `Func_void_std__vector_GeocodedLocation_`, that can be passed to JS.
 */
internal class Func_void_std__vector_GeocodedLocation__java(private val function: (locations: Array<GeocodedLocation>) -> Unit): Func_void_std__vector_GeocodedLocation_ {
  /**
   * The lambda receives the same array instance, so changes it makes to elements are visible to
   * the caller.
   */
  override fun invoke(locations: Array<GeocodedLocation>) {
    function(locations)
  }
}
