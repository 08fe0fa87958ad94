/*
 * Where a background location came from, each source with its integer code.
 */
package com.jalderix.nitro.nitrogeolocation

enum class BackgroundLocationSource(val value: Int) {
  SERVICE(0),
  GEOFENCE(1),
  ACTIVITY(2);
}
