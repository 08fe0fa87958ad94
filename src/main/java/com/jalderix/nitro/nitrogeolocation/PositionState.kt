/*
 * Two-state result for position access: denied or granted.
 */
package com.jalderix.nitro.nitrogeolocation

sealed class PositionState {
  object Denied : PositionState()
  object Granted : PositionState()
}
