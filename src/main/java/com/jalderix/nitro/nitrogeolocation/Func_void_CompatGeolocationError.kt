package com.jalderix.nitro.nitrogeolocation

/**
 * Represents the TypeScript/JS function `(error: CompatGeolocationError) => void`.
 * This can be either called from JS, or from native code.
 */
fun interface Func_void_CompatGeolocationError: (CompatGeolocationError) -> Unit {
  /**
   * Declared as a fun interface, so a matching lambda converts to it implicitly.
   */
  override fun invoke(error: CompatGeolocationError): Unit
}
