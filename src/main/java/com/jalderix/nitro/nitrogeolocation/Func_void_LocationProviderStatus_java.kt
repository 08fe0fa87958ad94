package com.jalderix.nitro.nitrogeolocation

/**
 * Represents the JS function `(status: LocationProviderStatus) => void`.
 * This is a Java lambda implementation of `Func_void_LocationProviderStatus`, that can be passed to JS.
 */
internal class Func_void_LocationProviderStatus_java(private val function: (status: LocationProviderStatus) -> Unit): Func_void_LocationProviderStatus {
  /**
   * The lambda runs synchronously, so work inside it blocks the caller until it finishes.
   */
  override fun invoke(status: LocationProviderStatus) {
    function(status)
  }
}
