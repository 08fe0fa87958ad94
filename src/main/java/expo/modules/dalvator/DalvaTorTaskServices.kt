package expo.modules.dalvator

import android.content.Intent
import com.facebook.react.HeadlessJsTaskService
import com.facebook.react.bridge.Arguments
import com.facebook.react.jstasks.HeadlessJsTaskConfig

// The headless JS tasks that take over what the overlay queued: each service hands its start intent's extras (the
// outbox file, or the voice note) to its JS task, which saves it and removes the file.
private fun taskConfig(taskKey: String, intent: Intent?): HeadlessJsTaskConfig? =
  intent?.extras?.let { HeadlessJsTaskConfig(taskKey, Arguments.fromBundle(it), 60_000L, true) }

class DalvaTorSaveTaskService : HeadlessJsTaskService() {
  override fun getTaskConfig(intent: Intent?) = taskConfig("DalvaTorSaveTask", intent)
}

class DalvaTorCommentTaskService : HeadlessJsTaskService() {
  override fun getTaskConfig(intent: Intent?) = taskConfig("DalvaTorCommentTask", intent)
}

class DalvaTorClipTaskService : HeadlessJsTaskService() {
  override fun getTaskConfig(intent: Intent?) = taskConfig("DalvaTorClipTask", intent)
}

class DalvaTorVoiceTaskService : HeadlessJsTaskService() {
  override fun getTaskConfig(intent: Intent?) = taskConfig("DalvaTorVoiceTask", intent)
}
