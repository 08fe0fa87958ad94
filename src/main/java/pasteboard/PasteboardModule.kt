/*
 * Exposes an Expo native module whose async function puts an HTML clip, with a plain-text
 * fallback, onto the Android system clipboard.
 */
package pasteboard

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

class PasteboardModule : Module() {
  override fun definition() = ModuleDefinition {
    Name("ExpoPasteboard")

    // Fails with IllegalArgumentException when no React context is attached, before the clipboard
    // is touched.
    AsyncFunction("setHtmlAsync") { html: String, text: String ->
      val context: Context = appContext.reactContext
        ?: throw IllegalArgumentException("React context is unavailable")
      val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
      // The text argument is the plain form for apps that cannot read HTML.
      clipboard.setPrimaryClip(ClipData.newHtmlText("Notewell \u516c\u4f17\u53f7\u5185\u5bb9", text, html))
      true
    }
  }
}
