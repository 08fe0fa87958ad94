// Stand-in for the Expo modules runtime (expo-modules-core): the base class of every Expo module.
package expo.modules.kotlin.modules

import expo.modules.kotlin.AppContext

abstract class Module {
  /** Set by the runtime (here ModuleRegistry) before definition() is read. */
  lateinit var appContext: AppContext

  internal var registeredName: String = javaClass.simpleName

  fun sendEvent(name: String, body: Map<String, Any?>? = null) {
    appContext.eventListener?.invoke(registeredName, name, body)
  }

  abstract fun definition(): ModuleDefinitionData
}
