package com.jalderix.nitro.nitrogeolocation

/**
 * Represents the TypeScript/JS function `(heading: Heading) => void`.
 * This can be either called from JS, or from native code.
 */
fun interface Func_void_Heading: (Heading) -> Unit {
  /**
   * Implementations take one Heading per call; the Unit return means nothing flows back.
   */
  override fun invoke(heading: Heading): Unit
}
