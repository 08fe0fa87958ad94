/*
 * Record that pairs a background event envelope with its creation time, id, type, timestamp and a
 * flag for delivery to JS. Native code builds it through the kept fromCpp factory. Its equals and
 * hashCode cover all six fields.
 */
package com.jalderix.nitro.nitrogeolocation

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip
import java.util.Objects

data class StoredBackgroundEventEnvelope (
  val event: BackgroundEventEnvelope,
  val createdAt: Double,
  val id: String,
  val type: BackgroundEventType,
  val timestamp: Double,
  val deliveredToJS: Boolean
) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is StoredBackgroundEventEnvelope) return false
    // The Doubles are boxed, so deepEquals falls back on Double.equals: NaN equals NaN, but 0.0
    // differs from -0.0.
    return Objects.deepEquals(event, other.event) &&
      Objects.deepEquals(createdAt, other.createdAt) &&
      Objects.deepEquals(id, other.id) &&
      Objects.deepEquals(type, other.type) &&
      Objects.deepEquals(timestamp, other.timestamp) &&
      Objects.deepEquals(deliveredToJS, other.deliveredToJS)
  }

  override fun hashCode(): Int {
    // Uses the same six fields as equals, so equal records always hash alike.
    return arrayOf<Any?>(event, createdAt, id, type, timestamp, deliveredToJS).contentDeepHashCode()
  }

  companion object {
    // Constructs the struct from native code
    @JvmStatic
    @Suppress("unused")
    @DoNotStrip
    @Keep
    private fun fromCpp(event: BackgroundEventEnvelope, createdAt: Double, id: String, type: BackgroundEventType, timestamp: Double, deliveredToJS: Boolean): StoredBackgroundEventEnvelope {
      return StoredBackgroundEventEnvelope(event, createdAt, id, type, timestamp, deliveredToJS)
    }
  }
}
