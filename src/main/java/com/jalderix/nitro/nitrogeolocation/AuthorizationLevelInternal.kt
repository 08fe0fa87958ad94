/*
 * Lists three authorization levels whose names and integer values match AuthorizationLevel's.
 */
package com.jalderix.nitro.nitrogeolocation

enum class AuthorizationLevelInternal(val value: Int) {
  ALWAYS(0),
  WHENINUSE(1),
  AUTO(2);

  companion object
}
