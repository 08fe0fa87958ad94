/*
 * Callback with no arguments and no result, usable as a Kotlin function.
 */
package com.jalderix.nitro.uniwind

fun interface Func_void: () -> Unit {
  override operator fun invoke(): Unit
}
