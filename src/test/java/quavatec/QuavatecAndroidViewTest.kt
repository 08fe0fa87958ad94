package quavatec

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.facebook.react.uimanager.ThemedReactContext
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class QuavatecAndroidViewTest {
  private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
  private val manager = QuavatecPackage().createViewManagers(activity).single { it.getName() == "AndroidQuavatecView" } as QuavatecRNManager
  private val view = manager.createView(ThemedReactContext(activity)).also {
    activity.setContentView(FrameLayout(activity).apply { addView(it, FrameLayout.LayoutParams(300, 200)) })
  }

  private fun texts(v: View): List<String> = when (v) {
    is TextView -> listOf(v.text.toString())
    is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
    else -> emptyList()
  }

  /** Runs the main looper until [done] holds (the render composes off the main thread). */
  private fun until(done: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 20_000
    while (!done() && System.currentTimeMillis() < deadline) {
      shadowOf(Looper.getMainLooper()).idle()
      Thread.sleep(10)
    }
  }

  @Test
  fun rendersThePayloadsElementAndFollowsNewPayloads() {
    manager.setViewId(view, "v1")
    // Short keys are expanded; "collapsed" wins over the variants.
    manager.setPayload(view, """{"v":1,"collapsed":{"t":1,"c":[{"t":0,"c":"Hello","p":{"fs":20}},{"${'$'}r":0}]},"e":[{"t":0,"c":"from e"}],"variants":{"content":{"t":0,"c":"not shown"}}}""")
    until { view.childCount == 1 }
    assertEquals(listOf("Hello", "from e"), texts(view))

    manager.setPayload(view, """{"v":1,"variants":{"small":{"t":0,"c":"first variant"}}}""")
    until { texts(view) == listOf("first variant") }
    assertEquals(1, view.childCount)

    // A payload that can't be decoded leaves the child as it is.
    manager.setPayload(view, """{"collapsed":{"t":0,"c":"no version"}}""")
    Thread.sleep(500)
    shadowOf(Looper.getMainLooper()).idle()
    assertEquals(listOf("first variant"), texts(view))

    manager.setPayload(view, """{"v":1}""")
    until { view.childCount == 0 }
    assertEquals(0, view.childCount)
  }
}
