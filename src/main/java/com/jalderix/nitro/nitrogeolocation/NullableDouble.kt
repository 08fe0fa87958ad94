/*
 * Holds either a NullType marker or a Double, and turns either one into a Kotlin Double?.
 */
package com.jalderix.nitro.nitrogeolocation

import com.jalderix.nitro.core.NullType

sealed class NullableDouble {
  data class First(val value: NullType): NullableDouble()
  data class Second(val value: Double): NullableDouble()
  
  /**
   * First always gives null, whatever it holds; Second(2.5) gives 2.5.
   */
  fun getValueOrNull(): Double? = when(this) {
    is First -> null
    is Second -> this.value
  }

  companion object {
    @JvmStatic
    fun create(value: NullType): NullableDouble = First(value)
    @JvmStatic
    fun create(value: Double): NullableDouble = Second(value)
  }
}
