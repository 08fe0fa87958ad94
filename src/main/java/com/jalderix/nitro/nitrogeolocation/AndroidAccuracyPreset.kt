package com.jalderix.nitro.nitrogeolocation

/**
 * Priority presets for Android location updates.
 */
enum class AndroidAccuracyPreset(val value: Int) {
  /**
   * Presets run from HIGH at 0 to PASSIVE at 3.
   */
  HIGH(0),
  BALANCED(1),
  LOW(2),
  PASSIVE(3);

  companion object
}
