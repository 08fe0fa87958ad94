package com.jalderix.nitro.nitrogeolocation

/**
 * Represents the TypeScript/JS function `(position: CompatGeolocationResponse) => void`.
 * This can be either called from JS, or from native code.
 */
fun interface Func_void_CompatGeolocationResponse: (CompatGeolocationResponse) -> Unit {
  /**
   * Overriding invoke keeps call sites in plain function-call form: callback(position).
   */
  override fun invoke(position: CompatGeolocationResponse): Unit
}
