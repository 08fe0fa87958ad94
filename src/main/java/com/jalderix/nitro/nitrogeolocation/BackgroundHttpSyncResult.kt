/*
 * What one sync reports: success, optional status, and which location ids succeeded or failed.
 */
package com.jalderix.nitro.nitrogeolocation

data class BackgroundHttpSyncResult(
  val success: Boolean,
  val statusCode: Double?,
  val syncedLocationIds: Array<String>,
  val failedLocationIds: Array<String>,
  val error: String?,
)
