/*
 * Width and height pair whose equality and hash go through boxed Double comparison. A private
 * static factory builds it from two raw doubles.
 */
package com.jalderix.nitro.uniwind

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip
import java.util.Objects

data class Dimensions(
  val width: Double,
  val height: Double
) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is Dimensions) return false
    // The comparison is on boxed values, so NaN equals NaN while 0.0 and -0.0 count as different.
    return Objects.deepEquals(width, other.width) && Objects.deepEquals(height, other.height)
  }

  override fun hashCode(): Int {
    return arrayOf<Any?>(width, height).contentDeepHashCode()
  }

  @DoNotStrip
  @Keep
  @Suppress("unused")
  companion object {
    @JvmStatic
    private fun fromCpp(width: Double, height: Double): Dimensions {
      return Dimensions(width, height)
    }
  }
}
