/*
 * Supplies light and dark colors and builds GradientDrawable backgrounds from them, choosing every
 * value from isDarkMode at the moment of each call. Int getters parse a fixed hex pair with
 * Color.parseColor, while the Hex getters return the raw strings so callers can pass them into
 * createRoundedDrawable or createRoundedStrokeDrawable, which parse them in turn. Sizes given in
 * dp go through dpToPx, which scales by the display density of the held context. Nothing is
 * cached, so a context whose configuration changes yields the other mode's values on the next
 * call.
 */
package app.dalvator

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue

import androidx.core.content.ContextCompat

class ThemeColors(private val context: Context) {
    /**
     * Each getter below picks one of two fixed values per call, so reading it again after a
     * night-mode change returns the other value.
     */
    val surfaceColor: Int
        get() = Color.parseColor(
            if (isDarkMode) {
                "#1E1E20"
            } else {
                "#FFFFFF"
            },
        )

    val accentColor: Int
        get() = Color.parseColor(
            if (isDarkMode) {
                "#2DD4BF"
            } else {
                "#0F766E"
            },
        )

    val shadowColor: Int
        get() = Color.parseColor(
            if (isDarkMode) {
                "#26FFFFFF"
            } else {
                "#0D000000"
            },
        )

    val strongTextColor: Int
        get() = Color.parseColor(
            if (isDarkMode) {
                "#F4F4F5"
            } else {
                "#27272A"
            },
        )

    val primaryTextColor: Int
        get() = Color.parseColor(
            if (isDarkMode) {
                "#D4D4D8"
            } else {
                "#44403C"
            },
        )

    val secondaryTextColor: Int
        get() = Color.parseColor(
            if (isDarkMode) {
                "#6B6B70"
            } else {
                "#A1A1AA"
            },
        )

    val foregroundColor: Int
        get() = Color.parseColor(
            if (isDarkMode) {
                "#F4F4F5"
            } else {
                "#1F2937"
            },
        )

    val placeholderColor: Int
        get() = Color.parseColor(
            if (isDarkMode) {
                "#8E8E93"
            } else {
                "#8F8F99"
            },
        )

    /**
     * Returns the same pair as tertiaryTextColor, just as accentColor and primaryAccentColor share
     * one pair.
     */
    val hintTextColor: Int
        get() = Color.parseColor(
            if (isDarkMode) {
                "#A1A1AA"
            } else {
                "#52525B"
            },
        )

    val tertiaryTextColor: Int
        get() = Color.parseColor(
            if (isDarkMode) {
                "#A1A1AA"
            } else {
                "#52525B"
            },
        )

    val primaryAccentColor: Int
        get() = Color.parseColor(
            if (isDarkMode) {
                "#2DD4BF"
            } else {
                "#0F766E"
            },
        )

    val dividerColor: Int
        get() = Color.parseColor(
            if (isDarkMode) {
                "#5A5A5E"
            } else {
                "#CCB8B3"
            },
        )

    val successTextColor: Int
        get() = Color.parseColor(
            if (isDarkMode) {
                "#6EE7B7"
            } else {
                "#065F46"
            },
        )

    /**
     * The Hex getters hand back strings rather than parsed Ints; they are parsed only when passed
     * to a drawable builder, where a malformed string makes Color.parseColor throw
     * IllegalArgumentException.
     */
    val surfaceHex: String
        get() = if (isDarkMode) {
            "#3A3A3D"
        } else {
            "#ECECEF"
        }

    val cardHex: String
        get() = if (isDarkMode) {
            "#2A2A2D"
        } else {
            "#F6F5F3"
        }

    val neutralHex: String
        get() = if (isDarkMode) {
            "#8E8E93"
        } else {
            "#A8A29E"
        }

    val cardSurfaceHex: String
        get() = if (isDarkMode) {
            "#2A2A2D"
        } else {
            "#FFFFFF"
        }

    val secondarySurfaceHex: String
        get() = if (isDarkMode) {
            "#3A3A3D"
        } else {
            "#F4F4F5"
        }

    val successBackgroundHex: String
        get() = if (isDarkMode) {
            "#13392C"
        } else {
            "#D1FAE5"
        }

    /**
     * Masks uiMode with UI_MODE_NIGHT_MASK before comparing, because uiMode also carries type
     * bits; only UI_MODE_NIGHT_YES counts as dark, so NO and UNDEFINED both give the light values.
     */
    val isDarkMode: Boolean
        get() = context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES

    /**
     * Truncates toward zero rather than rounding: 5 dp at density 2.75 is 13.75 and becomes 13 px,
     * and 0 dp gives 0.
     */
    fun dpToPx(dp: Int): Int = (dp * context.resources.displayMetrics.density).toInt()

    /**
     * Builds a rectangle whose corner radius is half of 5 dp, so at density 2 the radius is 10 px
     * and the corner 5 px; the muted flag picks one of two fills within each mode.
     */
    fun createPillDrawable(muted: Boolean): GradientDrawable {
        val radius = dpToPx(5).toFloat()
        return GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = radius / 2f
            setColor(Color.parseColor(getMutedColorHex(muted)))
        }
    }

    private fun getMutedColorHex(muted: Boolean): String = if (isDarkMode) {
        if (muted) "#AEAEB2" else "#98989D"
    } else {
        if (muted) "#8E8E93" else "#AEAEB2"
    }

    /**
     * The radius argument is in dp and the stroke is always 1 dp; both color strings must be
     * parseable by Color.parseColor.
     */
    fun createRoundedStrokeDrawable(fillColor: String, strokeColor: String, radius: Int): GradientDrawable =
        GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = dpToPx(radius).toFloat()
            setColor(Color.parseColor(fillColor))
            setStroke(dpToPx(1), Color.parseColor(strokeColor))
        }

    fun createRoundedDrawable(fillColor: String, radius: Int): GradientDrawable =
        GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadius = dpToPx(radius).toFloat()
            setColor(Color.parseColor(fillColor))
        }

    /**
     * A plain rectangle with a transparent fill and no corners or stroke.
     */
    fun createTransparentDrawable(): GradientDrawable =
        GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            setColor(Color.TRANSPARENT)
        }

    /**
     * The fill is the same in both modes; the oval's size comes from the bounds of the view it is
     * set on.
     */
    fun createDotDrawable(): GradientDrawable =
        GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(Color.parseColor("#E11D48"))
        }

    /**
     * cornerRadii takes x,y pairs for top-left, top-right, bottom-right and bottom-left.
     * connectRight is checked first, so when it is true all four corners are rounded whatever
     * connectLeft is; connectLeft alone squares the left pair, and neither flag squares the right
     * pair. At density 3 the radius is 54 px.
     */
    fun createCornerDrawable(connectLeft: Boolean, connectRight: Boolean): GradientDrawable {
        val radius = dpToPx(18).toFloat()
        val radii = when {
            connectRight -> floatArrayOf(radius, radius, radius, radius, radius, radius, radius, radius)
            connectLeft -> floatArrayOf(
                0f,
                0f,
                radius,
                radius,
                radius,
                radius,
                0f,
                0f,
            )

            else -> floatArrayOf(
                radius,
                radius,
                0f,
                0f,
                0f,
                0f,
                radius,
                radius,
            )
        }
        // Fill and 1 dp stroke follow the current mode, like the getters.
        return GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadii = radii
            setColor(Color.parseColor(if (isDarkMode) "#F52C2C2E" else "#FAFFFFFF"))
            setStroke(dpToPx(1), Color.parseColor(if (isDarkMode) "#26FFFFFF" else "#18D4D4D8"))
        }
    }

    /**
     * Four outcomes: the active flag picks one of two colors within each mode.
     */
    fun getIconColor(active: Boolean): Int = Color.parseColor(
        if (isDarkMode) {
            if (active) "#FAFAFA" else "#A1A1AA"
        } else {
            if (active) "#3F3F46" else "#71717A"
        },
    )

    /**
     * Same four-way choice as getIconColor, keyed on selected instead.
     */
    fun getLabelColor(selected: Boolean): Int = Color.parseColor(
        if (isDarkMode) {
            if (selected) "#FAFAFA" else "#D4D4D8"
        } else {
            if (selected) "#18181B" else "#52525B"
        },
    )

    fun getBorderlessRipple(): Drawable? {
        val typedValue = TypedValue()
        val theme = context.theme
        // Passing true resolves references, so resourceId names the drawable itself; a theme
        // without the attribute gives false and the method returns null.
        val resolved = theme.resolveAttribute(
            android.R.attr.selectableItemBackgroundBorderless,
            typedValue,
            true,
        )
        if (!resolved) return null
        // newDrawable plus mutate gives each caller its own state, so tinting one ripple leaves
        // other users of the constant state unchanged. A null from getDrawable yields null.
        return ContextCompat.getDrawable(context, typedValue.resourceId)?.constantState?.newDrawable()?.mutate()
    }

}
