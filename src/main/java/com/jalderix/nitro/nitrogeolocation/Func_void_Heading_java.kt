package com.jalderix.nitro.nitrogeolocation

/**
 * Represents the JS function `(heading: Heading) => void`.
 * This is a Java lambda implementation of `Func_void_Heading`, that can be passed to JS.
 */
internal class Func_void_Heading_java(private val function: (heading: Heading) -> Unit): Func_void_Heading {
  /**
   * Passes the Heading to the wrapped lambda unchanged.
   */
  override fun invoke(heading: Heading) {
    function(heading)
  }
}
