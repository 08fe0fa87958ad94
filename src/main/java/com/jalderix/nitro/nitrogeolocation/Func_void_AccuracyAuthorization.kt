package com.jalderix.nitro.nitrogeolocation

/**
 * Represents the TypeScript/JS function `(authorization: AccuracyAuthorization) => void`.
 * This can be either called from JS, or from native code.
 */
fun interface Func_void_AccuracyAuthorization: (AccuracyAuthorization) -> Unit {
  /**
   * Any single-argument lambda taking an AccuracyAuthorization converts to this type by SAM
   * conversion.
   */
  override fun invoke(authorization: AccuracyAuthorization): Unit
}
