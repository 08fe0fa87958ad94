package app.notes.widget

import android.appwidget.AppWidgetManager
import android.content.Context
import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetReceiver
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import quavatec.widget.QuavatecGlanceWidget
import quavatec.widget.QuavatecWidgetUpdateWorker
import quavatec.widget.WidgetContentStore
import server.NoteController

/**
 * The receiver of the home-screen widget QuavatecWidget_<widgetId>: shows the widget handed to
 * PrileLinUpdater for this id, else the stored payload; on an update it fetches the payload anew
 * when a server is set for the widget.
 */
open class QuavatecWidgetReceiver(private val widgetId: String) : GlanceAppWidgetReceiver() {
    override val glanceAppWidget: GlanceAppWidget
        get() = WidgetContentStore.get(widgetId) ?: QuavatecGlanceWidget(widgetId)

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        val serverUrl = NoteController.getServerUrl(context, widgetId) ?: return
        WorkManager.getInstance(context).enqueue(
            OneTimeWorkRequestBuilder<QuavatecWidgetUpdateWorker>()
                .setInputData(workDataOf("widget_id" to widgetId, "server_url" to serverUrl))
                .build()
        )
    }
}

class QuavatecWidget_notesReceiver : QuavatecWidgetReceiver("notes")
