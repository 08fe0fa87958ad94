// Stand-in for the Expo modules runtime (expo-modules-core): the AppContext that the runtime hands to each module.
package expo.modules.kotlin

import android.app.Activity
import android.content.Context
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

class AppContext(
  val reactContext: Context?,
  var currentActivity: Activity? = null
) {
  /** Runs work on Android's main thread. */
  val mainQueue: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

  /** Runs the modules' async functions, as the runtime's own modules queue does. */
  val modulesQueue: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

  /** Receives each event a module sends: (module name, event name, body). */
  var eventListener: ((String, String, Map<String, Any?>?) -> Unit)? = null
}
