/*
 * Renders a QuavatecNode tree as Glance composables. render dispatches on the node's kind: it
 * recurses over arrays, resolves refs through the current render context's shared elements, and
 * hands elements to renderElement. renderElement sends lazy lists and grids to their own
 * composables before anything else. For the other types it builds a modifier and a composite style
 * from the element's props, the context's shared styles and its colors, then emits text, a layout
 * container or a decoded image according to the type code.
 */
package app.chart

import android.graphics.BitmapFactory
import android.util.Base64
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.graphics.Color
import androidx.glance.GlanceModifier
import androidx.glance.Image
import androidx.glance.ImageProvider
import androidx.glance.LocalContext
import androidx.glance.layout.Box
import androidx.glance.layout.Column
import androidx.glance.layout.Row
import androidx.glance.text.Text
import androidx.glance.unit.ColorProvider
import app.lazy.LazyColumnKt
import app.lazy.LazyVerticalGridKt
import app.render.InputPanel
import app.render.RenderContextLocals
import quavatec.models.QuavatecElement
import quavatec.models.QuavatecNode
import quavatec.models.resolveProp
import ui.style.Color2
import ui.style.TextAlign
import ui.style.TextDecoration
import androidx.glance.text.TextAlign as GlanceTextAlign
import androidx.glance.text.TextDecoration as GlanceTextDecoration
import androidx.glance.text.TextStyle as GlanceTextStyle

/**
 * Turns a node into Glance components: text, a list of nodes in turn, a reference into the
 * payload's "e" list, or an element by its type code ("t").
 */
object ChartRenderer {
    /**
     * Compared with element.type; a code outside 0 to 6 reaches the else branch and renders only
     * the element's content.
     */
    const val TEXT = 0
    const val COLUMN = 1
    const val ROW = 2
    const val BOX = 3
    const val IMAGE = 4
    const val LAZY_COLUMN = 5
    const val LAZY_GRID = 6

    @JvmStatic
    @Composable
    fun render(node: QuavatecNode?) {
        when (node) {
            // A null node renders nothing, and so does a Ref whose index is out of range or whose
            // context has no shared elements, because getOrNull and the safe call both yield null.
            null -> {}
            is QuavatecNode.Text -> Text(node.text)
            is QuavatecNode.Array -> node.items.forEach { render(it) }
            is QuavatecNode.Ref -> render(RenderContextLocals.getLocalRenderContext().current.sharedElements?.getOrNull(node.ref))
            is QuavatecNode.Element -> renderElement(node.element)
        }
    }

    @Composable
    private fun renderElement(element: QuavatecElement) {
        val state = RenderContextLocals.getLocalRenderContext().current
        when (element.type) {
            // Lazy containers return before the modifier and style are resolved, so the props
            // handling below never applies to them.
            LAZY_COLUMN -> return LazyColumnKt.LazyColumn(element, null, currentComposer, 0, 2)
            LAZY_GRID -> return LazyVerticalGridKt.LazyVerticalGrid(element, null, currentComposer, 0, 2)
        }
        val resolved = InputPanel.resolveModifier(element.props, state.sharedStyles)
        val modifier = InputPanel.applyModifiers(
            resolved.modifier, element.props, element.label, state.colors, element.type, element.hashCode(),
        )
        // resolveModifier must supply a compositeStyle; a null here throws NullPointerException.
        val style = resolved.compositeStyle!!
        // Yields text only when the resolved prop is a Text node; any other node kind gives null.
        fun prop(name: String) = (element.resolveProp(name, state.sharedStyles, state.sharedElements) as? QuavatecNode.Text)?.text
        when (element.type) {
            TEXT -> {
                // The element's own Text content wins over its "text" prop, and with neither an
                // empty string is shown.
                val text = (element.content as? QuavatecNode.Text)?.text ?: prop("text") ?: ""
                val family = style.text.fontFamily
                if (family != null) {
                    // Glance has no custom fonts: text in a font family is drawn as a bitmap.
                    val context = LocalContext.current
                    // The third argument is true whenever any fontWeight is set, whatever its
                    // value.
                    val typeface = TextRenderer.loadTypeface(context, family, style.text.fontWeight != null)
                    // When the typeface can't be loaded, control falls through to the plain Glance
                    // Text below, which has no font family.
                    if (typeface != null) {
                        val bitmap = TextRenderer.renderText(context, text, style.text, typeface, 0)
                        Image(ImageProvider(bitmap), text, modifier)
                        return
                    }
                }
                // A null lineLimit becomes Int.MAX_VALUE, so the line count is not limited.
                Text(text, modifier, glanceTextStyle(style.text), style.text.lineLimit ?: Int.MAX_VALUE)
            }
            COLUMN -> Column(modifier) { render(element.content) }
            ROW -> Row(modifier) { render(element.content) }
            BOX -> Box(modifier) { render(element.content) }
            IMAGE -> {
                // A missing prop, or bytes that BitmapFactory can't decode, gives an empty Box
                // that carries the same modifier.
                val bytes = prop("base64")?.let { Base64.decode(it, Base64.DEFAULT) }
                val bitmap = bytes?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }
                if (bitmap != null) Image(ImageProvider(bitmap), element.label, modifier) else Box(modifier) {}
            }
            else -> render(element.content)
        }
    }

    /**
     * Only a Solid color carries over; any other Color2 is drawn black.
     */
    private fun glanceTextStyle(style: ui.style.TextStyle) = GlanceTextStyle(
        color = ColorProvider((style.color as? Color2.Solid)?.value ?: Color.Black),
        fontSize = style.fontSize,
        fontWeight = style.fontWeight,
        textAlign = when (style.alignment) {
            TextAlign.START -> GlanceTextAlign.Start
            TextAlign.CENTER -> GlanceTextAlign.Center
            TextAlign.END -> GlanceTextAlign.End
        },
        textDecoration = when (style.decoration) {
            TextDecoration.NONE -> null
            TextDecoration.UNDERLINE -> GlanceTextDecoration.Underline
            TextDecoration.LINE_THROUGH -> GlanceTextDecoration.LineThrough
            // Both decorations are joined with the + operator.
            TextDecoration.UNDERLINE_LINE_THROUGH -> GlanceTextDecoration.Underline + GlanceTextDecoration.LineThrough
        },
    )
}
