// The overlay's part of the example host: React Native's headless task runner is not here, so each task that the
// app's headless task services hand to the JS side is printed after the call, by its name and arguments.
package example

import com.facebook.react.HeadlessJsTaskService

object OverlayHost : HostExtension {
  private val tasks = mutableListOf<String>()

  init {
    HeadlessJsTaskService.jsTaskListener = { name, args -> synchronized(tasks) { tasks += "task $name ${toJson(args)}" } }
  }

  override fun afterCall() = synchronized(tasks) {
    tasks.forEach(::println)
    tasks.clear()
  }
}
