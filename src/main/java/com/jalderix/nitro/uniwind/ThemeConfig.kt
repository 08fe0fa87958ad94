/*
 * Theme settings: whether adaptive themes are preferred, the active theme name and all theme
 * names. Equality and hashing look into the contents of the name array.
 */
package com.jalderix.nitro.uniwind

import androidx.annotation.Keep
import com.facebook.proguard.annotations.DoNotStrip
import java.util.Objects

data class ThemeConfig(
  val prefersAdaptiveThemes: Boolean,
  val currentThemeName: String,
  val themeNames: Array<String>
) {
  // Arrays are compared and hashed by content
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is ThemeConfig) return false
    // Order counts here: names [a, b] and [b, a] are unequal, while two separate arrays that both
    // hold [a, b] are equal.
    return Objects.deepEquals(prefersAdaptiveThemes, other.prefersAdaptiveThemes)
      && Objects.deepEquals(currentThemeName, other.currentThemeName)
      && Objects.deepEquals(themeNames, other.themeNames)
  }

  override fun hashCode(): Int {
    return arrayOf<Any?>(prefersAdaptiveThemes, currentThemeName, themeNames).contentDeepHashCode()
  }

  @DoNotStrip
  @Keep
  @Suppress("unused")
  companion object {
    @JvmStatic
    private fun fromCpp(prefersAdaptiveThemes: Boolean, currentThemeName: String, themeNames: Array<String>): ThemeConfig {
      return ThemeConfig(prefersAdaptiveThemes, currentThemeName, themeNames)
    }
  }
}
