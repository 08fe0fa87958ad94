/*
 * Screen orientation with fixed integer codes: portrait 0, landscape 1.
 */
package com.jalderix.nitro.uniwind

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

enum class Orientation(@get:DoNotStrip @get:Keep val value: Int) {
  PORTRAIT(0), LANDSCAPE(1);

  companion object
}
