/*
 * Result of starting an ongoing notification: success flag, id, optional action and reason.
 */
package quavatec

data class AndroidOngoingNotificationStartResult(
    val ok: Boolean,
    val notificationId: String,
    val action: String? = null,
    val reason: String? = null,
)
