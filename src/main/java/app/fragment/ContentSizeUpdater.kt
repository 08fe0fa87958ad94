package app.fragment

import com.facebook.react.bridge.WritableNativeMap
import com.facebook.react.uimanager.StateWrapper
import com.facebook.react.uimanager.PixelUtil.pxToDp

/**
 * Tracks the frame size and content offset of a view and pushes changed values to its [StateWrapper].
 */
class ContentSizeUpdater(private val reportFrame: Boolean = true) {

  private var frameWidth: Float = 0f
  private var frameHeight: Float = 0f
  private var contentOffsetX: Float = 0f
  private var contentOffsetY: Float = 0f
  var stateWrapper: StateWrapper? = null

  fun updateContentMetrics(
    contentWidth: Int? = null,
    contentHeight: Int? = null,
    contentOffsetX: Int? = null,
    contentOffsetY: Int? = null,
  ) {
    // An omitted argument keeps the last stored value. Supplied values are converted from px to dp
    // before they are compared.
    val pw = contentWidth?.let { it.pxToDp() } ?: frameWidth
    val ph = contentHeight?.let { it.pxToDp() } ?: frameHeight
    val ox = contentOffsetX?.let { it.pxToDp() } ?: this.contentOffsetX
    val oy = contentOffsetY?.let { it.pxToDp() } ?: this.contentOffsetY

    // Changes below 0.1 in every value are ignored.
    if (
      kotlin.math.abs(frameWidth - pw) < 0.1f &&
      kotlin.math.abs(frameHeight - ph) < 0.1f &&
      kotlin.math.abs(this.contentOffsetX - ox) < 0.1f &&
      kotlin.math.abs(this.contentOffsetY - oy) < 0.1f
    ) {
      return
    }
    // Changes are measured against the last stored values, so slow drift is still pushed once its
    // total reaches 0.1.
    frameWidth = pw
    frameHeight = ph
    this.contentOffsetX = ox
    this.contentOffsetY = oy

    val stateMap = WritableNativeMap()
    // With reportFrame false, only the offsets are sent. Frame values are still stored and still
    // count toward the threshold check.
    if (reportFrame) {
      stateMap.putDouble("frameWidth", pw.toDouble())
      stateMap.putDouble("frameHeight", ph.toDouble())
    }
    stateMap.putDouble("contentOffsetX", ox.toDouble())
    stateMap.putDouble("contentOffsetY", oy.toDouble())
    // Values are stored even without a stateWrapper. A later equal update is then skipped and
    // never reaches a wrapper attached afterwards.
    stateWrapper?.updateState(stateMap)
  }

  companion object {
  }
}
