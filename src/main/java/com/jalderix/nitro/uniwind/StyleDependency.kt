/*
 * Kinds of style input a change can touch. Codes start at 1, so COLORSCHEME has ordinal 0 but
 * value 1.
 */
package com.jalderix.nitro.uniwind

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip

enum class StyleDependency(@get:DoNotStrip @get:Keep val value: Int) {
  COLORSCHEME(1), THEME(2), DIMENSIONS(3), ORIENTATION(4), INSETS(5), FONTSCALE(6), RTL(7), ADAPTIVETHEMES(8), VARIABLES(9);

  companion object
}
