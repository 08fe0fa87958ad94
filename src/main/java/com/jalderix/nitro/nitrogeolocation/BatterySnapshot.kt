/*
 * Optional battery level and charging flag that native code builds through fromCpp.
 */
package com.jalderix.nitro.nitrogeolocation

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip
import java.util.Objects

data class BatterySnapshot(val level: Double?,
                           val isCharging: Boolean?) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is BatterySnapshot) return false
    // A null level equals only null. Boxed Double comparison makes 0.0 differ from -0.0.
    return Objects.deepEquals(level, other.level) && Objects.deepEquals(isCharging, other.isCharging)
  }

  override fun hashCode(): Int {
    // This hashes the fields in the same order that equals compares them.
    return arrayOf<Any?>(level, isCharging).contentDeepHashCode()
  }

  companion object {
    // Invoked from native code.
    @JvmStatic
    @DoNotStrip
    @Keep
    private fun fromCpp(level: Double?, isCharging: Boolean?): BatterySnapshot {
      return BatterySnapshot(level, isCharging)
    }
  }
}
