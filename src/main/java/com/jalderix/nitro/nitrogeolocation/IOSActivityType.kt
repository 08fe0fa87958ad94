/*
 * Lists the iOS activity types, each with an Int value equal to its ordinal.
 */
package com.jalderix.nitro.nitrogeolocation

import androidx.annotation.Keep

@Keep
enum class IOSActivityType(val value: Int) {
  OTHER(0),
  AUTOMOTIVENAVIGATION(1),
  FITNESS(2),
  OTHERNAVIGATION(3),
  AIRBORNE(4);

  companion object
}
