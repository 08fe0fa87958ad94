/*
 * Tests the NativePlatform object: what it reports about the current configuration, which style
 * dependencies its runtime change listeners are told of and from which source, the theme list, and
 * the animated theme transition. The object is created by name from HybridObjectRegistry after
 * registration. Configuration changes are made with Robolectric qualifiers and then passed to the
 * application's onConfigurationChanged, which is how the object hears of them. The transition test
 * needs a current activity whose decor view receives the overlay.
 */
package com.jalderix.nitro.uniwind

import android.app.Activity
import android.app.UiModeManager
import android.os.Looper
import android.widget.ImageView
import com.facebook.react.bridge.ReactApplicationContext
import com.jalderix.nitro.NitroHybridObjects
import com.jalderix.nitro.core.HybridObjectRegistry
import com.jalderix.nitro.core.NitroModules
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class NativePlatformTest {
  private val app = RuntimeEnvironment.getApplication()
  private val context = ReactApplicationContext(app)
  private lateinit var platform: HybridNativePlatformSpec
  private val changes = mutableListOf<Pair<List<StyleDependency>, RuntimeChangeSource>>()

  @Before
  fun setUp() {
    NitroModules.applicationContext = context
    NitroHybridObjects.register()
    platform = HybridObjectRegistry.createHybridObject("NativePlatform") as HybridNativePlatformSpec
  }

  @Test
  @Config(qualifiers = "ar-ldrtl-w400dp-h700dp-land-night")
  fun currentReportsTheConfiguration() {
    val current = platform.current
    assertEquals(ColorScheme.DARK, current.colorScheme)
    assertEquals("dark", current.currentThemeName)
    assertEquals(Orientation.LANDSCAPE, current.orientation)
    assertEquals(true, current.rtl)
    assertEquals(1.0, current.fontScale, 0.0)
    // In landscape the reported screen width is 700, the larger of the two dimensions.
    assertEquals(700.0, current.screen.width, 0.0)
  }

  @Test
  fun listenersHearOfThemeAndConfigurationChanges() {
    platform.addRuntimeChangeListener { dependencies, _, source -> changes += dependencies.toList() to source }
    platform.setTheme("ocean")
    platform.setTheme("ocean") // nothing changed: no listener is told
    // Of the two variable notifications, only one reaches listeners, as a single VARIABLES change
    // from the user.
    platform.onCSSVariablesChanged("forest")
    platform.onCSSVariablesChanged("ocean")
    // Going back to system is reported like any theme change from the user.
    platform.setTheme("system")
    // Android tells the application of each configuration change.
    RuntimeEnvironment.setQualifiers("+night")
    // Night mode changes both the color scheme and the theme, from a native source; the font scale
    // change that follows reports only FONTSCALE.
    app.onConfigurationChanged(app.resources.configuration)
    RuntimeEnvironment.setFontScale(1.5f)
    app.onConfigurationChanged(app.resources.configuration)
    assertEquals(
      listOf(
        listOf(StyleDependency.THEME, StyleDependency.ADAPTIVETHEMES) to RuntimeChangeSource.USER,
        listOf(StyleDependency.VARIABLES) to RuntimeChangeSource.USER,
        listOf(StyleDependency.THEME, StyleDependency.ADAPTIVETHEMES) to RuntimeChangeSource.USER,
        listOf(StyleDependency.COLORSCHEME, StyleDependency.THEME) to RuntimeChangeSource.NATIVE,
        listOf(StyleDependency.FONTSCALE) to RuntimeChangeSource.NATIVE,
      ),
      changes,
    )
  }

  @Test
  fun themeConfigListsRegisteredThemes() {
    // A registered extra theme follows light and dark in themeNames, and selecting it turns
    // prefersAdaptiveThemes off.
    platform.registerExtraThemes(arrayOf("ocean"))
    platform.setTheme("ocean")
    val config = platform.themeConfig
    assertEquals(false, config.prefersAdaptiveThemes)
    assertEquals("ocean", config.currentThemeName)
    assertEquals(listOf("light", "dark", "ocean"), config.themeNames.toList())
  }

  @Test
  fun transitionSwitchesThemeAndAppearanceUnderAPictureThatGoes() {
    val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    context.currentActivity = activity
    val decor = activity.window.decorView as android.view.ViewGroup
    // prepareTransition puts an ImageView on top of the decor view, which covers the screen while
    // the theme switches.
    platform.prepareTransition(ThemeTransitionPreset.FADE, "ocean")
    assertEquals(true, decor.getChildAt(decor.childCount - 1) is ImageView)
    var called = false
    // The callback runs at once, and by then the theme and the application night mode have
    // switched.
    platform.animateTransition(AppearanceOverride.DARK) { called = true }
    assertEquals(true, called)
    assertEquals("ocean", platform.current.currentThemeName)
    assertEquals(UiModeManager.MODE_NIGHT_YES, shadowOf(app.getSystemService(UiModeManager::class.java)).applicationNightMode)
    // After a second of looper time the overlay has been removed.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    assertEquals(false, decor.getChildAt(decor.childCount - 1) is ImageView)
  }
}
