/*
 * Origin of a runtime change with fixed integer codes: native 0, user 1.
 */
package com.jalderix.nitro.uniwind

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

enum class RuntimeChangeSource(@get:DoNotStrip @get:Keep val value: Int) {
  NATIVE(0), USER(1);

  companion object
}
