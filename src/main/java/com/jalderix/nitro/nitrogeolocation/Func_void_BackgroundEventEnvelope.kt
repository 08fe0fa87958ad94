package com.jalderix.nitro.nitrogeolocation

/**
 * Represents the TypeScript/JS function `(event: BackgroundEventEnvelope) => void`.
 * This can be either called from JS, or from native code.
 */
fun interface Func_void_BackgroundEventEnvelope: (BackgroundEventEnvelope) -> Unit {
  /**
   * Overriding invoke lets call sites write callback(event) as a plain function call.
   */
  override fun invoke(event: BackgroundEventEnvelope): Unit
}
