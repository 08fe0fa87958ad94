/*
 * Appearance request with fixed integer codes: unspecified 0, light 1, dark 2.
 */
package com.jalderix.nitro.uniwind

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

enum class AppearanceOverride(@get:DoNotStrip @get:Keep val value: Int) {
  UNSPECIFIED(0), LIGHT(1), DARK(2);

  companion object
}
