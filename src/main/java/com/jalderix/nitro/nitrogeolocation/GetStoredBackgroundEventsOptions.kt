/*
 * Optional filters for reading stored events: limit, since, and undelivered only.
 */
package com.jalderix.nitro.nitrogeolocation

data class GetStoredBackgroundEventsOptions(
  val limit: Double?,
  val since: Double?,
  val undeliveredOnly: Boolean?,
)
