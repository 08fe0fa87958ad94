// The React Native host's part for the app's RN views: creates a view through the app's own ReactPackage by the
// manager's name, shows it in an activity's window (300x200 dp), and sets its props as RN does, through the
// manager's @ReactProp setters: 'AndroidQuavatecView.setPayload(json)', 'AndroidQuavatecView.setViewId("id")'.
package example

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewManager
import com.facebook.react.uimanager.annotations.ReactProp
import expo.modules.kotlin.ModuleRegistry
import kotlinx.coroutines.Job
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import quavatec.QuavatecPackage

object WidgetHost : HostExtension {
  private val views = mutableMapOf<String, Pair<ViewManager<*>, View>>()

  override fun call(module: String, function: String, args: List<Any?>, idle: () -> Unit): ModuleRegistry.Result? {
    val (manager, view) = views[module] ?: run {
      val manager = QuavatecPackage().createViewManagers(RuntimeEnvironment.getApplication())
        .firstOrNull { it.getName() == module } ?: return null
      val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
      val view = manager.createView(ThemedReactContext(activity))
      val density = activity.resources.displayMetrics.density
      activity.setContentView(FrameLayout(activity).apply {
        addView(view, FrameLayout.LayoutParams((300 * density).toInt(), (200 * density).toInt()))
      })
      (manager to view).also { views[module] = it }
    }
    val prop = function.removePrefix("set").replaceFirstChar { it.lowercase() }
    val setter = manager.javaClass.methods.firstOrNull { it.getAnnotation(ReactProp::class.java)?.name == prop }
      ?: return ModuleRegistry.Result(null, "ERR_PROP", "$module has no prop $prop")
    val value = args.firstOrNull().let { if (it is Map<*, *> || it is List<*>) toJson(it) else it }
    setter.invoke(manager, view, value)
    waitForRender(view, idle)
    return ModuleRegistry.Result(describe(view))
  }

  /** Runs the main looper until the view's render job (which composes off the main thread) has finished. */
  private fun waitForRender(view: View, idle: () -> Unit) {
    val field = view.javaClass.declaredFields.firstOrNull { it.type == Job::class.java }?.apply { isAccessible = true }
    val deadline = System.currentTimeMillis() + 20_000
    do {
      idle()
      Thread.sleep(20)
      val job = field?.get(view) as Job?
    } while ((job != null && !job.isCompleted) && System.currentTimeMillis() < deadline)
    idle()
  }

  /** The view's children and the texts they show. */
  private fun describe(view: View): Map<String, Any?> {
    val texts = mutableListOf<String>()
    fun walk(v: View) {
      if (v is TextView && v.visibility == View.VISIBLE && v.text.isNotEmpty()) texts += v.text.toString()
      if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
    }
    walk(view)
    return mapOf("children" to (view as ViewGroup).childCount, "texts" to texts)
  }
}
