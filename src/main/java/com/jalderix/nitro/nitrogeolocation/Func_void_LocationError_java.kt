package com.jalderix.nitro.nitrogeolocation

/**
 * Represents the JS function `(error: LocationError) => void`.
 * This is a Java lambda implementation of `Func_void_LocationError`, that can be passed to JS.
 */
internal class Func_void_LocationError_java(private val function: (error: LocationError) -> Unit): Func_void_LocationError {
  /**
   * Forwards the error to the lambda on the caller's thread, without wrapping it.
   */
  override fun invoke(error: LocationError) {
    function(error)
  }
}
