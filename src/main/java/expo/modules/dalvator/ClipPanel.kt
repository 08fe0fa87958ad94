package expo.modules.dalvator

import android.content.ClipboardManager
import android.content.Context
import android.graphics.PixelFormat
import android.os.Build
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.view.WindowManager

/**
 * Reads the clipboard for the clip action. From Android 10 on only the app whose window has input focus may read it,
 * so show() puts a tiny focusable overlay window on screen and the clip is read once that window gains focus.
 */
class ClipPanel(
  private val context: Context,
  private val windowManager: WindowManager,
  private val handler: Handler,
  private val listener: ClipPanelListener
) {
  interface ClipPanelListener {
    /** The first web link on the clipboard, or "" when it holds none. */
    fun onUrlFound(text: String)

    fun onTimeout()
  }

  private var probeWindow: View? = null
  private val timeout = Runnable {
    hide()
    listener.onTimeout()
  }

  fun show() {
    if (probeWindow != null) return
    val probe = object : View(context) {
      override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        if (hasWindowFocus && probeWindow === this) {
          val link = readLink()
          hide()
          listener.onUrlFound(link)
        }
      }
    }
    val type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
    } else {
      @Suppress("DEPRECATION")
      WindowManager.LayoutParams.TYPE_PHONE
    }
    // Focusable (no FLAG_NOT_FOCUSABLE), but touches outside its one pixel go to what lies beneath.
    val params = WindowManager.LayoutParams(1, 1, type, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT)
    params.gravity = Gravity.TOP or Gravity.START
    try {
      windowManager.addView(probe, params)
    } catch (_: Exception) {
      listener.onTimeout()
      return
    }
    probeWindow = probe
    handler.postDelayed(timeout, 2_000L)
  }

  fun hide() {
    handler.removeCallbacks(timeout)
    val probe = probeWindow ?: return
    probeWindow = null
    try {
      windowManager.removeView(probe)
    } catch (_: Exception) {
    }
  }

  private fun readLink(): String {
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    val clip = clipboard.primaryClip?.takeIf { it.itemCount > 0 } ?: return ""
    val text = clip.getItemAt(0).coerceToText(context)?.toString().orEmpty()
    return Regex("""https?://\S+""").find(text)?.value.orEmpty()
  }
}
