package expo.modules.dalvator

import android.content.Context
import android.os.Handler
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import app.dalvator.ThemeColors

/**
 * Hosts the quick-note editor in its own overlay window above the keyboard, as NoteWindow does for the comment panel,
 * with the editor's two popups (tag suggestions and the box list) in the same frame, which the editor places them in.
 */
class RecordPanel(
  context: Context,
  windowManager: WindowManager,
  inputMethodManager: InputMethodManager,
  handler: Handler,
  style: ThemeColors,
  private val editor: DalvaTorEditor,
  private val listener: RecordPanelListener
) : NoteWindow.Panel {
  interface RecordPanelListener {
    /** A recording keeps the editor open when the keyboard goes away. */
    fun isRecording(): Boolean

    fun onShowingChanged()
  }

  private val window = NoteWindow(context, windowManager, inputMethodManager, handler, style, this,
    object : NoteWindow.PanelCallbacks {
      override fun onShowingChanged() = listener.onShowingChanged()

      override fun isKeepOpen() = listener.isRecording()
    })

  fun isShowing() = window.isShowing

  fun show() = window.show()

  /** Closes the editor as the user does; its text stays for the next show. */
  fun hide() = window.dismiss()

  /** Takes the window off the screen for good (the service ends). */
  fun dismiss() = window.detachPanel()

  fun release() = window.hideKeyboard()

  fun relayout() = window.updateWindowLayout()

  fun refreshLayout() = window.focusEditor()

  override fun getEditText(): EditText? = editor.inputField

  override fun getContainer(): LinearLayout? = editor.rootLayout

  override fun buildContainer(): LinearLayout = editor.createRootLayout()

  override fun setRootView(rootView: FrameLayout?) {
    editor.hideSuggestions()
    listOfNotNull(editor.suggestionPanel, editor.boxPickerView).forEach { popup ->
      (popup.parent as? ViewGroup)?.removeView(popup)
      rootView?.addView(popup, FrameLayout.LayoutParams(
        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.START))
    }
    editor.setAnchorView(rootView)
  }
}
