/*
 * Four edge insets in top, bottom, left, right order, compared and hashed as boxed Doubles. The
 * private static fromCpp factory takes its arguments in the same order.
 */
package com.jalderix.nitro.uniwind

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip
import java.util.Objects

data class Insets(
  val top: Double,
  val bottom: Double,
  val left: Double,
  val right: Double
) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is Insets) return false
    // Each side is compared boxed, so NaN equals NaN while 0.0 and -0.0 differ.
    return Objects.deepEquals(top, other.top) && Objects.deepEquals(bottom, other.bottom)
      && Objects.deepEquals(left, other.left) && Objects.deepEquals(right, other.right)
  }

  override fun hashCode(): Int {
    return arrayOf<Any?>(top, bottom, left, right).contentDeepHashCode()
  }

  @DoNotStrip
  @Keep
  @Suppress("unused")
  companion object {
    @JvmStatic
    private fun fromCpp(top: Double, bottom: Double, left: Double, right: Double): Insets {
      return Insets(top, bottom, left, right)
    }
  }
}
