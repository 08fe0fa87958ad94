/*
 * Bridges JavaScript to AgentBackgroundService. acquire blocks until the service is promoted or
 * throws, then returns the promoted flag. release stops the service, and isActive reads the flag.
 */
package expo.modules.agentbackground

import android.content.Context
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

class AgentBackgroundModule : Module() {

  /**
   * Falls back to the activity's application context, and throws when neither is available.
   */
  private fun contextOf(): Context =
    appContext.reactContext?.applicationContext
      ?: appContext.currentActivity?.applicationContext
      ?: error("ExpoAgentBackground requires a valid Android context")

  override fun definition() = ModuleDefinition {
    Name("ExpoAgentBackground")

    Function("isActive") {
      AgentBackgroundService.isActive()
    }

    AsyncFunction("acquire") {
      AgentBackgroundService.acquire(contextOf())
      AgentBackgroundService.isActive()
    }

    AsyncFunction("release") {
      AgentBackgroundService.release(contextOf())
    }
  }
}
