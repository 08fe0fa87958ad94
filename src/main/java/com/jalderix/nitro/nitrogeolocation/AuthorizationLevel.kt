package com.jalderix.nitro.nitrogeolocation

/**
 * Authorization level for location permissions
 */
enum class AuthorizationLevel(val value: Int) {
  /**
   * The names and numbers mirror AuthorizationLevelInternal entry for entry, so change both
   * together.
   */
  ALWAYS(0),
  WHENINUSE(1),
  AUTO(2);

  companion object
}
