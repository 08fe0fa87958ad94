package com.jalderix.nitro.nitrogeolocation

/**
 * Represents the JS function `(position: CompatGeolocationResponse) => void`.
 * This is a Java lambda implementation of `Func_void_CompatGeolocationResponse`, that can be passed to JS.
 */
internal class Func_void_CompatGeolocationResponse_java(private val function: (position: CompatGeolocationResponse) -> Unit): Func_void_CompatGeolocationResponse {
  /**
   * Hands the response to the lambda and returns once the lambda returns.
   */
  override fun invoke(position: CompatGeolocationResponse) {
    function(position)
  }
}
