/*
 * Forwards every call of the JS-facing background location API to the manager that
 * BackgroundLocationManager.obtain returns for the application context. Methods that return a
 * promise wrap the manager call in Promise.async. The listener methods run at once, and each add
 * method returns the token from the manager's listener hub, which the matching remove method
 * takes. Stored locations, stored events and registered geofences are read and changed through the
 * manager's location store. The class holds no state of its own: context and manager are getters,
 * looked up anew on each call.
 */
package com.jalderix.nitro.nitrogeolocation

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import com.jalderix.nitro.core.NitroModules
import com.jalderix.nitro.core.Promise
import od.BackgroundLocationManager

/** NitroBackgroundLocation: each call goes to the process's BackgroundLocationManager, off the JS thread. */
class HybridNitroBackgroundLocation : HybridNitroBackgroundLocationSpec() {
  /**
   * This is a getter, so the check runs on every use. With no application context it throws
   * IllegalStateException; inside Promise.async that happens during the async work, not when the
   * call is made.
   */
  private val context get() = NitroModules.applicationContext ?: throw IllegalStateException("The Nitro runtime has no application context")
  /**
   * Also a getter, so each use calls obtain again with the context above. It therefore fails the
   * same way when there is no context.
   */
  private val manager get() = BackgroundLocationManager.obtain(context)

  override fun configureBackgroundLocation(options: BackgroundLocationOptions): Promise<Unit> = Promise.async { manager.configure(options) }

  override fun startBackgroundLocation(options: BackgroundLocationOptions): Promise<Unit> = Promise.async { manager.start(options) }

  override fun stopBackgroundLocation(): Promise<Unit> = Promise.async { manager.stop() }

  override fun resetBackgroundLocation(): Promise<Unit> = Promise.async { manager.reset() }

  override fun getBackgroundConfiguration(): Promise<BackgroundLocationOptions> = Promise.async { manager.requireOptions() }

  override fun getBackgroundLocationStatus(): Promise<BackgroundLocationStatus> = Promise.async { manager.getStatus() }

  override fun checkBackgroundPermission(): Promise<BackgroundPermissionResult> = Promise.async { manager.checkBackgroundPermission() }

  override fun requestBackgroundPermission(): Promise<BackgroundPermissionResult> =
    Promise.async { manager.requestBackgroundPermission(NitroModules.applicationContext!!) }

  /**
   * Opens this app's details page in system settings. FLAG_ACTIVITY_NEW_TASK is required because
   * the activity is started from an application context rather than from an activity.
   */
  override fun openAppLocationSettings(): Promise<Unit> = Promise.async {
    context.startActivity(
      Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null))
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
    )
  }

  override fun addGeofences(regions: Array<GeofenceRegion>, options: GeofencingOptions?): Promise<Unit> =
    Promise.async { manager.addGeofences(regions, options) }

  override fun removeGeofences(identifiers: Array<String>?): Promise<Unit> = Promise.async { manager.removeGeofences(identifiers) }

  /**
   * toTypedArray turns the store's collection into the array type the spec returns.
   */
  override fun getRegisteredGeofences(): Promise<Array<GeofenceRegion>> =
    Promise.async { manager.getLocationStore().getGeofences().toTypedArray() }

  override fun startActivityRecognition(options: ActivityRecognitionOptions): Promise<Unit> =
    Promise.async { manager.startActivityRecognition(options) }

  /**
   * Stopping activity recognition maps to the manager's removeActivityUpdates.
   */
  override fun stopActivityRecognition(): Promise<Unit> = Promise.async { manager.removeActivityUpdates() }

  override fun getStoredBackgroundLocations(options: GetStoredBackgroundLocationsOptions?): Promise<Array<StoredBackgroundLocation>> =
    Promise.async { manager.getLocationStore().getLocations(options).toTypedArray() }

  override fun clearStoredBackgroundLocations(ids: Array<String>?): Promise<Unit> =
    Promise.async { manager.getLocationStore().clearLocations(ids) }

  override fun markStoredBackgroundLocationsDelivered(ids: Array<String>): Promise<Unit> =
    Promise.async { manager.getLocationStore().markDelivered(ids) }

  override fun syncStoredLocations(): Promise<BackgroundHttpSyncResult> = Promise.async { manager.syncStoredLocations() }

  override fun getStoredBackgroundEvents(options: GetStoredBackgroundEventsOptions?): Promise<Array<StoredBackgroundEventEnvelope>> =
    Promise.async { manager.getLocationStore().getEvents(options).toTypedArray() }

  override fun clearStoredBackgroundEvents(ids: Array<String>?): Promise<Unit> =
    Promise.async { manager.getLocationStore().clearEvents(ids) }

  override fun markStoredBackgroundEventsDelivered(ids: Array<String>): Promise<Unit> =
    Promise.async { manager.getLocationStore().markEventsDelivered(ids) }

  /**
   * Runs synchronously rather than in a promise, so the token is returned directly. Pass it to
   * removeBackgroundLocationListener to stop delivery. The error and event listener pairs below
   * follow the same pattern.
   */
  override fun addBackgroundLocationListener(listener: (BackgroundLocation) -> Unit): String =
    manager.getListenerHub().addLocationListener(listener)

  override fun removeBackgroundLocationListener(token: String) = manager.getListenerHub().removeLocationListener(token)

  override fun addBackgroundErrorListener(listener: (LocationError) -> Unit): String = manager.getListenerHub().addErrorListener(listener)

  override fun removeBackgroundErrorListener(token: String) = manager.getListenerHub().removeErrorListener(token)

  override fun addBackgroundEventListener(listener: (BackgroundEventEnvelope) -> Unit): String =
    manager.getListenerHub().addEventListener(listener)

  override fun removeBackgroundEventListener(token: String) = manager.getListenerHub().removeEventListener(token)
}
