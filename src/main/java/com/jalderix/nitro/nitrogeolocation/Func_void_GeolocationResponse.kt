package com.jalderix.nitro.nitrogeolocation

/**
 * Represents the TypeScript/JS function `(position: GeolocationResponse) => void`.
 * This can be either called from JS, or from native code.
 */
fun interface Func_void_GeolocationResponse: (GeolocationResponse) -> Unit {
  /**
   * A lambda with this single-parameter shape converts to this interface through SAM conversion.
   */
  override fun invoke(position: GeolocationResponse): Unit
}
