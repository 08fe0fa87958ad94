/*
 * Exposes QuavatecAndroidView to React Native as AndroidQuavatecView, forwarding the payload and
 * viewId props to the view.
 */
package quavatec

import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.annotations.ReactProp

class QuavatecRNManager : SimpleViewManager<QuavatecAndroidView>() {
    override fun getName(): String = NAME

    @ReactProp(name = "payload")
    fun setPayload(view: QuavatecAndroidView, payload: String?) {
        // A null prop is ignored, so the view keeps its previous value.
        payload?.let(view::setPayload)
    }

    @ReactProp(name = "viewId")
    fun setViewId(view: QuavatecAndroidView, viewId: String?) {
        viewId?.let(view::setViewId)
    }

    override fun createViewInstance(context: ThemedReactContext): QuavatecAndroidView =
        QuavatecAndroidView(context)

    companion object {
        const val NAME = "AndroidQuavatecView"
    }
}
