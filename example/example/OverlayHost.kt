// The overlay's part of the example host. React Native's headless task runner is not here, so each task that the
// app's headless task services hand to the JS side is printed after the call, by its name and arguments. With
// --screenshots DIR it also draws the screen as a user sees it, each overlay window at its place, into DIR/screen.png.
package example

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.WindowManager
import com.facebook.react.HeadlessJsTaskService
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWindowManagerImpl
import java.io.File

object OverlayHost : HostExtension {
  private val tasks = mutableListOf<String>()
  private var screenshots: File? = null

  init {
    HeadlessJsTaskService.jsTaskListener = { name, args -> synchronized(tasks) { tasks += "task $name ${toJson(args)}" } }
  }

  override fun option(args: List<String>, i: Int): Int {
    args.indexOf("--screenshots").takeIf { it in 0 until args.size - 1 }?.let { screenshots = File(args[it + 1]) }
    return 0
  }

  override fun afterCall() {
    synchronized(tasks) {
      tasks.forEach(::println)
      tasks.clear()
    }
    val dir = screenshots ?: return
    val app = RuntimeEnvironment.getApplication()
    val metrics = app.resources.displayMetrics
    val screen = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(screen).apply { drawColor(Color.rgb(221, 221, 221)) }
    Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(WindowManager::class.java)).views.forEach { view ->
      val params = view.layoutParams as WindowManager.LayoutParams
      canvas.save()
      canvas.translate(params.x.toFloat(), params.y.toFloat())
      view.draw(canvas)
      canvas.restore()
    }
    dir.mkdirs()
    File(dir, "screen.png").outputStream().use { screen.compress(Bitmap.CompressFormat.PNG, 100, it) }
  }
}
