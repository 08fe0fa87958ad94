package com.jalderix.nitro.nitrogeolocation

/**
 * Represents the TypeScript/JS function `() => void`.
 * This can be either called from JS, or from native code.
 */
fun interface Func_void: () -> Unit {
  /**
   * Because this is a fun interface, any no-argument lambda converts to it by SAM conversion.
   */
  override fun invoke(): Unit
}
