package com.jalderix.nitro.nitrogeolocation

/**
 * Represents the JS function `(position: GeolocationResponse) => void`.
 * This is a Java lambda implementation of `Func_void_GeolocationResponse`, that can be passed to JS.
 */
internal class Func_void_GeolocationResponse_java(private val function: (position: GeolocationResponse) -> Unit): Func_void_GeolocationResponse {
  /**
   * Invocation is a direct Kotlin call; no native state is involved.
   */
  override fun invoke(position: GeolocationResponse) {
    function(position)
  }
}
