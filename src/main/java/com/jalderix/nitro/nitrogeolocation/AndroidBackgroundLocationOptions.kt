package com.jalderix.nitro.nitrogeolocation

/**
 * Options for Android background location tracking.
 */
data class AndroidBackgroundLocationOptions(
  /**
   * Preferred location provider for background tracking
   */
  val locationProvider: AndroidBackgroundProvider?,
  /**
   * Foreground service configuration.
   */
  val foregroundService: AndroidForegroundServiceOptions,
  /**
   * Whether to request the notification permission if not already granted.
   */
  val requestNotificationPermission: Boolean?,
  /**
   * Whether to request a battery optimization exemption from the user.
   */
  val requestIgnoreBatteryOptimizations: Boolean?
) {
  companion object {
    /**
     * Factory used by the C++ side to construct instances.
     */
    @JvmStatic
    private fun fromCpp(locationProvider: AndroidBackgroundProvider?, foregroundService: AndroidForegroundServiceOptions, requestNotificationPermission: Boolean?, requestIgnoreBatteryOptimizations: Boolean?): AndroidBackgroundLocationOptions {
      // Arguments pass straight through in constructor order, and nulls stay null.
      return AndroidBackgroundLocationOptions(locationProvider, foregroundService, requestNotificationPermission, requestIgnoreBatteryOptimizations)
    }
  }
}
