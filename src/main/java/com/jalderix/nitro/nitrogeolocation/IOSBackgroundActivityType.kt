/*
 * Mirrors the entries and values of IOSActivityType, but as a distinct, non-interchangeable type.
 */
package com.jalderix.nitro.nitrogeolocation

import androidx.annotation.Keep

@Keep
enum class IOSBackgroundActivityType(val value: Int) {
  OTHER(0),
  AUTOMOTIVENAVIGATION(1),
  FITNESS(2),
  OTHERNAVIGATION(3),
  AIRBORNE(4);

  companion object
}
