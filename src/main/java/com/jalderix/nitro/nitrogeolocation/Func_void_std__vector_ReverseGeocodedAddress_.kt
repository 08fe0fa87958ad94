package com.jalderix.nitro.nitrogeolocation

/**
 * Represents the TypeScript/JS function `(addresses: ReverseGeocodedAddress[]) => void`.
 * This can be either called from JS, or from native code.
 */
fun interface Func_void_std__vector_ReverseGeocodedAddress_: (Array<ReverseGeocodedAddress>) -> Unit {
  /**
   * Receives every address in one call; an empty array means none.
   */
  override fun invoke(addresses: Array<ReverseGeocodedAddress>): Unit
}
