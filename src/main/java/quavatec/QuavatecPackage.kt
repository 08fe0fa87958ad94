package quavatec

import android.content.Context
import com.facebook.react.ReactPackage
import com.facebook.react.uimanager.ViewManager

/**
 * The app's React Native package: its view managers.
 */
class QuavatecPackage : ReactPackage {
    override fun createViewManagers(reactContext: Context): List<ViewManager<*>> = listOf(QuavatecRNManager())
}
