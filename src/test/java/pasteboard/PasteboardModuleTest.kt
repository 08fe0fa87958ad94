/*
 * Calls the pasteboard module through a module registry built from the generated package list,
 * naming the module and function and passing an argument list. setHtmlAsync must resolve to true
 * and leave a primary clip whose first item holds the HTML and the plain text. A short argument
 * list or an unknown function must be rejected.
 */
package pasteboard

import android.content.ClipboardManager
import android.content.Context
import expo.modules.ExpoModulesPackageList
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.ModuleRegistry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PasteboardModuleTest {
  private val context = RuntimeEnvironment.getApplication()
  private val registry = ModuleRegistry(AppContext(context), ExpoModulesPackageList.getModulesList())

  @Test
  fun setHtmlAsyncPutsHtmlClipWithPlainText() {
    val result = registry.call("ExpoPasteboard", "setHtmlAsync", listOf("<b>hi</b>", "hi"))
    assertEquals(true, result.value)
    val clip = (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
    assertEquals("<b>hi</b>", clip.getItemAt(0).htmlText)
    assertEquals("hi", clip.getItemAt(0).text.toString())
  }

  @Test
  fun missingArgumentAndUnknownFunctionAreRejected() {
    // Passing one argument where two are needed yields the code ERR_INVALID_ARGS_NUMBER.
    assertEquals("ERR_INVALID_ARGS_NUMBER", registry.call("ExpoPasteboard", "setHtmlAsync", listOf("<b>hi</b>")).code)
    assertTrue(registry.call("ExpoPasteboard", "nope", emptyList()).rejected)
  }
}
