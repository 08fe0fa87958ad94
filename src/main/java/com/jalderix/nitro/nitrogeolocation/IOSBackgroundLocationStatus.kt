/*
 * Carries the optional background refresh permission status reported for iOS.
 */
package com.jalderix.nitro.nitrogeolocation

data class IOSBackgroundLocationStatus(
  val backgroundRefreshStatus: PermissionStatus?,
)
