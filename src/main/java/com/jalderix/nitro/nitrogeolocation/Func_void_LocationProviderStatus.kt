package com.jalderix.nitro.nitrogeolocation

/**
 * Represents the TypeScript/JS function `(status: LocationProviderStatus) => void`.
 * This can be either called from JS, or from native code.
 */
fun interface Func_void_LocationProviderStatus: (LocationProviderStatus) -> Unit {
  /**
   * Overriding invoke allows calling an instance like a function: callback(status).
   */
  override fun invoke(status: LocationProviderStatus): Unit
}
