package quavatec.ongoingnotification

import kotlinx.serialization.Serializable

/**
 * Progress point at an integer position; color may be absent, then null.
 */
@Serializable
data class AndroidOngoingNotificationProgressPointPayload(
  val position: Int,
  val color: String? = null,
)
