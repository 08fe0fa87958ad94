/*
 * Maps each iOS accuracy preset to an Int equal to its ordinal, from 0 to 6.
 */
package com.jalderix.nitro.nitrogeolocation

import androidx.annotation.Keep

@Keep
enum class IOSAccuracyPreset(val value: Int) {
  BESTFORNAVIGATION(0),
  BEST(1),
  NEARESTTENMETERS(2),
  HUNDREDMETERS(3),
  KILOMETER(4),
  THREEKILOMETERS(5),
  REDUCED(6);

  companion object
}
