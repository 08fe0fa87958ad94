package expo.modules.dalvator

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast

/** Shows the overlay's short status messages, one at a time: a new one replaces the one showing. */
object StatusNotifier {
  private val mainHandler by lazy { Handler(Looper.getMainLooper()) }
  private var current: Toast? = null

  fun show(context: Context, message: String) {
    current?.cancel()
    current = Toast.makeText(context.applicationContext, message, Toast.LENGTH_SHORT).apply { show() }
  }

  fun dismiss() {
    current?.cancel()
    current = null
  }

  /** Called from JS when a clip task ends; toasts need the main thread. */
  fun showDalvaTorClipToast(context: Context, message: String) {
    mainHandler.post { show(context, message) }
  }
}
