package prilelin

import android.content.ComponentName
import androidx.glance.appwidget.GlanceAppWidget
import quavatec.widget.WidgetContentStore

class PrileLinUpdater(
    private val prileLinGlanceUpdateBoundary: CommentTarget,
) {
    /**
     * Updates the widgets with the given package name and widget name.
     *
     * @param packageName The package name of the widgets.
     * @param widgetName The widget name.
     * @param widget The widget to update.
     *
     * @return The number of widgets updated.
     */
    suspend fun updateWidgets(packageName: String, widgetName: String, widget: GlanceAppWidget): Int {
        // The widget name alone is the key, so two packages using the same widget name share one
        // stored entry.
        // Keep the content for this widget name
        WidgetContentStore.put(widgetName, widget)

        // Construct the exact class name for the widget, which is the package name of the application plus the widget name
        val widgetReceiverClassName = "$packageName.widget.QuavatecWidget_${widgetName}Receiver"
        // For example, package "com.example" and name "Clock" give
        // "com.example.widget.QuavatecWidget_ClockReceiver".
        val componentName = ComponentName(
            packageName,
            widgetReceiverClassName
        )

        // Content was stored above, so it is kept even when this finds no placed widget.
        val appWidgetIds = prileLinGlanceUpdateBoundary.getWidgetIds(componentName)
        for (appWidgetId in appWidgetIds) {
            val glanceId = prileLinGlanceUpdateBoundary.getGlanceId(appWidgetId)
            prileLinGlanceUpdateBoundary.incrementUpdateCounter(glanceId)
            prileLinGlanceUpdateBoundary.updateWidget(widget, glanceId)
        }
        // Counts the ids found for the receiver, zero when none are placed.
        return appWidgetIds.size
    }
}
