/*
 * Carries the outcome of a background permission request: foreground and background status, an
 * optional accuracy authorization, and two optional flags. Native code creates it through fromCpp.
 * Equality and hashing cover all five fields in one order.
 */
package com.jalderix.nitro.nitrogeolocation

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip
import java.util.Objects

data class BackgroundPermissionResult(val foreground: PermissionStatus,
                                      val background: BackgroundPermissionStatus,
                                      val accuracyAuthorization: AccuracyAuthorization?,
                                      val canRequestBackgroundInline: Boolean?,
                                      val needsSettingsRedirect: Boolean?) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is BackgroundPermissionResult) return false
    // The nullable flags compare by value, so null matches only null: a result with
    // needsSettingsRedirect null is not equal to one with false.
    return Objects.deepEquals(foreground, other.foreground) && Objects.deepEquals(background, other.background) && Objects.deepEquals(accuracyAuthorization, other.accuracyAuthorization) && Objects.deepEquals(canRequestBackgroundInline, other.canRequestBackgroundInline) && Objects.deepEquals(needsSettingsRedirect, other.needsSettingsRedirect)
  }

  override fun hashCode(): Int {
    // The array order matches equals, so equal results always produce equal hashes.
    return arrayOf<Any?>(foreground, background, accuracyAuthorization, canRequestBackgroundInline, needsSettingsRedirect).contentDeepHashCode()
  }

  companion object {
    // Invoked from native code.
    @JvmStatic
    @DoNotStrip
    @Keep
    private fun fromCpp(foreground: PermissionStatus, background: BackgroundPermissionStatus, accuracyAuthorization: AccuracyAuthorization?, canRequestBackgroundInline: Boolean?, needsSettingsRedirect: Boolean?): BackgroundPermissionResult {
      return BackgroundPermissionResult(foreground, background, accuracyAuthorization, canRequestBackgroundInline, needsSettingsRedirect)
    }
  }
}
