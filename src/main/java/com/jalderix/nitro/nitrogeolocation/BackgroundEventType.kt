/*
 * The kinds of background event, each with its integer code.
 */
package com.jalderix.nitro.nitrogeolocation

enum class BackgroundEventType(val value: Int) {
  GEOFENCEENTER(0),
  GEOFENCEEXIT(1),
  GEOFENCEDWELL(2),
  ACTIVITYCHANGE(3);
}
