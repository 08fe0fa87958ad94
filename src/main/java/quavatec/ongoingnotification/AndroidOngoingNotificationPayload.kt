/*
 * Sealed serializable base whose concrete subtypes must supply every notification field declared
 * here.
 */
package quavatec.ongoingnotification

import kotlinx.serialization.Serializable

@Serializable
sealed class AndroidOngoingNotificationPayload {
  /**
   * Nullable like whenMillis, so a subtype may hold null here, while the text fields, image and
   * actions must be non-null.
   */
  abstract val ongoing: Boolean?
  abstract val title: String
  abstract val subtitle: String
  abstract val contentText: String
  abstract val whenMillis: Long?
  abstract val imageSource: AndroidOngoingNotificationImageSource
  abstract val actions: List<AndroidOngoingNotificationAction>
}
