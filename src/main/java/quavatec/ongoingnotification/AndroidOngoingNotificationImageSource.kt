/*
 * Serializable image reference with two optional strings, assetName and base64, which default to
 * null when absent from input.
 */
package quavatec.ongoingnotification

import kotlinx.serialization.Serializable

@Serializable
data class AndroidOngoingNotificationImageSource(
  val assetName: String? = null,
  val base64: String? = null,
)
