/*
 * Holds four nullable activity-recognition settings that native code builds through fromCpp;
 * equals and hashCode compare these values field by field, so instances with the same settings,
 * nulls included, match and hash alike.
 */
package com.jalderix.nitro.nitrogeolocation

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip
import java.util.Objects

/**
 * A Struct holding configuration for the ActivityRecognition client
 */
data class ActivityRecognitionOptions(
  val enabled: Boolean?,
  val interval: Double?,
  val stopOnStill: Boolean?,
  val minimumConfidence: Double?
) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is ActivityRecognitionOptions) return false
    // Objects.deepEquals treats two nulls as equal, so an unset field matches only another unset
    // field.
    return Objects.deepEquals(enabled, other.enabled) &&
      Objects.deepEquals(interval, other.interval) &&
      Objects.deepEquals(stopOnStill, other.stopOnStill) &&
      Objects.deepEquals(minimumConfidence, other.minimumConfidence)
  }

  override fun hashCode(): Int {
    // Hashes exactly the four fields equals compares, so equal instances share a hash.
    return arrayOf<Any?>(enabled, interval, stopOnStill, minimumConfidence).contentDeepHashCode()
  }

  companion object {
    /**
     * Called from native code to construct the struct.
     */
    @DoNotStrip
    @Keep
    @Suppress("RedundantVisibilityModifier", "unused")
    @JvmStatic
    private fun fromCpp(
        enabled: Boolean?,
        interval: Double?,
        stopOnStill: Boolean?,
        minimumConfidence: Double?
    ): ActivityRecognitionOptions {
      // Arguments follow constructor declaration order, so reordering the constructor's parameters
      // requires changing this call too.
      return ActivityRecognitionOptions(
        enabled,
        interval,
        stopOnStill,
        minimumConfidence
      )
    }
  }
}
