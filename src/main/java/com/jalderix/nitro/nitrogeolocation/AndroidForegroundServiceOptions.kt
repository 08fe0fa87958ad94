package com.jalderix.nitro.nitrogeolocation

/**
 * Configuration for the Android foreground service notification.
 */
data class AndroidForegroundServiceOptions(
  /**
   * Notification ID for the foreground service
   */
  val notificationId: Double?,
  /**
   * Notification title displayed in the system notification panel.
   */
  val notificationTitle: String,
  /**
   * Notification text displayed in the system notification panel.
   */
  val notificationText: String,
  /**
   * Notification channel ID
   */
  val notificationChannelId: String?,
  /**
   * Notification channel name
   */
  val notificationChannelName: String?,
  /**
   * Notification channel description
   */
  val notificationChannelDescription: String?,
  /**
   * Icon resource name for the notification
   */
  val notificationIcon: String?,
  /**
   * Accent color for the notification
   */
  val notificationColor: String?,
  /**
   * Stop action button title
   */
  val stopActionTitle: String?
) {
  companion object {
    /**
     * Factory used by the C++ side to construct instances.
     */
    @JvmStatic
    private fun fromCpp(notificationId: Double?, notificationTitle: String, notificationText: String, notificationChannelId: String?, notificationChannelName: String?, notificationChannelDescription: String?, notificationIcon: String?, notificationColor: String?, stopActionTitle: String?): AndroidForegroundServiceOptions {
      // The nine arguments map to the constructor by position. Only title and text are non-null,
      // so the native side must always supply them, and the other seven may be null.
      return AndroidForegroundServiceOptions(notificationId, notificationTitle, notificationText, notificationChannelId, notificationChannelName, notificationChannelDescription, notificationIcon, notificationColor, stopActionTitle)
    }
  }
}
