/*
 * Exposes a floating overlay feature to JavaScript as the Expo module ExpoDalvaTor, forwarding
 * calls to DalvaTorOverlayService, DalvaTorStateHolder and the snapshot and visibility stores.
 * Most functions first resolve an application Context. The start and expand functions also check
 * the overlay permission before calling into the service. Setter functions persist data, and
 * refresh commands reach the service only when it reports itself enabled. State flows back to JS
 * through one callback installed on the shared state holder while onStatusChange is observed, and
 * cleared when observation stops.
 */
package expo.modules.dalvator

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition
import app.dalvator.ActionVisibilityStore
import app.dalvator.BoxStore
import app.dalvator.DalvaTorNotifications
import app.dalvator.DalvaTorStateHolder
import app.dalvator.DalvaTorTagSnapshotStore

class DalvaTorModule : Module() {
  /**
   * Throws a fixed code string so JS can recognise a missing overlay grant; only the start and
   * expand paths call it, stopping does not.
   */
  private fun requireOverlayPermission(context: Context) {
    if (!Settings.canDrawOverlays(context)) {
      throw IllegalStateException("OVERLAY_PERMISSION_REQUIRED")
    }
  }

  /**
   * Prefers the current activity's application context, falls back to the React context's, and
   * throws only when both are null, so the result is always an application-level context.
   */
  private fun appContext(): Context {
    return appContext.currentActivity?.applicationContext
      ?: appContext.reactContext?.applicationContext
      ?: throw IllegalStateException("ExpoDalvaTor requires a valid Android context")
  }

  override fun definition() = ModuleDefinition {
    Name("ExpoDalvaTor")

    Events("onStatusChange")

    OnStartObserving("onStatusChange") {
      // Forward every state change to JS while someone is listening
      DalvaTorStateHolder.INSTANCE.setOnStateChanged { state ->
        sendEvent("onStatusChange", DalvaTorStateHolder.INSTANCE.toMap(state))
      }
      // Emits the current state right away so a new listener has a value before the next change
      // occurs.
      sendEvent("onStatusChange", DalvaTorStateHolder.INSTANCE.toMap(DalvaTorStateHolder.INSTANCE.state))
    }

    OnStopObserving("onStatusChange") {
      // Removes the forwarding callback installed when observation began, so no events are sent
      // with no listener.
      DalvaTorStateHolder.INSTANCE.setOnStateChanged(null)
    }

    Function("isSupported") {
      // Always true here.
      true
    }

    Function("canDrawOverlays") {
      val context = appContext()
      Settings.canDrawOverlays(context)
    }

    Function("isDalvaTorOverlayRunning") {
      DalvaTorOverlayService.isEnabled
    }

    Function("getDalvaTorOverlayRuntimeState") {
      DalvaTorStateHolder.INSTANCE.toMap(DalvaTorStateHolder.INSTANCE.state)
    }

    Function("openOverlayPermissionSettings") {
      val context = appContext()
      val intent = Intent(
        Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
        Uri.parse("package:${context.packageName}")
      ).apply {
        // Required because an application context, not an activity, starts the settings screen;
        // Android rejects such starts without a new task.
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
      }
      context.startActivity(intent)
    }

    AsyncFunction("startDalvaTorOverlay") {
      val context = appContext()
      requireOverlayPermission(context)
      DalvaTorOverlayService.start(context)
    }

    AsyncFunction("stopDalvaTorOverlay") {
      val context = appContext()
      // Needs no permission check; stopService on a service that is not running simply returns
      // false.
      context.stopService(Intent(context, DalvaTorOverlayService::class.java))
    }

    AsyncFunction("expandDalvaTorOverlay") {
      val context = appContext()
      requireOverlayPermission(context)
      DalvaTorOverlayService.expand(context)
    }

    AsyncFunction("expandDalvaTorOverlayForLinkedNote") { linkedNoteId: String, noteType: String, noteName: String ->
      val context = appContext()
      requireOverlayPermission(context)
      // A null result from from becomes a LINKED_NOTE_ID_REQUIRED error before the service is
      // touched.
      val target = LinkedNoteTarget.from(linkedNoteId, noteType, noteName)
        ?: throw IllegalArgumentException("LINKED_NOTE_ID_REQUIRED")
      DalvaTorOverlayService.expandWithLink(context, target)
    }

    AsyncFunction("expandDalvaTorOverlayForComment") { commentNoteId: String, noteType: String, noteName: String ->
      val context = appContext()
      requireOverlayPermission(context)
      // Same pattern as the linked note case, with its own error code.
      val target = CommentTarget.from(commentNoteId, noteType, noteName)
        ?: throw IllegalArgumentException("COMMENT_NOTE_ID_REQUIRED")
      DalvaTorOverlayService.expandComment(context, target)
    }

    AsyncFunction("setDalvaTorVisibleActions") { actions: List<String> ->
      val context = appContext()
      ActionVisibilityStore.INSTANCE.setVisibleActions(context, actions)
      // The list is stored even when the overlay is off; a refresh command is sent only to a
      // running overlay.
      if (DalvaTorOverlayService.isEnabled) {
        DalvaTorOverlayService.refreshVisibleActionsCommand(context)
      }
    }

    AsyncFunction("setDalvaTorTagSnapshot") { snapshotJson: String ->
      val context = appContext()
      // Only saves; no refresh is sent here, the separate refreshDalvaTorTagSnapshot function does
      // that.
      DalvaTorTagSnapshotStore.INSTANCE.saveTagSnapshot(context, snapshotJson)
    }

    AsyncFunction("setDalvaTorBoxSnapshot") { snapshotJson: String ->
      val context = appContext()
      BoxStore.INSTANCE.saveSnapshot(context, snapshotJson)
    }

    AsyncFunction("refreshDalvaTorTagSnapshot") {
      val context = appContext()
      // Does nothing when the overlay is not running.
      if (DalvaTorOverlayService.isEnabled) {
        DalvaTorOverlayService.refreshTagSnapshot(context)
      }
    }

    AsyncFunction("refreshDalvaTorBoxSnapshot") {
      val context = appContext()
      if (DalvaTorOverlayService.isEnabled) {
        DalvaTorOverlayService.refreshBoxSnapshot(context)
      }
    }

    // The positional argument sets the first property of the state copy and keeps every other
    // field. A running overlay redraws its views to show the clip row and handle unpaused again.
    AsyncFunction("setDalvaTorClipping") { clipping: Boolean ->
      DalvaTorStateHolder.INSTANCE.updateState(DalvaTorStateHolder.INSTANCE.state.copy(clipping))
      // The context is resolved only inside this branch, so the state update succeeds even when no
      // context is available.
      if (DalvaTorOverlayService.isEnabled) {
        DalvaTorOverlayService.refreshVisibleActionsCommand(appContext())
      }
    }

    AsyncFunction("showDalvaTorClipToast") { message: String ->
      val context = appContext()
      StatusNotifier.showDalvaTorClipToast(context, message)
    }

    AsyncFunction("showDalvaTorClipFallbackNotification") { message: String ->
      val context = appContext()
      // The fallback reuses the link capture prompt notification to show the message.
      DalvaTorNotifications.INSTANCE.showLinkCapturePrompt(context, message)
    }

  }
}
