/*
 * Holds the optional heading filter passed to watchHeading. fromCpp builds it from native code,
 * and instances are compared by value.
 */
package com.jalderix.nitro.nitrogeolocation

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip
import java.util.Objects

data class HeadingOptions(
  val headingFilter: Double?
) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is HeadingOptions) return false
    return Objects.deepEquals(headingFilter, other.headingFilter)
  }

  /**
   * A null headingFilter hashes as 0, which agrees with equals, where two nulls count as equal.
   */
  override fun hashCode(): Int {
    return arrayOf(headingFilter).contentDeepHashCode()
  }

  companion object {
    // Invoked from native code to build an instance
    @JvmStatic
    @DoNotStrip
    @Keep
    @Suppress("unused")
    private fun fromCpp(headingFilter: Double?): HeadingOptions {
      return HeadingOptions(headingFilter)
    }
  }
}
