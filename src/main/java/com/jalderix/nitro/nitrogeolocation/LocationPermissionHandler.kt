/*
 * Decides whether location access is already granted and, if not, asks the user through the
 * current React activity and reports the answer. checkLocationPermission computes a
 * LocationResult, and dispatchPermissionState then calls onGranted, reports an error, or stores
 * the callbacks and sends a request. A request sent to a PermissionAwareActivity carries a
 * listener. When the result for code 2025 arrives, handlePermissionResult turns the arrays into a
 * PositionState, passes it and the pending callbacks to onPermissionResult, then clears them. The
 * pending callbacks and the asking flag are state shared by the request path and the listener.
 */
package com.jalderix.nitro.nitrogeolocation

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.modules.core.PermissionAwareActivity
import com.facebook.react.modules.core.PermissionListener

/**
 * onPermissionResult gets the final PositionState plus whichever callbacks were pending; this
 * class passes them on without calling them itself.
 */
class LocationPermissionHandler(
    private val reactContext: ReactApplicationContext,
    private val onPermissionResult: (PositionState, (() -> Unit)?, ((CompatGeolocationError) -> Unit)?) -> Unit
) {

  companion object {
    private val locationPermissions = listOf(
      Manifest.permission.ACCESS_FINE_LOCATION,
      Manifest.permission.ACCESS_COARSE_LOCATION
    )
  }

  /**
   * Holds one pending pair. A request made while the dialog waits for its answer joins the earlier
   * callbacks, and the one answer reaches both.
   */
  private var pendingCallback: (() -> Unit)? = null
  private var pendingErrorCallback: ((CompatGeolocationError) -> Unit)? = null
  /**
   * asking is true from the moment a listener-backed request is sent until clearPending runs after
   * its result, and only clearPending resets it.
   */
  private var asking = false

  fun checkLocationPermission(
    onGranted: (() -> Unit)?,
    onError: ((CompatGeolocationError) -> Unit)?
  ) {
    dispatchPermissionState(getPermissionState(), onGranted, onError)
  }

  /**
   * Either permission is enough, so an app holding only coarse access skips the request.
   */
  private fun hasLocationPermission(context: ReactApplicationContext): Boolean =
    locationPermissions.any { permission ->
      ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
    }

  private fun requestLocationPermissions(activity: Activity) {
    val permissions = locationPermissions.toTypedArray()
    val permissionAwareActivity = activity as? PermissionAwareActivity

    // Without a PermissionAwareActivity the request goes through ActivityCompat with no listener
    // from this class, and asking stays false.
    if (permissionAwareActivity == null) {
      ActivityCompat.requestPermissions(activity, permissions, 2025)
      return
    }

    asking = true
    permissionAwareActivity.requestPermissions(
      permissions,
      2025,
      createResultListener()
    )
  }

  private fun storeCallbacksAndRequest(
    onGranted: (() -> Unit)?,
    onError: ((CompatGeolocationError) -> Unit)?
  ) {
    if (asking) {
      // Asking again while the dialog is open would be answered at once with nothing granted.
      val earlierCallback = pendingCallback
      val earlierErrorCallback = pendingErrorCallback
      // Each overlap wraps the earlier wrapper, so requests A, B and C made during one dialog run
      // A, then B, then C on the single answer.
      pendingCallback = { earlierCallback?.invoke(); onGranted?.invoke() }
      pendingErrorCallback = { error -> earlierErrorCallback?.invoke(error); onError?.invoke(error) }
      return
    }
    pendingCallback = onGranted
    pendingErrorCallback = onError

    // With no activity at this moment the callbacks stay stored but no dialog is shown.
    reactContext.currentActivity?.let { requestLocationPermissions(it) }
  }

  private fun isLocationEnabled(): Boolean = false

  private fun getPermissionState(): LocationResult =
    when {
      isLocationEnabled() -> LocationResult.Cancelled
      else -> checkPermissionState()
    }

  /**
   * A granted permission wins even with no activity. RequestNeeded means a request is still needed.
   */
  private fun checkPermissionState(): LocationResult =
    when {
      hasLocationPermission(reactContext) -> LocationResult.Granted
      // Checked only after the grant test, so a missing activity matters just when a request would
      // be needed.
      reactContext.currentActivity == null -> LocationResult.Error("Current activity is null")
      else -> LocationResult.RequestNeeded
    }

  private fun dispatchPermissionState(
    state: LocationResult,
    onGranted: (() -> Unit)?,
    onError: ((CompatGeolocationError) -> Unit)?
  ) {
    when (state) {
      is LocationResult.Cancelled,
      is LocationResult.Granted -> onGranted?.invoke()

      is LocationResult.RequestNeeded -> storeCallbacksAndRequest(onGranted, onError)

      is LocationResult.Error -> onError?.invoke(createError(state.message))
    }
  }

  /**
   * Granted if any location permission in the result is granted, otherwise Denied. For example,
   * fine denied and coarse granted gives Granted. Empty arrays give Denied.
   */
  private fun buildPermissionResult(
    permissions: Array<out String>,
    grantResults: IntArray
  ): PositionState =
    permissions.indices.firstOrNull { index ->
      val permission = permissions[index]
      isLocationPermission(permission) &&
        grantResults[index] == PackageManager.PERMISSION_GRANTED
    }?.let { PositionState.Granted } ?: PositionState.Denied

  private fun isLocationPermission(permission: String): Boolean =
    permission in locationPermissions

  private fun clearPending() {
    pendingCallback = null
    pendingErrorCallback = null
    asking = false
  }

  private fun createError(message: String): CompatGeolocationError =
    CompatGeolocationError(1.0, message, 1.0, 2.0, 3.0)

  private fun createResultListener(): PermissionListener =
    PermissionListener { requestCode, permissions, grantResults ->
      handlePermissionResult(this, requestCode, permissions, grantResults)
    }

  private fun handlePermissionResult(
    handler: LocationPermissionHandler,
    requestCode: Int,
    permissions: Array<out String>,
    grantResults: IntArray
  ): Boolean {
    // Only handle results for the request code used when asking for location permissions
    if (requestCode != 2025) {
      // React Native drops a PermissionListener once it returns true, so false keeps this one
      // registered for its own result.
      return false
    }

    val result = handler.buildPermissionResult(permissions, grantResults)
    // The callbacks are read before clearPending, because clearing first would pass nulls and lose
    // the merged pair.
    handler.onPermissionResult(result, handler.pendingCallback, handler.pendingErrorCallback)
    handler.clearPending()
    return true
  }
}
