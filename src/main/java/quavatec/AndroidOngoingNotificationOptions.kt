/*
 * Holds optional ongoing-notification settings; every field defaults to null, so callers set only
 * what they need.
 */
package quavatec

data class AndroidOngoingNotificationOptions(
    val notificationId: String? = null,
    val channelId: String? = null,
    val smallIcon: String? = null,
    val deepLinkUrl: String? = null,
    val requestPromotedOngoing: Boolean? = null,
    val fallbackBehavior: String? = null,
)
