package quavatec.widget

import androidx.glance.appwidget.GlanceAppWidget

/**
 * The GlanceAppWidget last handed in for each widget name; the widget's receiver shows it.
 */
object WidgetContentStore {
    private val widgets = mutableMapOf<String, GlanceAppWidget>()

    @Synchronized
    fun put(widgetName: String, widget: GlanceAppWidget) {
        widgets[widgetName] = widget
    }

    @Synchronized
    fun get(widgetName: String): GlanceAppWidget? = widgets[widgetName]
}
