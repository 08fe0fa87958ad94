/*
 * Renders a serialized payload inside a FrameLayout by decoding it, composing it into RemoteViews
 * with Glance, and inflating or reapplying those views as its child. setPayload, setViewId,
 * attachment and size changes all go through updateView, which runs only once a payload, a viewId,
 * an attached scope and a size above 1dp all exist. Decoding and composing run on
 * Dispatchers.Default in a job that each new request cancels, so only the latest request reaches
 * the screen. renderedPayload, widthDp and heightDp record the last successful render, so an
 * identical request is skipped.
 */
package quavatec

import android.content.Context
import android.widget.FrameLayout
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.dp
import androidx.glance.appwidget.GlanceRemoteViews
import app.render.ClipPanel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import quavatec.serial.QuavatecSerializer

class QuavatecAndroidView(context: Context) : FrameLayout(context) {
    private var payload: String? = null
    private var viewId: String? = null
    private var scope: CoroutineScope? = null
    private var job: Job? = null
    /**
     * Payload and dp size of the last render that completed; payload holds the latest request,
     * which may not be shown yet.
     */
    private var renderedPayload: String? = null
    private var widthDp = 0f
    private var heightDp = 0f

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // SupervisorJob keeps one failed render from cancelling the scope; before attach the scope
        // was null, so earlier requests launched nothing and are retried here.
        scope = CoroutineScope(Dispatchers.Main + SupervisorJob())
        updateView()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        job?.cancel()
        scope?.cancel()
        // With scope null, later updateView calls launch nothing until the view is attached again.
        scope = null
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // Re-renders only when the bounds really changed to a nonzero size.
        if (changed && r - l > 0 && b - t > 0) updateView()
    }

    fun setPayload(payload: String) {
        if (this.payload == payload) return
        this.payload = payload
        updateView()
    }

    fun setViewId(id: String) {
        if (viewId == id) return
        viewId = id
        updateView()
    }

    private fun updateView() {
        val currentPayload = payload ?: return
        val currentViewId = viewId ?: return
        // Converts pixels to dp, e.g. 300px at density 3.0 gives 100dp; a view not yet laid out
        // has width 0 and stops at the next check.
        val density = context.resources.displayMetrics.density
        val currentWidth = width / density
        val currentHeight = height / density
        if (currentWidth <= 1f || currentHeight <= 1f) return
        // Nothing to do when the same payload is already shown at this size
        if (
            childCount > 0 &&
            currentPayload == renderedPayload &&
            kotlin.math.abs(currentWidth - widthDp) < 1f &&
            kotlin.math.abs(currentHeight - heightDp) < 1f
        ) {
            return
        }

        // Cancelling the previous job keeps an older, slower render from overwriting a newer one.
        job?.cancel()
        job = scope?.launch {
            try {
                val decoded = withContext(Dispatchers.Default) {
                    try {
                        QuavatecSerializer.decode(currentPayload)
                    } catch (e: Exception) {
                        // A payload that fails to decode ends the job and leaves the current views
                        // as they are.
                        null
                    }
                } ?: return@launch
                // Prefer the collapsed variant, then expanded, then "content", then any variant
                val element = decoded.collapsed ?: decoded.expanded ?: decoded.variants?.get("content") ?: decoded.variants?.values?.firstOrNull()
                if (element == null) {
                    // With no variant to show, the view is cleared; renderedPayload is kept, but
                    // the empty child list makes the next skip check fail.
                    removeAllViews()
                    return@launch
                }

                val size = DpSize(currentWidth.dp, currentHeight.dp)
                val applicationContext = context.applicationContext
                val widget = GlanceRemoteViews()
                val sharedElements = decoded.sharedElements
                val sharedStyles = decoded.sharedStyles
                val panel = ClipPanel(
                    currentViewId,
                    sharedElements,
                    sharedStyles,
                    size,
                    null,
                )
                val composed = withContext(Dispatchers.Default) {
                    widget.compose(applicationContext, size) {
                        panel.render(element)
                    }
                }
                // Stops a job cancelled during composition before any view is touched; its
                // CancellationException is absorbed by the outer catch.
                ensureActive()
                val nextViews = composed.remoteViews
                val measuredWidth = width / density
                val measuredHeight = height / density
                // The view was resized while composing; a newer render will follow
                if (
                    kotlin.math.abs(measuredWidth - currentWidth) >= 1f ||
                    kotlin.math.abs(measuredHeight - currentHeight) >= 1f
                ) {
                    return@launch
                }

                withContext(Dispatchers.Main) {
                    try {
                        // Update the existing view tree in place when it shows the same payload
                        val updated = if (childCount > 0 && currentPayload == renderedPayload) {
                            try {
                                // Applies the new actions onto the existing tree; if that fails,
                                // the code falls back to a fresh inflation below.
                                nextViews.reapply(applicationContext, getChildAt(0))
                                true
                            } catch (e: Exception) {
                                false
                            }
                        } else {
                            false
                        }
                        if (!updated) {
                            // The new child is added last, then all older ones are removed, e.g.
                            // count 2 gives removeViews(0, 1), leaving only the new view.
                            val child = nextViews.apply(applicationContext, this@QuavatecAndroidView)
                            addView(child)
                            val count = childCount
                            if (count > 1) removeViews(0, count - 1)
                        }
                        // Measures and lays out with the current bounds so the new child is sized
                        // without waiting for another layout pass.
                        measure(
                            MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY),
                        )
                        layout(left, top, right, bottom)
                        // Recorded only after success, so a failed render never makes a later
                        // request look already done.
                        renderedPayload = currentPayload
                        widthDp = currentWidth
                        heightDp = currentHeight
                    } catch (e: Exception) {
                    }
                }
            } catch (e: Exception) {
            }
        }
    }
}
