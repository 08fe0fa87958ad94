/*
 * Optional filters for reading stored locations: limit, since, unsynced only, undelivered only.
 */
package com.jalderix.nitro.nitrogeolocation

data class GetStoredBackgroundLocationsOptions(
  val limit: Double?,
  val since: Double?,
  val unsyncedOnly: Boolean?,
  val undeliveredOnly: Boolean?,
)
