/*
 * Value holding the current color scheme, theme name, screen, orientation, insets, font scale and
 * RTL flag.
 */
package com.jalderix.nitro.uniwind

data class UniwindRuntimeCurrent(
  val colorScheme: ColorScheme,
  val currentThemeName: String,
  val screen: Dimensions,
  val orientation: Orientation,
  val insets: Insets,
  val fontScale: Double,
  val rtl: Boolean,
)
