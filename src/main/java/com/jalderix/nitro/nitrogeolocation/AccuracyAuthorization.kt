package com.jalderix.nitro.nitrogeolocation

/**
 * Represents the type AccuracyAuthorization.
 */
enum class AccuracyAuthorization(val value: Int) {
  /**
   * Each entry carries an explicit value, 0 to 2, matching its declaration order.
   */
  REDUCED(0),
  FULL(1),
  UNKNOWN(2);

  companion object
}
