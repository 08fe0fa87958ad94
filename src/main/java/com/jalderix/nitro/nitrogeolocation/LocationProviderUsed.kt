/*
 * Names the provider behind a fix; each entry carries a fixed integer value.
 */
package com.jalderix.nitro.nitrogeolocation

enum class LocationProviderUsed(val value: Int) {
  FUSED(0),
  GPS(1),
  NETWORK(2),
  PASSIVE(3),
  UNKNOWN(4);
}
