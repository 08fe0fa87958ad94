/*
 * Transition styles for a theme change, each coded by its position, from NONE 0 to BLURLEFTTORIGHT
 * 11.
 */
package com.jalderix.nitro.uniwind

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

enum class ThemeTransitionPreset(@get:DoNotStrip @get:Keep val value: Int) {
  NONE(0), FADE(1), SLIDERIGHTTOLEFT(2), SLIDELEFTTORIGHT(3), CIRCLETOPRIGHT(4), CIRCLETOPLEFT(5), CIRCLEBOTTOMRIGHT(6), CIRCLEBOTTOMLEFT(7), CIRCLECENTER(8), BLUR(9), BLURRIGHTTOLEFT(10), BLURLEFTTORIGHT(11);

  companion object
}
