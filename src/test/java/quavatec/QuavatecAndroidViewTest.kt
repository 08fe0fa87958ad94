/*
 * Renders payload JSON through the AndroidQuavatecView manager into a real activity and reads back
 * the text views and backgrounds it builds. The view sits in a 300×200 frame so it can lay out.
 * Each setPayload is followed by until, which pumps the main looper until the expected tree
 * appears. One test follows successive payloads, and the other covers prop forms: text by
 * reference, maxLines, underline and a shared background style.
 */
package quavatec

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.text.Spanned
import android.text.style.UnderlineSpan
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.facebook.react.uimanager.ThemedReactContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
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

  /**
   * Lists a view and all its descendants depth first, parent before children, so texts come back
   * in tree order.
   */
  private fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())
  private fun texts(v: View) = views(v).filterIsInstance<TextView>().map { it.text.toString() }

  /** Runs the main looper until [done] holds (the render composes off the main thread). */
  private fun until(done: () -> Boolean) {
    // After the 20 s deadline, until gives up without failing, and the next assertion reports the
    // problem.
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
    // "from e" comes from the {"$r":0} child, which points at entry 0 of the "e" list.
    assertEquals(listOf("Hello", "from e"), texts(view))

    manager.setPayload(view, """{"v":1,"variants":{"small":{"t":0,"c":"first variant"}}}""")
    until { texts(view) == listOf("first variant") }
    assertEquals(1, view.childCount)

    // A payload that can't be decoded leaves the child as it is.
    manager.setPayload(view, """{"collapsed":{"t":0,"c":"no version"}}""")
    // A rejected payload changes nothing, so there is no state to wait on. A fixed sleep and one
    // drain give any stray render time to land.
    Thread.sleep(500)
    shadowOf(Looper.getMainLooper()).idle()
    assertEquals(listOf("first variant"), texts(view))

    manager.setPayload(view, """{"v":1}""")
    // A payload with only the version renders nothing, so the child is removed.
    until { view.childCount == 0 }
    assertEquals(0, view.childCount)
  }

  @Test
  fun textsTakePropsByReferenceLinesAndDecorationAndSharedStylesTakeShortKeys() {
    manager.setViewId(view, "v1")
    manager.setPayload(view, """{"v":1,"collapsed":{"t":1,"c":[{"t":0,"p":{"text":{"${'$'}r":0}}},
      {"t":0,"c":"One line","p":{"nol":1,"textDecorationLine":"underline"}},{"t":3,"p":{"style":0,"width":20,"height":20}}]},
      "e":["By reference"],"s":[{"bg":"#00FF00"}]}""")
    until { view.childCount == 1 }
    val texts = views(view).filterIsInstance<TextView>()
    assertEquals(listOf("By reference", "One line"), texts.map { it.text.toString() })
    // The short key nol with value 1 becomes maxLines 1.
    assertEquals(1, texts[1].maxLines)
    assertEquals(1, (texts[1].text as Spanned).getSpans(0, 8, UnderlineSpan::class.java).size)
    // The element's style index 0 picks the shared style whose bg is "#00FF00", which must show as
    // a green ColorDrawable.
    assertTrue(views(view).any { (it.background as? ColorDrawable)?.color == Color.GREEN })
  }
}
