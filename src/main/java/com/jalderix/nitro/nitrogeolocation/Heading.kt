/*
 * Carries one compass reading across the native boundary. fromCpp builds instances from native
 * code, and equals and hashCode compare all four fields by boxed Double equality.
 */
package com.jalderix.nitro.nitrogeolocation

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip
import java.util.Objects

data class Heading(
  val magneticHeading: Double,
  val trueHeading: Double?,
  val accuracy: Double?,
  val timestamp: Double
) {
  /**
   * Boxed Doubles are compared here, so NaN equals NaN and 0.0 differs from -0.0. Two null
   * trueHeading or accuracy values match, but one null does not.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is Heading) return false
    return Objects.deepEquals(magneticHeading, other.magneticHeading) &&
      Objects.deepEquals(trueHeading, other.trueHeading) &&
      Objects.deepEquals(accuracy, other.accuracy) &&
      Objects.deepEquals(timestamp, other.timestamp)
  }

  override fun hashCode(): Int {
    return arrayOf(magneticHeading, trueHeading, accuracy, timestamp).contentDeepHashCode()
  }

  companion object {
    // Invoked from native code to build an instance
    @JvmStatic
    @DoNotStrip
    @Keep
    @Suppress("unused")
    private fun fromCpp(magneticHeading: Double, trueHeading: Double?, accuracy: Double?, timestamp: Double): Heading {
      return Heading(magneticHeading, trueHeading, accuracy, timestamp)
    }
  }
}
