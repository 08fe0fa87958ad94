/*
 * Lists the kinds of detected activity, each paired with a fixed integer value, from UNKNOWN at 0
 * to TILTING at 7.
 */
package com.jalderix.nitro.nitrogeolocation

enum class DetectedActivityType(val value: Int) {
  UNKNOWN(0),
  RUNNING(1),
  STILL(2),
  WALKING(3),
  ONFOOT(4),
  ONBICYCLE(5),
  INVEHICLE(6),
  TILTING(7);

  companion object
}
