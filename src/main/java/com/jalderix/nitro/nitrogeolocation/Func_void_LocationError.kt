package com.jalderix.nitro.nitrogeolocation

/**
 * Represents the TypeScript/JS function `(error: LocationError) => void`.
 * This can be either called from JS, or from native code.
 */
fun interface Func_void_LocationError: (LocationError) -> Unit {
  /**
   * As a fun interface, it accepts any matching lambda through SAM conversion.
   */
  override fun invoke(error: LocationError): Unit
}
