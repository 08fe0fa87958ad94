package com.jalderix.nitro.nitrogeolocation

/**
 * Status of Android-specific background location features.
 */
data class AndroidBackgroundLocationStatus(
  /**
   * Whether the foreground service is currently running
   */
  val isForegroundServiceRunning: Boolean,
  /**
   * Whether the app is exempt from battery optimizations.
   */
  val isIgnoringBatteryOptimizations: Boolean?,
  /**
   * Notification permission status.
   */
  val notificationPermission: PermissionStatus?
) {
  /**
   * This is a private static factory that only native code reaches, while Kotlin callers use the
   * constructor.
   */
  companion object {
    /**
     * Factory used by the C++ side to construct instances.
     */
    @JvmStatic
    private fun fromCpp(isForegroundServiceRunning: Boolean, isIgnoringBatteryOptimizations: Boolean?, notificationPermission: PermissionStatus?): AndroidBackgroundLocationStatus {
      // Changing this parameter list changes the JVM method signature the native side looks up.
      return AndroidBackgroundLocationStatus(isForegroundServiceRunning, isIgnoringBatteryOptimizations, notificationPermission)
    }
  }
}
