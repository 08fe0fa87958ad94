/*
 * Exercises the compat geolocation object, created by name from HybridObjectRegistry, against
 * Robolectric's shadow permissions and LocationManager. Permission dialogs are faked by activities
 * that implement PermissionAwareActivity and either answer the listener at once or hold it. Every
 * success value and error code goes into one list, so each test checks the order of callbacks as
 * well as their values. Error codes follow the web geolocation numbering, where 1 means permission
 * denied.
 */
package com.jalderix.nitro.nitrogeolocation

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.modules.core.PermissionAwareActivity
import com.facebook.react.modules.core.PermissionListener
import com.jalderix.nitro.NitroHybridObjects
import com.jalderix.nitro.core.HybridObjectRegistry
import com.jalderix.nitro.core.NitroModules
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NitroGeolocationCompatTest {
  private val app = RuntimeEnvironment.getApplication()
  private val context = ReactApplicationContext(app)
  private lateinit var compat: HybridNitroGeolocationCompatSpec
  private val results = mutableListOf<Any?>()
  private val options = CompatGeolocationOptions(null, null, true, null, 0.0, null)

  @Before
  fun setUp() {
    NitroModules.applicationContext = context
    NitroHybridObjects.register()
    // register fills the registry that createHybridObject looks up by name, so it runs first.
    compat = HybridObjectRegistry.createHybridObject("NitroGeolocationCompat") as HybridNitroGeolocationCompatSpec
  }

  /**
   * Simulates a GPS fix stamped with the current time, then idles the main looper so registered
   * listeners receive it.
   */
  private fun feed(latitude: Double) {
    shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
      this.latitude = latitude
      time = System.currentTimeMillis()
    })
    shadowOf(Looper.getMainLooper()).idle()
  }

  /** An activity whose user answers each request with [answer]. */
  private fun activity(answer: Int) = object : Activity(), PermissionAwareActivity {
    override fun requestPermissions(permissions: Array<String>, requestCode: Int, listener: PermissionListener?) {
      // Granting in the shadow makes later permission checks agree with the answer the listener is
      // given.
      if (answer == PackageManager.PERMISSION_GRANTED) shadowOf(app).grantPermissions(*permissions)
      listener!!.onRequestPermissionsResult(requestCode, permissions, IntArray(permissions.size) { answer })
    }
  }

  @Test
  fun requestAuthorizationReportsTheUsersAnswer() {
    // With no current activity the first request fails with code 1, the same code the denying
    // activity produces next.
    compat.requestAuthorization({ results += "granted" }) { results += it.code }
    context.currentActivity = activity(PackageManager.PERMISSION_DENIED)
    compat.requestAuthorization({ results += "granted" }) { results += it.code }
    context.currentActivity = activity(PackageManager.PERMISSION_GRANTED)
    compat.requestAuthorization({ results += "granted" }) { results += it.code }
    assertEquals(listOf(1.0, 1.0, "granted"), results)
  }

  @Test
  fun requestsMadeWhileTheDialogIsOpenAllHearItsAnswer() {
    val dialogs = mutableListOf<PermissionListener>()
    context.currentActivity = object : Activity(), PermissionAwareActivity {
      override fun requestPermissions(permissions: Array<String>, requestCode: Int, listener: PermissionListener?) {
        // The listener is kept and never answered, as if the dialog stayed open.
        dialogs += listener!!
      }
    }
    compat.requestAuthorization({ results += "first" }) { results += it.code }
    compat.requestAuthorization({ results += "second" }) { results += it.code }
    val permissions = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
    // The single held dialog answers both requests; fine granted with coarse denied still counts
    // as granted for each.
    dialogs.single().onRequestPermissionsResult(2025, permissions, intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED))
    assertEquals(listOf("first", "second"), results)
  }

  @Test
  fun getCurrentPositionAsksFirstUnlessConfiguredToSkip() {
    // With the first flag true and no permission held, the call fails with code 1. With false, the
    // activity is asked and grants, and the fed fix comes back.
    compat.setRNConfiguration(CompatGeolocationConfigurationInternal(true, null))
    compat.getCurrentPosition({ results += it }, options) { results += it.code }
    compat.setRNConfiguration(CompatGeolocationConfigurationInternal(false, null))
    context.currentActivity = activity(PackageManager.PERMISSION_GRANTED)
    feed(48.1)
    compat.getCurrentPosition({ results += it }, options) { results += it.code }
    // The response is delivered on the main looper, so it is idled before reading results.
    shadowOf(Looper.getMainLooper()).idle()
    assertEquals(1.0, results[0])
    val position = results[1] as CompatGeolocationResponse
    assertEquals(48.1, position.coords.latitude, 0.0)
    // The fed fix has no speed, so speed comes back without a value.
    assertEquals(null, position.coords.speed?.getValueOrNull())
  }

  @Test
  fun clearWatchStopsOnlyThatWatch() {
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    // Both watches hear the first fix; after clearWatch only the second hears the next one, and
    // stopObserving silences the rest.
    val first = compat.watchPosition({ results += "first" }, options) { results += it }
    compat.watchPosition({ results += "second" }, options) { results += it }
    feed(1.0)
    compat.clearWatch(first)
    feed(2.0)
    compat.stopObserving()
    feed(3.0)
    assertEquals(listOf("first", "second", "second"), results)
  }
}
