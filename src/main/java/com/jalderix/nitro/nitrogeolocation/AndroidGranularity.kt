package com.jalderix.nitro.nitrogeolocation

/**
 * Android location permission granularity
 */
enum class AndroidGranularity(val value: Int) {
  /**
   * The values run 0 to 2 and match the ordinals, so treat the numbers as fixed when editing
   * entries.
   */
  PERMISSION(0),
  COARSE(1),
  FINE(2);

  companion object
}
