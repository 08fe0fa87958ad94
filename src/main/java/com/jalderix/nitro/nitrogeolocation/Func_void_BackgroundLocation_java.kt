package com.jalderix.nitro.nitrogeolocation

/**
 * Represents the JS function `(location: BackgroundLocation) => void`.
 * This is a Java lambda implementation of `Func_void_BackgroundLocation`, that can be passed to JS.
 */
internal class Func_void_BackgroundLocation_java(private val function: (location: BackgroundLocation) -> Unit): Func_void_BackgroundLocation {
  /**
   * Keeps a strong reference to the lambda for the whole lifetime of this wrapper.
   */
  override fun invoke(location: BackgroundLocation) {
    function(location)
  }
}
