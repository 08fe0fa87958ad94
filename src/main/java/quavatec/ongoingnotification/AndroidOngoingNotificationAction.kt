package quavatec.ongoingnotification

import kotlinx.serialization.Serializable

/**
 * A button of the ongoing notification: its title and the deep link it opens.
 */
@Serializable
data class AndroidOngoingNotificationAction(
  val title: String,
  val deepLinkUrl: String? = null,
)
