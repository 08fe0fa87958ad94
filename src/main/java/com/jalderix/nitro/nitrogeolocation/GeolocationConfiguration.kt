/*
 * Holds an optional authorization level; requestPermission checks it for ALWAYS.
 */
package com.jalderix.nitro.nitrogeolocation

data class GeolocationConfiguration(
  val authorizationLevel: AuthorizationLevel?,
)
