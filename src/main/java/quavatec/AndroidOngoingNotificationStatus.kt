/*
 * Snapshot of an ongoing notification's state; both promotion fields default to null.
 */
package quavatec

data class AndroidOngoingNotificationStatus(
    val isActive: Boolean,
    val isDismissed: Boolean,
    val isPromoted: Boolean? = null,
    val hasPromotableCharacteristics: Boolean? = null,
)
