package com.jalderix.nitro.nitrogeolocation

/**
 * Represents the JS function `() => void`.
 * This is a Java lambda implementation of `Func_void`, that can be passed to JS.
 */
internal class Func_void_java(private val function: () -> Unit): Func_void {
  /**
   * Runs the lambda directly on the calling thread, with no native hop.
   */
  override fun invoke() {
    function()
  }
}
