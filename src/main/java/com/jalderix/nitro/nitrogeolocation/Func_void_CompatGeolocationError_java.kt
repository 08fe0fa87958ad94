package com.jalderix.nitro.nitrogeolocation

/**
 * Represents the JS function `(error: CompatGeolocationError) => void`.
 * This is a Java lambda implementation of `Func_void_CompatGeolocationError`, that can be passed to JS.
 */
internal class Func_void_CompatGeolocationError_java(private val function: (error: CompatGeolocationError) -> Unit): Func_void_CompatGeolocationError {
  /**
   * The error object is passed through as is; nothing is copied or checked here.
   */
  override fun invoke(error: CompatGeolocationError) {
    function(error)
  }
}
