package com.jalderix.nitro.nitrogeolocation

/**
 * Represents the TypeScript/JS function `(location: BackgroundLocation) => void`.
 * This can be either called from JS, or from native code.
 */
fun interface Func_void_BackgroundLocation: (BackgroundLocation) -> Unit {
  /**
   * Implementations receive one BackgroundLocation per call and return nothing.
   */
  override fun invoke(location: BackgroundLocation): Unit
}
