package com.jalderix.nitro.nitrogeolocation

/**
 * Represents the JS function `(status: PermissionStatus) => void`.
 * This is a Java lambda implementation of `Func_void_PermissionStatus`, that can be passed to JS.
 */
internal class Func_void_PermissionStatus_java(private val function: (status: PermissionStatus) -> Unit): Func_void_PermissionStatus {
  /**
   * Calls the stored lambda with the given status and returns when it does.
   */
  override fun invoke(status: PermissionStatus) {
    function(status)
  }
}
