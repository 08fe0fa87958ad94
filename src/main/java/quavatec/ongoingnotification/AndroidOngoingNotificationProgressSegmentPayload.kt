/*
 * Serializable value holding an integer length and an optional color string, null by default.
 */
package quavatec.ongoingnotification

import kotlinx.serialization.Serializable

@Serializable
data class AndroidOngoingNotificationProgressSegmentPayload(
  val length: Int,
  val color: String? = null,
) {
  companion object
}
