/*
 * Holds the optional iOS background activity type and indicator setting.
 */
package com.jalderix.nitro.nitrogeolocation

data class IOSBackgroundLocationOptions(
  val activityType: IOSBackgroundActivityType?,
  val showsBackgroundLocationIndicator: Boolean?,
)
