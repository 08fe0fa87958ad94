package com.jalderix.nitro.nitrogeolocation

/**
 * Represents the JS function `(authorization: AccuracyAuthorization) => void`.
 * This is a Java lambda implementation of `Func_void_AccuracyAuthorization`, that can be passed to JS.
 */
internal class Func_void_AccuracyAuthorization_java(private val function: (authorization: AccuracyAuthorization) -> Unit): Func_void_AccuracyAuthorization {
  /**
   * The authorization reaches the lambda unchanged, and any exception the lambda throws propagates
   * to the caller.
   */
  override fun invoke(authorization: AccuracyAuthorization) {
    function(authorization)
  }
}
