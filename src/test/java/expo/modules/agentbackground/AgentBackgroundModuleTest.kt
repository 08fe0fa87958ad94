/*
 * Drives the ExpoAgentBackground module through the Expo module registry under Robolectric. It
 * checks that acquire promotes a foreground service until release, and that a refused promotion
 * makes acquire reject quickly and stops the service. Each registry call gets runServices as the
 * code to run while it waits. runServices plays Android's part: it builds, creates and starts each
 * service the module asked for, and it destroys the service when a stop is requested.
 * failPromotion is read inside that hook, so a test must set it before its first call.
 */
package expo.modules.agentbackground

import android.app.NotificationManager
import android.os.Looper
import expo.modules.ExpoModulesPackageList
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.ModuleRegistry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

@RunWith(RobolectricTestRunner::class)
class AgentBackgroundModuleTest {
  private val context = RuntimeEnvironment.getApplication()
  private val registry = ModuleRegistry(AppContext(context), ExpoModulesPackageList.getModulesList())
  private var service: ServiceController<AgentBackgroundService>? = null
  /**
   * When set, every service built afterwards throws this from startForeground; null lets promotion
   * succeed.
   */
  private var failPromotion: Exception? = null

  /** While a call waits: runs the services the app started (create, then onStartCommand) or stopped, as Android does. */
  private fun runServices() {
    shadowOf(Looper.getMainLooper()).idle()
    val app = shadowOf(context)
    while (true) {
      val intent = app.nextStartedService ?: break
      val controller = Robolectric.buildService(AgentBackgroundService::class.java, intent)
      failPromotion?.let { shadowOf(controller.get()).setThrowInStartForeground(it) }
      // Only the most recently started controller is kept, so the stop requests below all destroy
      // that one.
      service = controller.create().startCommand(0, 1)
    }
    // There is one destroy per queued stop request. While service is still null, the safe-call
    // skips it.
    while (app.nextStoppedService != null) service?.destroy()
  }

  private fun call(function: String) = registry.call("ExpoAgentBackground", function, emptyList()) { runServices() }

  @Test
  fun acquirePromotesTheServiceUntilRelease() {
    // Before any acquire, the module reports itself inactive.
    assertEquals(false, call("isActive").value)
    assertEquals(true, call("acquire").value)
    assertEquals(true, call("isActive").value)
    val shadow = shadowOf(service!!.get())
    assertEquals(20176, shadow.lastForegroundNotificationId)
    val channel = shadow.lastForegroundNotification.channelId
    assertNotNull(context.getSystemService(NotificationManager::class.java)!!.getNotificationChannel(channel))

    call("release")
    assertEquals(false, call("isActive").value)
  }

  @Test
  fun failedPromotionRejectsAcquireAtOnceAndStopsTheService() {
    failPromotion = SecurityException("foreground service not allowed")
    val started = System.currentTimeMillis()
    val result = call("acquire")
    // The rejection must come back well within five seconds rather than after a long wait.
    assertTrue(System.currentTimeMillis() - started < 5_000)
    assertTrue(result.message!!.endsWith("SecurityException: foreground service not allowed"))
    assertEquals(false, call("isActive").value)
    // The service stopped itself after the failed promotion, with no stop sent from outside.
    assertTrue(shadowOf(service!!.get()).isStoppedBySelf)
  }
}
