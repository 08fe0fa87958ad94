package expo.modules.agentbackground

import android.content.Context
import eg.r_2
import eg.s_2
import hg.c_2
import hg.d_2
import hg.e_2
import qg.A_2
import qg.b_2
import qg.y_2
import qg.z_2

class AgentBackgroundModule : c_2() {

  /**
   * Uses the first context, then the second. If neither exists, error throws
   * IllegalStateException.
   */
  private fun contextOf(): Context =
    appContext.B()?.applicationContext
      ?: appContext.a()?.applicationContext
      ?: error("ExpoAgentBackground requires a valid Android context")

  override fun definition(): e_2 {
    val sectionName = javaClass.toString() + ".ModuleDefinition"
    // This is paired with the call in finally, so the section closes even when building the
    // definition throws.
    W5.a_2.c("[ExpoModulesCore] $sectionName")
    try {
      val builder = d_2(this)
      builder.u("ExpoAgentBackground")

      // Return type descriptor for functions returning Any, cached per class.
      val returnTypes = A_2.a
      var anyReturnType = returnTypes.a()[Any::class.java] as y_2?
      if (anyReturnType == null) {
        anyReturnType = y_2(z_2.a(Any::class.java) ?: z_2.b(Any::class.java, null))
        returnTypes.a()[Any::class.java] = anyReturnType
      }

      builder.s()["isActive"] = r_2("isActive", arrayOf<b_2>(), anyReturnType) { _: Array<Any?> ->
        AgentBackgroundService.isActive()
      }

      builder.n()["acquire"] = s_2("acquire", arrayOf<b_2>()) { _: Array<Any?> ->
        AgentBackgroundService.acquire(contextOf())
        // acquire throws on failure or timeout. On success this reports the promoted flag, which
        // onDestroy may already have reset.
        AgentBackgroundService.isActive()
      }

      builder.n()["release"] = s_2("release", arrayOf<b_2>()) { _: Array<Any?> ->
        AgentBackgroundService.release(contextOf())
      }

      return builder.w()
    } finally {
      W5.a_2.f()
    }
  }
}
