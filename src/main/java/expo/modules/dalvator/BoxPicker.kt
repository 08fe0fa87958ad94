/*
 * Views are created lazily and cached in fields. getRowView builds the chip once, build adds the
 * popup container, and refresh or update re-render both from the current BoxSnapshot. render
 * updates the chip's dot and label and, once the list exists, rebuilds every row from scratch. A
 * tap on the chip toggles the container, and a tap on a row records the selection, closes the
 * popup and reports to the listener. clear drops the view references so the next getRowView or
 * build makes fresh views, while the snapshot is kept.
 */
package expo.modules.dalvator

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import app.dalvator.BoxSelection
import app.dalvator.BoxSnapshot
import app.dalvator.DalvaTorBoxItem
import app.dalvator.ThemeColors

/**
 * The quick-note editor's box chooser: a chip in the toolbar shows the selected box, and a tap on it opens the list of
 * boxes (indented by depth) in a popup container that the editor places next to the chip.
 */
class BoxPicker(private val context: Context, private val style: ThemeColors, private val listener: Listener) {
  /**
   * select calls onBoxSelected and then onFocusRequested; toggle calls onLayoutChanged after each
   * open or close of the popup.
   */
  interface Listener {
    fun onFocusRequested()

    fun onBoxSelected(boxId: String)

    fun onLayoutChanged()
  }

  /**
   * This is the default snapshot until update supplies one; clear() leaves it alone, so rebuilt
   * views show the same selection.
   */
  private var snapshot = BoxSnapshot()
  private var chip: LinearLayout? = null
  private var chipDot: View? = null
  private var chipLabel: TextView? = null
  /**
   * This is the row holder inside the popup's ScrollView. Only createContainer sets it, so render
   * skips the rows until build has run.
   */
  private var list: LinearLayout? = null

  /** The popup list; GONE while closed. */
  var container: FrameLayout? = null
    private set

  /**
   * The chip is created on the first call and the same view is returned afterwards; creating it
   * also fills chipDot and chipLabel.
   */
  fun getRowView(): View = chip ?: createChip().also { chip = it }

  /**
   * Null until getRowView or build has created the chip.
   */
  fun getAnchor(): View? = chip

  /**
   * The chip comes first, then the container (created only once), then refresh, so both show the
   * snapshot and the popup starts closed.
   */
  fun build() {
    getRowView()
    if (container == null) container = createContainer()
    refresh()
  }

  /** Closes the list and shows the current boxes. */
  fun refresh() {
    container?.visibility = View.GONE
    render()
  }

  /**
   * Only the references are dropped; the views are not removed from whatever parent they were
   * added to.
   */
  fun clear() {
    chip = null
    chipDot = null
    chipLabel = null
    list = null
    container = null
  }

  /**
   * Stores the new snapshot and re-renders it without touching the popup's visibility, unlike
   * refresh.
   */
  fun update(next: BoxSnapshot) {
    snapshot = next
    render()
  }

  private fun toggle() {
    // Does nothing before build has created the container.
    val popup = container ?: return
    popup.visibility = if (popup.visibility == View.VISIBLE) View.GONE else View.VISIBLE
    listener.onLayoutChanged()
  }

  /**
   * The listener gets selectedBoxId from the snapshot that withSelectedBox returned, not boxId
   * itself. Focus is requested only after the selection is reported.
   */
  private fun select(boxId: String) {
    snapshot = BoxSelection.withSelectedBox(snapshot, boxId)
    refresh()
    listener.onBoxSelected(snapshot.selectedBoxId)
    listener.onFocusRequested()
  }

  /**
   * The box from selectedBox is shown on the chip. Each row is compared with it by id, so the row
   * whose id matches is highlighted. Rows are recreated at 40dp tall on every call.
   */
  private fun render() {
    val selected = BoxSelection.selectedBox(snapshot)
    chipDot?.background = createDot(selected)
    chipLabel?.text = selected.name
    val rows = list ?: return
    rows.removeAllViews()
    for (box in snapshot.boxes) {
      rows.addView(createRow(box, box.id == selected.id), LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, style.dpToPx(40)))
    }
  }

  private fun createDot(box: DalvaTorBoxItem) = style.createRoundedDrawable(box.color, 4)

  private fun createLabel(text: String?, color: Int, bold: Boolean) = TextView(context).apply {
    this.text = text
    setTextColor(color)
    textSize = 14f
    if (bold) typeface = Typeface.DEFAULT_BOLD
    maxLines = 1
    ellipsize = TextUtils.TruncateAt.END
    includeFontPadding = false
  }

  private fun createChip(): LinearLayout {
    val dot = View(context)
    // The label is capped at 72dp wide and ellipsized at the end, so long box names don't widen
    // the toolbar chip.
    val label = createLabel(null, style.getLabelColor(false), false).apply { maxWidth = style.dpToPx(72) }
    chipDot = dot
    chipLabel = label
    return LinearLayout(context).apply {
      orientation = LinearLayout.HORIZONTAL
      gravity = Gravity.CENTER_VERTICAL
      minimumHeight = style.dpToPx(44)
      setPadding(style.dpToPx(4), 0, style.dpToPx(4), 0)
      isClickable = true
      contentDescription = "选择盒子"
      setOnClickListener { toggle() }
      addView(dot, LinearLayout.LayoutParams(style.dpToPx(8), style.dpToPx(8)).apply { marginEnd = style.dpToPx(6) })
      addView(label)
    }
  }

  /**
   * The rows sit in a ScrollView, so a long box list scrolls inside the popup. In the layout
   * params, -1 and -2 mean MATCH_PARENT and WRAP_CONTENT. The popup starts GONE.
   */
  private fun createContainer(): FrameLayout {
    val rows = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
    list = rows
    val scroll = ScrollView(context).apply { addView(rows, FrameLayout.LayoutParams(-1, -2)) }
    return FrameLayout(context).apply {
      visibility = View.GONE
      elevation = style.dpToPx(14).toFloat()
      background = style.createRoundedStrokeDrawable(style.cardHex, style.surfaceHex, 16)
      setPadding(style.dpToPx(6), style.dpToPx(6), style.dpToPx(6), style.dpToPx(6))
      addView(scroll, FrameLayout.LayoutParams(-1, -2))
    }
  }

  private fun createRow(box: DalvaTorBoxItem, selected: Boolean) = LinearLayout(context).apply {
    orientation = LinearLayout.HORIZONTAL
    gravity = Gravity.CENTER_VERTICAL
    // The start padding grows by 14dp per depth level. For example, depth 0 gives 12dp and depth 2
    // gives 12 + 28 = 40dp.
    setPadding(style.dpToPx(12 + 14 * box.depth), 0, style.dpToPx(12), 0)
    if (selected) background = style.createRoundedDrawable(style.secondarySurfaceHex, 10)
    isClickable = true
    contentDescription = box.name
    setOnClickListener { select(box.id) }
    addView(View(context).apply { background = createDot(box) },
      LinearLayout.LayoutParams(style.dpToPx(8), style.dpToPx(8)).apply { marginEnd = style.dpToPx(8) })
    // A zero width with weight 1 lets the label fill the space after the dot and ellipsize there.
    // Only the selected row's label is bold.
    addView(createLabel(box.name, style.getLabelColor(selected), selected), LinearLayout.LayoutParams(0, -2, 1f))
  }
}
