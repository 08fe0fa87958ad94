package com.jalderix.nitro.nitrogeolocation

/**
 * Represents the JS function `(event: BackgroundEventEnvelope) => void`.
 * This is a Java lambda implementation of `Func_void_BackgroundEventEnvelope`, that can be passed to JS.
 */
internal class Func_void_BackgroundEventEnvelope_java(private val function: (event: BackgroundEventEnvelope) -> Unit): Func_void_BackgroundEventEnvelope {
  /**
   * Holds only the lambda reference, so invoking it never touches native code or HybridData.
   */
  override fun invoke(event: BackgroundEventEnvelope) {
    function(event)
  }
}
