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
    val newWidth = contentWidth?.pxToDp() ?: frameWidth
    val newHeight = contentHeight?.pxToDp() ?: frameHeight
    val newOffsetX = contentOffsetX?.pxToDp() ?: this.contentOffsetX
    val newOffsetY = contentOffsetY?.pxToDp() ?: this.contentOffsetY

    // Changes below 0.1 in every value are ignored.
    if (
      kotlin.math.abs(frameWidth - newWidth) < 0.1f &&
      kotlin.math.abs(frameHeight - newHeight) < 0.1f &&
      kotlin.math.abs(this.contentOffsetX - newOffsetX) < 0.1f &&
      kotlin.math.abs(this.contentOffsetY - newOffsetY) < 0.1f
    ) {
      return
    }
    // Changes are measured against the last stored values, so slow drift is still pushed once its
    // total reaches 0.1.
    frameWidth = newWidth
    frameHeight = newHeight
    this.contentOffsetX = newOffsetX
    this.contentOffsetY = newOffsetY

    val stateMap = WritableNativeMap()
    // With reportFrame false, only the offsets are sent. Frame values are still stored and still
    // count toward the threshold check.
    if (reportFrame) {
      stateMap.putDouble("frameWidth", newWidth.toDouble())
      stateMap.putDouble("frameHeight", newHeight.toDouble())
    }
    stateMap.putDouble("contentOffsetX", newOffsetX.toDouble())
    stateMap.putDouble("contentOffsetY", newOffsetY.toDouble())
    // Values are stored even without a stateWrapper. A later equal update is then skipped and
    // never reaches a wrapper attached afterwards.
    stateWrapper?.updateState(stateMap)
  }
}
