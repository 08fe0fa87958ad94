// The example host: does the part of Android and of the JS-side runtimes that can't run here, and no more. Under
// Robolectric it takes calls from its command line ('Module.function(jsonArgs...)'), sends each to the app's own
// registered module by name, runs the services that the app starts as Android would, and prints what comes back.
package example

import android.app.Application
import android.app.Service
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.view.View
import expo.modules.ExpoModulesPackageList
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.ModuleRegistry
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowSettings
import java.io.File
import java.time.Duration
import kotlin.system.exitProcess

/** How long after the last call the host waits for work that the app has scheduled (its timeouts and timers). */
private const val SETTLE_MILLIS = 10_000L

private const val USAGE = """usage: ./start [--grant] [--screenshots DIR] 'Module.function(jsonArg, ...)' ...
  --grant           grant what a user grants in the system's settings: the app's runtime permissions and the overlay
  --screenshots DIR write a PNG of each window that the app has put on screen"""

/**
 * Another host's part that a part of the app needs: another runtime's objects that calls reach (Nitro hybrid
 * objects, React Native views), a host option, or what runs after each call. Each part adds its own in [extensions].
 */
interface HostExtension {
  /** Takes the host option at args[i], returning how many arguments it used (0: not this extension's option). */
  fun option(args: List<String>, i: Int): Int = 0

  /** Calls module.function when this extension serves [module]; null when it doesn't. */
  fun call(module: String, function: String, args: List<Any?>, idle: () -> Unit): ModuleRegistry.Result? = null

  /** Runs after each call, when the host idles; may print what the app handed to the host meanwhile. */
  fun afterCall() {}
}

val extensions: List<HostExtension> = listOf(
  OverlayHost, // part: overlay
  GeoHost, // part: geo
  WidgetHost, // part: widget
  ModulesHost, // part: modules
  OcrHost, // part: ocr
)

fun main(args: Array<String>) {
  if (args.isEmpty() || args[0] == "--help") {
    println(USAGE)
    exitProcess(if (args.isEmpty()) 2 else 0)
  }
  System.setProperty("host.args", JSONArray(args.toList()).toString())
  val result = JUnitCore().run(HostRun::class.java)
  result.failures.forEach { System.err.println(it.trace) }
  exitProcess(if (result.wasSuccessful()) 0 else 1)
}

@RunWith(org.robolectric.RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HostRun {
  private val app: Application get() = RuntimeEnvironment.getApplication()
  private val services = linkedMapOf<String, ServiceController<out Service>>()
  private var startId = 0
  private val started = System.nanoTime() to SystemClock.uptimeMillis()

  @Test
  fun run() {
    val args = JSONArray(System.getProperty("host.args") ?: "[]").let { a -> List(a.length()) { a.getString(it) } }
    var screenshots: File? = null
    val calls = mutableListOf<String>()
    var i = 0
    while (i < args.size) {
      when (args[i]) {
        "--grant" -> grant()
        "--screenshots" -> screenshots = File(args[++i])
        else -> {
          val used = extensions.sumOf { it.option(args, i) }
          if (used > 0) i += used - 1 else calls += args[i]
        }
      }
      i++
    }
    val registry = ModuleRegistry(AppContext(app), ExpoModulesPackageList.getModulesList())
    val listening = mutableSetOf<String>()
    for (call in calls) {
      val match = Regex("""^\s*(\w+)\.(\w+)\((.*)\)\s*$""", RegexOption.DOT_MATCHES_ALL).matchEntire(call)
      if (match == null) {
        println("$call -> not a call: write Module.function(args)")
        continue
      }
      val (module, function, argText) = match.destructured
      // A JS app subscribes to a module's events when it starts using the module.
      registry.get(module)?.definition?.events?.forEach { event ->
        if (listening.add("$module.$event")) registry.startObserving(module, event)
      }
      val jsArgs = fromJson(JSONArray("[$argText]")) as List<*>
      val result = extensions.firstNotNullOfOrNull { it.call(module, function, jsArgs) { idle() } }
        ?: registry.call(module, function, jsArgs) { idle() }
      println(if (result.rejected) "rejected ${result.code}: ${result.message}" else toJson(result.value))
      idle()
      report(registry)
    }
    // Like a JS runtime with timers set, the host lives on while the app has main-thread work due soon.
    val looper = shadowOf(Looper.getMainLooper())
    val end = SystemClock.uptimeMillis() + SETTLE_MILLIS
    while (looper.nextScheduledTaskTime.toMillis() in 1..end) {
      Thread.sleep((looper.nextScheduledTaskTime.toMillis() - now()).coerceAtLeast(0))
      idle()
      report(registry)
    }
    screenshots?.let { writeScreenshots(it) }
    registry.destroy()
  }

  private fun report(registry: ModuleRegistry) {
    extensions.forEach { it.afterCall() }
    synchronized(registry.events) {
      registry.events.forEach { println("event ${it.module}.${it.name} ${toJson(it.body)}") }
      registry.events.clear()
    }
  }

  /** Android's uptime as a device's would be now: it moves on with the time that passes while the host runs. */
  private fun now() = started.second + (System.nanoTime() - started.first) / 1_000_000

  /** Runs what is due on the main thread, with Android's clock moved on to [now] (tasks due meanwhile in order). */
  private fun runDue() =
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((now() - SystemClock.uptimeMillis()).coerceAtLeast(0)))

  private fun grant() {
    val info = app.packageManager.getPackageInfo(app.packageName, android.content.pm.PackageManager.GET_PERMISSIONS)
    shadowOf(app).grantPermissions(*(info.requestedPermissions ?: emptyArray()))
    ShadowSettings.setCanDrawOverlays(true)
  }

  /** Runs what is due on the main thread, and the services that the app has started or stopped meanwhile. */
  private fun idle() {
    runDue()
    val shadowApp = shadowOf(app)
    while (true) {
      val intent: Intent = shadowApp.nextStartedService ?: break
      val name = intent.component?.className ?: continue
      val controller = services.getOrPut(name) {
        @Suppress("UNCHECKED_CAST")
        Robolectric.buildService(Class.forName(name) as Class<out Service>, intent).create()
      }
      controller.withIntent(intent).startCommand(0, ++startId)
      runDue()
    }
    while (true) {
      val intent: Intent = shadowApp.nextStoppedService ?: break
      services.remove(intent.component?.className)?.destroy()
    }
    services.entries.removeAll { (_, controller) ->
      shadowOf(controller.get()).isStoppedBySelf.also { if (it) controller.destroy() }
    }
    runDue()
  }

  private fun writeScreenshots(dir: File) {
    dir.mkdirs()
    val global = Class.forName("android.view.WindowManagerGlobal")
    val instance = global.getMethod("getInstance").invoke(null)
    val views = global.getDeclaredField("mViews").apply { isAccessible = true }.get(instance) as List<*>
    views.filterIsInstance<View>().forEachIndexed { index, view ->
      if (view.width <= 0 || view.height <= 0) return@forEachIndexed
      val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
      view.draw(Canvas(bitmap))
      val file = File(dir, "window-$index.png")
      file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
      println("screenshot ${file.path} (${view.width}x${view.height})")
    }
  }
}

fun fromJson(value: Any?): Any? = when (value) {
  JSONObject.NULL, null -> null
  is JSONArray -> List(value.length()) { fromJson(value.get(it)) }
  is JSONObject -> value.keys().asSequence().associateWith { fromJson(value.get(it)) }
  else -> value
}

fun toJson(value: Any?): String = when (value) {
  null -> "null"
  is Map<*, *> -> JSONObject(value.entries.associate { (k, v) -> k.toString() to toJsonValue(v) }).toString()
  is List<*> -> JSONArray(value.map { toJsonValue(it) }).toString()
  is String -> JSONObject.quote(value)
  else -> value.toString()
}

private fun toJsonValue(value: Any?): Any? = when (value) {
  null -> JSONObject.NULL
  is Map<*, *> -> JSONObject(value.entries.associate { (k, v) -> k.toString() to toJsonValue(v) })
  is List<*> -> JSONArray(value.map { toJsonValue(it) })
  else -> value
}
