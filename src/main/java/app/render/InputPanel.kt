/*
 * Turns a node's loosely typed props into Glance styling. resolveModifier picks the shared style
 * by index, expands its short keys and lets the node's own props override it. compositeStyle then
 * parses the merged map into layout, decoration and text parts, and resolveModifier folds those
 * into a modifier chain. color, gradient and gradientStops parse colour strings and gradient maps.
 * For a gradient, resolveModifier reads the render size from LocalRenderContext and draws a
 * bitmap.
 */
package app.render

import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.glance.GlanceModifier
import androidx.glance.ImageProvider
import androidx.glance.LocalContext
import androidx.glance.Visibility
import androidx.glance.appwidget.cornerRadius
import androidx.glance.background
import androidx.glance.layout.ContentScale
import androidx.glance.layout.fillMaxHeight
import androidx.glance.layout.fillMaxWidth
import androidx.glance.layout.height
import androidx.glance.layout.padding
import androidx.glance.layout.width
import androidx.glance.semantics.contentDescription
import androidx.glance.semantics.semantics
import androidx.glance.text.FontWeight
import androidx.glance.visibility
import app.chart.GradientRenderer
import app.style.ShortPropertyNames
import ui.style.ClipPanel
import ui.style.Color2
import ui.style.DecorationStyle
import ui.style.EdgeInsets
import ui.style.Extent
import ui.style.Image
import ui.style.LayoutSize
import ui.style.LayoutStyle
import ui.style.Point
import ui.style.Shape
import ui.style.TextAlign
import ui.style.TextDecoration
import ui.style.TextStyle

/**
 * Resolves an element's props (with the shared style its "style" index names) into a Glance
 * modifier and the composite style.
 */
object InputPanel {
    @JvmStatic
    @Composable
    fun resolveModifier(props: Map<String, Any?>?, sharedStyles: List<Any?>?): ResolvedStyle {
        // A shared style is used only when "style" holds a number indexing an entry of
        // sharedStyles that is a map. For example, style 2 with three shared styles picks the
        // third. An index out of range, or a non-map entry, gives no shared style.
        val shared = (props?.get("style") as? Number)?.let { sharedStyles?.getOrNull(it.toInt()) as? Map<*, *> }
        // Map addition lets the node's own props win over the shared style on equal keys. Only
        // shared-style keys go through expand, so the node's own props must already use full
        // names.
        val all = (shared.orEmpty().mapKeys { ShortPropertyNames.INSTANCE.expand(it.key.toString()) }) + props.orEmpty()
        val style = compositeStyle(all)
        var modifier: GlanceModifier = GlanceModifier
        val layout = style.layout
        // Fixed and Fill set the width; Auto and a missing width add no width modifier.
        when (val w = layout.width) {
            is LayoutSize.Fixed -> modifier = modifier.width(w.value)
            LayoutSize.Fill -> modifier = modifier.fillMaxWidth()
            else -> {}
        }
        // The height follows the same rule as the width.
        when (val h = layout.height) {
            is LayoutSize.Fixed -> modifier = modifier.height(h.value)
            LayoutSize.Fill -> modifier = modifier.fillMaxHeight()
            else -> {}
        }
        // Only a Solid colour becomes a plain colour background here.
        val decoration = style.decoration
        (decoration.backgroundColor as? Color2.Solid)?.let { modifier = modifier.background(it.value) }
        // decoration.backgroundImage is non-null only when the merged backgroundImage was a map
        // with a known type, so the cast below holds. The colours and stops are read again from
        // that raw map, because the parsed Image carries only geometry.
        decoration.backgroundImage?.let { image ->
            val (colors, stops) = gradientStops(all["backgroundImage"] as Map<*, *>)
            val state = RenderContextLocals.getLocalRenderContext().current
            // The bitmap is drawn for the size held in the render context and is then stretched to
            // the element's bounds with FillBounds.
            val bitmap = GradientRenderer.renderGradient(
                LocalContext.current, image, layout, state.size, android.graphics.Color.TRANSPARENT, colors, stops,
            )
            modifier = modifier.background(ImageProvider(bitmap), ContentScale.FillBounds)
        }
        decoration.cornerRadius?.let { modifier = modifier.cornerRadius(it) }
        // Padding comes from a single "padding" number, so all four sides are equal; for example,
        // padding 8 gives 8dp on each side.
        layout.padding?.let { modifier = modifier.padding(it.leading, it.top, it.trailing, it.bottom) }
        layout.visibility?.let { modifier = modifier.visibility(it) }
        return ResolvedStyle(modifier, style)
    }

    /** Adds what the element's label gives: its content description. */
    @JvmStatic
    @Composable
    fun applyModifiers(
        modifier: GlanceModifier,
        props: Map<String, Any?>?,
        label: String?,
        colors: Map<String, Any?>?,
        type: Int,
        hash: Int,
    ): GlanceModifier = if (label == null) modifier else modifier.semantics { contentDescription = label }

    /**
     * Values of the wrong type are dropped. A width that is neither a number nor "fill" or "auto"
     * gives null. An unknown visibility gives null, so no visibility modifier is added.
     */
    fun compositeStyle(props: Map<String, Any?>): ClipPanel {
        fun dp(key: String) = (props[key] as? Number)?.toFloat()?.dp
        fun size(key: String) = when (val v = props[key]) {
            is Number -> LayoutSize.Fixed(v.toFloat().dp)
            "fill" -> LayoutSize.Fill
            "auto" -> LayoutSize.Auto
            else -> null
        }
        val padding = dp("padding")?.let { EdgeInsets(it, it, it, it) }
        // Layout holds only width, height, padding and visibility; other layout keys in props are
        // not read.
        val layout = LayoutStyle(
            width = size("width"), height = size("height"), padding = padding,
            visibility = when (props["visibility"]) { "gone" -> Visibility.Gone; "invisible" -> Visibility.Invisible; "visible" -> Visibility.Visible; else -> null },
        )
        val decoration = DecorationStyle(
            backgroundColor = color(props["backgroundColor"]),
            backgroundImage = (props["backgroundImage"] as? Map<*, *>)?.let(::gradient),
            cornerRadius = dp("cornerRadius"),
        )
        // Font size falls back to the default text style's size, alignment to START and decoration
        // to NONE, while colour, weight and family stay null. For example, fontSize 16 gives
        // 16.sp.
        val text = TextStyle(
            color = color(props["color"]),
            fontSize = (props["fontSize"] as? Number)?.toFloat()?.sp ?: TextStyle.DEFAULT.fontSize,
            fontWeight = when (props["fontWeight"]) { "bold" -> FontWeight.Bold; "medium" -> FontWeight.Medium; "normal" -> FontWeight.Normal; else -> null },
            fontFamily = props["fontFamily"] as? String,
            alignment = when (props["textAlign"]) { "center" -> TextAlign.CENTER; "end" -> TextAlign.END; else -> TextAlign.START },
            lineLimit = (props["numberOfLines"] as? Number)?.toInt(),
            decoration = when (props["textDecorationLine"]) {
                "underline" -> TextDecoration.UNDERLINE
                "line-through" -> TextDecoration.LINE_THROUGH
                "underline line-through" -> TextDecoration.UNDERLINE_LINE_THROUGH
                else -> TextDecoration.NONE
            },
        )
        return ClipPanel(layout, decoration, text = text)
    }

    /** "#RRGGBB" or "#AARRGGBB". */
    fun color(value: Any?): Color2? =
        (value as? String)?.let { Color2.Solid(androidx.compose.ui.graphics.Color(android.graphics.Color.parseColor(it))) }

    /** {"type": "linear" | "radial" | "conic", "start"/"end"/"center": [x, y], "shape", "extent", "angle", "colors", "stops"} */
    fun gradient(map: Map<*, *>): Image? {
        // A point is built from the first two numbers of a list, so [0.2, 0.8] gives Point(0.2f,
        // 0.8f); a missing key takes the default.
        fun point(key: String, default: Point) = (map[key] as? List<*>)?.let { Point((it[0] as Number).toFloat(), (it[1] as Number).toFloat()) } ?: default
        val center = point("center", Point(0.5f, 0.5f))
        // An unknown or missing type gives null. For radial gradients, only "circle" selects a
        // circle, and an extent name is upper-cased with '-' turned into '_', so "closest-side"
        // becomes CLOSEST_SIDE. Conic gradients default to angle 0.
        return when (map["type"]) {
            "linear" -> Image.Linear(point("start", Point(0f, 0f)), point("end", Point(1f, 1f)))
            "radial" -> Image.Radial(
                center,
                if (map["shape"] == "circle") Shape.CIRCLE else Shape.ELLIPSE,
                (map["extent"] as? String)?.let { Extent.valueOf(it.uppercase().replace('-', '_')) } ?: Extent.FARTHEST_CORNER,
            )
            "conic" -> Image.Conic(center, (map["angle"] as? Number)?.toFloat() ?: 0f)
            else -> null
        }
    }

    /**
     * Without "stops", the colours are spread evenly from 0 to 1: three colours give 0, 0.5 and 1,
     * and a single colour sits at 0.
     */
    fun gradientStops(map: Map<*, *>): Pair<IntArray, FloatArray> {
        // Each entry must be a string that Color.parseColor accepts; a "colors" list is required.
        val colors = (map["colors"] as List<*>).map { android.graphics.Color.parseColor(it as String) }
        val stops = (map["stops"] as? List<*>)?.map { (it as Number).toFloat() }
            ?: colors.indices.map { if (colors.size > 1) it / (colors.size - 1f) else 0f }
        return colors.toIntArray() to stops.toFloatArray()
    }
}
