/*
 * Two-valued color scheme with fixed integer codes: light 0, dark 1.
 */
package com.jalderix.nitro.uniwind

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

enum class ColorScheme(@get:DoNotStrip @get:Keep val value: Int) {
  LIGHT(0), DARK(1);

  companion object
}
