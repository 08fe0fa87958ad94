package com.jalderix.nitro.nitrogeolocation

/**
 * Represents the TypeScript/JS function `(status: PermissionStatus) => void`.
 * This can be either called from JS, or from native code.
 */
fun interface Func_void_PermissionStatus: (PermissionStatus) -> Unit {
  /**
   * Lambdas that take a PermissionStatus and return nothing convert to this type.
   */
  override fun invoke(status: PermissionStatus): Unit
}
