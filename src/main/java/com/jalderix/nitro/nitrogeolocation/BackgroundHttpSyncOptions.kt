/*
 * Settings for uploading stored locations over HTTP. Only url is required; every other field may
 * be null.
 */
package com.jalderix.nitro.nitrogeolocation

data class BackgroundHttpSyncOptions(
  val url: String,
  val method: BackgroundHttpMethod?,
  val headers: Map<String, String>?,
  val batch: Boolean?,
  val batchSize: Double?,
  val syncThreshold: Double?,
  val syncInterval: Double?,
  val retry: Boolean?,
  val maxRetries: Double?,
  val bodyTemplate: Map<String, String>?,
  val autoClear: Boolean?,
)
