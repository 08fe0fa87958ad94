/*
 * Compat configuration: whether to skip permission requests, plus an optional authorization level.
 */
package com.jalderix.nitro.nitrogeolocation

data class CompatGeolocationConfigurationInternal(
  val skipPermissionRequests: Boolean,
  val authorizationLevel: AuthorizationLevelInternal?,
)
