/*
 * Computes the style-relevant runtime state on every read of current: colour scheme, theme name,
 * screen size and insets in density-independent units, orientation, font scale and RTL. It pushes
 * the differences to listeners. The first listener registration stores a baseline in last and
 * hooks the configuration callbacks; notifyChange then compares each new snapshot with last. Theme
 * changes go through setTheme, whose adaptive and themeName state current reads. Transitions run
 * prepareTransition first, then animateTransition, and cancelTransition can discard the overlay
 * and the pending target in between.
 */
package com.jalderix.nitro.uniwind

import android.app.UiModeManager
import android.content.ComponentCallbacks
import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Build
import android.view.View
import android.view.ViewAnimationUtils
import android.view.ViewGroup
import android.view.WindowInsets
import android.widget.ImageView
import com.jalderix.nitro.core.NitroModules
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.hypot

/**
 * uniwind's NativePlatform: the runtime values that styles depend on, read from the app's configuration and the
 * current activity's window; the theme, which follows the system's light or dark mode while adaptive (theme
 * "system"); and the listeners told which of those values changed and whether the system (NATIVE) or the app (USER)
 * changed them. A theme transition covers the window with a picture of it taken before the switch and takes the
 * picture away as the preset says.
 */
class HybridNativePlatform : HybridNativePlatformSpec() {
  /**
   * Read anew on each access; throws when the runtime has no application context.
   */
  private val context: Context
    get() = NitroModules.applicationContext ?: throw IllegalStateException("The Nitro runtime has no application context")
  /**
   * Copy-on-write, so a listener added while others are being called does not break the iteration.
   */
  private val listeners = CopyOnWriteArrayList<(Array<StyleDependency>, UniwindRuntimeCurrent, RuntimeChangeSource) -> Unit>()
  /**
   * Keeps registration order and ignores repeated names; themeConfig lists these after light and
   * dark.
   */
  private val extraThemes = linkedSetOf<String>()
  /**
   * themeName is non-null exactly when adaptive is false, because setTheme sets both together;
   * current relies on this with !!.
   */
  private var adaptive = true
  private var themeName: String? = null
  /**
   * The snapshot that listeners last heard of; it is null until the first listener is added, and
   * while it is null notifyChange only records.
   */
  private var last: UniwindRuntimeCurrent? = null
  /**
   * The preset and target theme kept from prepareTransition until animateTransition uses them or
   * cancelTransition drops them.
   */
  private var pendingTransition: Pair<ThemeTransitionPreset, String>? = null
  private var snapshot: ImageView? = null

  private val configurationCallbacks = object : ComponentCallbacks {
    // Any configuration change, such as rotation, night mode or font scale, is reported as NATIVE.
    override fun onConfigurationChanged(newConfig: Configuration) = notifyChange(RuntimeChangeSource.NATIVE)

    @Deprecated("Deprecated in Java")
    override fun onLowMemory() {}
  }

  override val current: UniwindRuntimeCurrent
    get() {
      val resources = context.resources
      val configuration = resources.configuration
      // Pixels are divided by density to get dp, so a 1080 px wide screen at density 2.625 reports
      // about 411.43.
      val density = resources.displayMetrics.density.toDouble()
      val scheme =
        if (configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES) ColorScheme.DARK
        else ColorScheme.LIGHT
      // Without an activity or an attached window, the insets are all zero.
      val rootInsets = NitroModules.applicationContext?.currentActivity?.window?.decorView?.rootWindowInsets
      val insets = when {
        rootInsets == null -> Insets(0.0, 0.0, 0.0, 0.0)
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> rootInsets.getInsets(WindowInsets.Type.systemBars()).let {
          Insets(it.top / density, it.bottom / density, it.left / density, it.right / density)
        }
        else -> @Suppress("DEPRECATION") Insets(
          rootInsets.systemWindowInsetTop / density, rootInsets.systemWindowInsetBottom / density,
          rootInsets.systemWindowInsetLeft / density, rootInsets.systemWindowInsetRight / density,
        )
      }
      // While adaptive, the theme name is the scheme in lower case, "light" or "dark".
      return UniwindRuntimeCurrent(
        scheme,
        if (adaptive) scheme.name.lowercase() else themeName!!,
        Dimensions(resources.displayMetrics.widthPixels / density, resources.displayMetrics.heightPixels / density),
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) Orientation.LANDSCAPE else Orientation.PORTRAIT,
        insets,
        configuration.fontScale.toDouble(),
        configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL,
      )
    }

  override val themeConfig: ThemeConfig
    get() = ThemeConfig(adaptive, current.currentThemeName, (listOf("light", "dark") + extraThemes).toTypedArray())

  /** "system" makes the theme follow the system's mode again; any other name fixes it. */
  override fun setTheme(theme: String) {
    // The previous mode is kept so that ADAPTIVETHEMES is reported only when switching between
    // system and a fixed theme: going from "system" to "ocean" adds it, while going from "ocean"
    // to "dark" does not.
    val wasAdaptive = adaptive
    adaptive = theme == "system"
    themeName = theme.takeUnless { adaptive }
    notifyChange(RuntimeChangeSource.USER, if (wasAdaptive != adaptive) listOf(StyleDependency.ADAPTIVETHEMES) else emptyList())
  }

  override fun onCSSVariablesChanged(forTheme: String?) {
    val runtime = current
    // A null theme means the variables changed for all themes, and a change for another theme
    // stays silent; last is not updated, since only variables changed.
    if (forTheme == null || forTheme == runtime.currentThemeName) {
      listeners.forEach { it(arrayOf(StyleDependency.VARIABLES), runtime, RuntimeChangeSource.USER) }
    }
  }

  override fun registerExtraThemes(themes: Array<String>) {
    extraThemes += themes
  }

  override fun prepareTransition(type: ThemeTransitionPreset, targetTheme: String) {
    // Ends any earlier transition first, so at most one snapshot covers the window.
    cancelTransition()
    // Recorded before the early return, so animateTransition still switches the theme when no
    // picture could be taken.
    pendingTransition = type to targetTheme
    val decor = NitroModules.applicationContext?.currentActivity?.window?.decorView as? ViewGroup
    if (type == ThemeTransitionPreset.NONE || decor == null || decor.width == 0 || decor.height == 0) return
    // The picture is the decor's full size, drawn from its state before the theme changes.
    val picture = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
    decor.draw(Canvas(picture))
    snapshot = ImageView(decor.context).apply { setImageBitmap(picture) }
    // Added last, so it sits above the decor's other children and hides the theme switch beneath
    // it.
    decor.addView(snapshot, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
  }

  override fun cancelTransition() {
    pendingTransition = null
    snapshot?.let { (it.parent as? ViewGroup)?.removeView(it) }
    snapshot = null
  }

  override fun addRuntimeChangeListener(listener: (Array<StyleDependency>, UniwindRuntimeCurrent, RuntimeChangeSource) -> Unit) {
    // Only the first listener stores the baseline and registers the callbacks, so the callbacks
    // are registered once.
    if (listeners.isEmpty()) {
      last = current
      context.applicationContext.registerComponentCallbacks(configurationCallbacks)
    }
    listeners += listener
  }

  /** Forces light or dark for the app (UNSPECIFIED follows the system), switches to the prepared theme, then animates. */
  override fun animateTransition(appearance: AppearanceOverride, preAnimationCallback: (() -> Unit)?) {
    // Before API 31, the appearance argument has no effect.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      (context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager).setApplicationNightMode(
        when (appearance) {
          AppearanceOverride.LIGHT -> UiModeManager.MODE_NIGHT_NO
          AppearanceOverride.DARK -> UiModeManager.MODE_NIGHT_YES
          AppearanceOverride.UNSPECIFIED -> UiModeManager.MODE_NIGHT_AUTO
        },
      )
    }
    // Without a prepared transition there is no target, so no theme switch happens.
    val (type, target) = pendingTransition ?: (ThemeTransitionPreset.NONE to null)
    pendingTransition = null
    // Runs before setTheme, while the old picture still covers the window.
    preAnimationCallback?.invoke()
    target?.let { setTheme(it) }
    // With no snapshot, nothing is animated once the theme is switched.
    val view = snapshot ?: return
    snapshot = null
    val width = view.width.toFloat()
    val height = view.height.toFloat()
    // Each animation ends by removing the overlay from its parent.
    val done = Runnable { (view.parent as? ViewGroup)?.removeView(view) }
    when (type) {
      // The slides move the picture one full width off screen.
      ThemeTransitionPreset.SLIDERIGHTTOLEFT -> view.animate().translationX(-width).withEndAction(done)
      ThemeTransitionPreset.SLIDELEFTTORIGHT -> view.animate().translationX(width).withEndAction(done)
      ThemeTransitionPreset.CIRCLETOPRIGHT, ThemeTransitionPreset.CIRCLETOPLEFT, ThemeTransitionPreset.CIRCLEBOTTOMRIGHT,
      ThemeTransitionPreset.CIRCLEBOTTOMLEFT, ThemeTransitionPreset.CIRCLECENTER -> {
        // For CIRCLEBOTTOMRIGHT on a 1080 by 2340 view, x is 1080 and y is 2340, and the reveal
        // radius goes from hypot, about 2577.2, down to 0.
        val x = when (type) {
          ThemeTransitionPreset.CIRCLETOPLEFT, ThemeTransitionPreset.CIRCLEBOTTOMLEFT -> 0f
          ThemeTransitionPreset.CIRCLECENTER -> width / 2
          else -> width
        }
        val y = when (type) {
          ThemeTransitionPreset.CIRCLETOPRIGHT, ThemeTransitionPreset.CIRCLETOPLEFT -> 0f
          ThemeTransitionPreset.CIRCLECENTER -> height / 2
          else -> height
        }
        // The new theme grows out of the corner (or centre) as the old picture is cut away around it.
        ViewAnimationUtils.createCircularReveal(view, x.toInt(), y.toInt(), hypot(width, height), 0f).apply {
          addListener(object : android.animation.AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: android.animation.Animator) = done.run()
          })
          start()
        }
        // Yields null, so the chained setDuration(300) and start below are skipped; the reveal was
        // already started with its default duration.
        null
      }
      else -> view.animate().alpha(0f).withEndAction(done)
    }?.setDuration(300)?.start()
  }

  /** Tells the listeners which runtime values differ from the last ones they were told of. */
  private fun notifyChange(source: RuntimeChangeSource, also: List<StyleDependency> = emptyList()) {
    // The previous snapshot is null only before any listener was added, and then this call only
    // records the current one.
    val runtime = current
    val previous = last
    last = runtime
    if (previous == null) return
    // A rotation, for example, yields DIMENSIONS and ORIENTATION, plus INSETS if the bars moved;
    // the entries of also are appended after the compared ones.
    val changed = buildList {
      if (runtime.colorScheme != previous.colorScheme) add(StyleDependency.COLORSCHEME)
      if (runtime.currentThemeName != previous.currentThemeName) add(StyleDependency.THEME)
      if (runtime.screen != previous.screen) add(StyleDependency.DIMENSIONS)
      if (runtime.orientation != previous.orientation) add(StyleDependency.ORIENTATION)
      if (runtime.insets != previous.insets) add(StyleDependency.INSETS)
      if (runtime.fontScale != previous.fontScale) add(StyleDependency.FONTSCALE)
      if (runtime.rtl != previous.rtl) add(StyleDependency.RTL)
      addAll(also)
    }
    // Listeners are called only when at least one dependency is in the list.
    if (changed.isNotEmpty()) listeners.forEach { it(changed.toTypedArray(), runtime, source) }
  }
}
