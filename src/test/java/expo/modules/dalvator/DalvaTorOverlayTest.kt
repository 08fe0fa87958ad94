/*
 * Exercises the floating overlay end to end under Robolectric. It covers module calls through the
 * Expo registry, the overlay service and its windows, the handle, the note and comment editors,
 * voice recording, clipboard clipping and the outbox retry. idle stands in for Android after each
 * call: it runs the main looper, starts or reuses each requested service by class name, and
 * destroys services that were stopped or that stopped themselves. Taps are resolved against live
 * view trees read from the shadow WindowManager. Every headless JS task a service starts is
 * recorded in tasks instead of being run.
 */
package expo.modules.dalvator

import android.Manifest
import android.app.NotificationManager
import android.app.Service
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.GradientDrawable
import android.media.MediaRecorder
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import app.dalvator.DalvaTorAnchor
import app.dalvator.DalvaTorAnchorStore
import app.dalvator.DalvaTorOutbox
import app.dalvator.DalvaTorStateHolder
import app.dalvator.UiState
import com.facebook.react.HeadlessJsTaskService
import expo.modules.ExpoModulesPackageList
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.ModuleRegistry
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowMediaRecorder
import org.robolectric.shadows.ShadowWindowManagerImpl
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DalvaTorOverlayTest {
  private val app = RuntimeEnvironment.getApplication()
  private val registry = ModuleRegistry(AppContext(app), ExpoModulesPackageList.getModulesList())
  private val windowManager = app.getSystemService(WindowManager::class.java)
  /**
   * Running services keyed by class name, in start order. A repeated start reuses the controller,
   * so onStartCommand runs again on the same instance.
   */
  private val services = linkedMapOf<String, ServiceController<out Service>>()
  /**
   * Each headless task name with its arguments, in the order the services handed them on.
   */
  private val tasks = mutableListOf<Pair<String, Map<String, Any?>>>()

  @Before
  fun setUp() {
    // Tasks are recorded rather than run, so tests can read their names and argument maps.
    HeadlessJsTaskService.jsTaskListener = { name, args -> tasks += name to args }
  }

  @After
  fun tearDown() {
    services.values.forEach { it.destroy() }
    // The state holder is a process-wide singleton, so its listener and state are reset before the
    // next test runs.
    DalvaTorStateHolder.INSTANCE.setOnStateChanged(null)
    DalvaTorStateHolder.INSTANCE.updateState(UiState())
    HeadlessJsTaskService.jsTaskListener = null
  }

  private fun call(function: String, vararg args: Any?) = registry.call("ExpoDalvaTor", function, args.toList()) { idle() }

  /** Runs what is due on the main thread and the services started meanwhile, as Android would. */
  private fun idle() {
    shadowOf(Looper.getMainLooper()).idle()
    while (true) {
      val intent = shadowOf(app).nextStartedService ?: break
      val name = intent.component!!.className
      @Suppress("UNCHECKED_CAST")
      val controller = services.getOrPut(name) { Robolectric.buildService(Class.forName(name) as Class<Service>, intent).create() }
      controller.withIntent(intent).startCommand(0, 1)
      // A start command can post more work or start further services, so the loop idles again
      // before it looks for the next intent.
      shadowOf(Looper.getMainLooper()).idle()
    }
    // Each stop request removes and destroys the named service; a name that is not running is
    // ignored.
    while (true) services.remove((shadowOf(app).nextStoppedService ?: break).component!!.className)?.destroy()
    // Services that called stopSelf are destroyed and dropped from the map as well.
    services.entries.removeAll { (_, c) -> shadowOf(c.get()).isStoppedBySelf.also { if (it) c.destroy() } }
  }

  private fun startOverlay(): DalvaTorOverlayService {
    // The permission is granted first; without it, start is refused (see the first test).
    ShadowSettings.setCanDrawOverlays(true)
    // A null error code means the call resolved.
    assertNull(call("startDalvaTorOverlay").code)
    return services[DalvaTorOverlayService::class.java.name]!!.get() as DalvaTorOverlayService
  }

  /**
   * Every view currently added to the WindowManager, one root per overlay window.
   */
  private fun windows(): List<View> = Shadow.extract<ShadowWindowManagerImpl>(windowManager).views

  /**
   * A depth-first search that returns the first match, checking a parent before its children.
   */
  private fun find(root: View, match: (View) -> Boolean): View? {
    if (match(root)) return root
    if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), match)?.let { return it }
    return null
  }

  /** The view with this content description or text, in any overlay window. */
  private fun view(label: String): View = windows().firstNotNullOfOrNull { w ->
    find(w) { it.isShown && (it.contentDescription == label || (it as? TextView)?.text?.toString() == label) }
  } ?: throw AssertionError("no view '$label' on screen")

  /** A finger on the view: the nearest clickable view under it takes the click, unless it is disabled. */
  private fun tap(label: String) {
    // This walks up from the labelled view and needs a clickable ancestor to exist; otherwise the
    // cast of a non-view parent fails.
    var target = view(label)
    while (!target.isClickable) target = target.parent as View
    // A disabled target swallows the tap, as on a device, but idle still runs afterwards.
    if (target.isEnabled) target.performClick()
    idle()
  }

  /**
   * The first visible EditText in any window; this throws if there is none.
   */
  private fun editor(): EditText = windows().firstNotNullOf { w -> find(w) { it is EditText && it.isShown } } as EditText

  /**
   * Valid only while exactly one window (the handle) is open, because single throws otherwise.
   */
  private fun handleParams() = windows().single().layoutParams as WindowManager.LayoutParams

  @Test
  fun startIsRefusedWithoutOverlayPermissionAndRunsTheHandleWithIt() {
    assertEquals(true, call("isSupported").value)
    assertEquals(false, call("canDrawOverlays").value)
    // The start is refused with this message while canDrawOverlays is false.
    assertEquals("OVERLAY_PERMISSION_REQUIRED", call("startDalvaTorOverlay").message)
    call("openOverlayPermissionSettings")
    val settings = shadowOf(app).nextStartedActivity
    assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.action)
    // The settings screen opens for this app's own package.
    assertEquals("package:${app.packageName}", settings.dataString)
    assertTrue(windows().isEmpty())

    // A saved anchor (left side, y 0, fraction 0.5) and a note queued before the start. Both are
    // read when the service starts.
    DalvaTorAnchorStore.INSTANCE.saveAnchor(app, DalvaTorAnchor(true, 0, 0.5f))
    DalvaTorOutbox.INSTANCE.enqueue(app, "from before", "", null)
    val service = startOverlay()
    assertEquals(20174, shadowOf(service).lastForegroundNotificationId)
    // The queued note is handed on as one save task as soon as the service starts.
    assertEquals("DalvaTorSaveTask", tasks.single().first)
    assertEquals(true, call("isDalvaTorOverlayRunning").value)
    // The handle sits at the saved side (left, 2 dp from the edge) and height (half-way down its range).
    val params = handleParams()
    val screenHeight = app.resources.displayMetrics.heightPixels
    assertEquals(2, params.x)
    // The top margin of 24 plus the fraction times the range, where the range is the height less
    // 62 and 48. For example, an 800 px screen gives 24 + 690 / 2 = 369.
    assertEquals(24 + (screenHeight - 62 - 48) / 2, params.y)

    call("stopDalvaTorOverlay")
    assertEquals(false, call("isDalvaTorOverlayRunning").value)
    // Stopping removes every overlay window.
    assertTrue(windows().isEmpty())
  }

  @Test
  fun statusReachesJsOnAttachAndOnEachChange() {
    // Events are only collected once observing starts, so this comes before startOverlay.
    registry.startObserving("ExpoDalvaTor", "onStatusChange")
    startOverlay()
    call("expandDalvaTorOverlay")
    call("refreshDalvaTorTagSnapshot")
    fun state(expanded: Boolean, running: Boolean) =
      mapOf("clipping" to false, "expanded" to expanded, "recording" to false, "running" to running)
    // The events are the state at attach (not running), then the start, then the expansion. The
    // snapshot refresh leaves the list at three.
    assertEquals(listOf(state(false, false), state(false, true), state(true, true)), registry.events.map { it.body })
    assertEquals(state(true, true), call("getDalvaTorOverlayRuntimeState").value)
  }

  @Test
  fun quickNoteIsWrittenWithTagsToolbarBoxAndLinkThenHandedOn() {
    startOverlay()
    // A blank linked note id is refused before anything opens.
    assertEquals("LINKED_NOTE_ID_REQUIRED", call("expandDalvaTorOverlayForLinkedNote", " ", "note", "x").message)
    call("setDalvaTorTagSnapshot", """{"tags":["work","weekend","home"]}""")
    call("setDalvaTorBoxSnapshot", """{"boxes":[{"id":"b1","name":"Ideas","color":"#FF0000","depth":1}]}""")
    // The refresh calls push the stored JSON snapshots into the running overlay, which gives the
    // tag suggestions and the box list below.
    call("refreshDalvaTorTagSnapshot")
    call("refreshDalvaTorBoxSnapshot")
    call("expandDalvaTorOverlayForLinkedNote", "n1", "note", "Groceries")
    // view throws unless the header with the linked title is on screen.
    view("链接到：Groceries")

    val input = editor()
    // At the 5000-character cap the marker is cut, and the caret stays within the text.
    input.setText("x".repeat(4999))
    input.setSelection(4999)
    tap("加粗")
    // 4999 characters leave room for one more, so only one bold marker character is kept. The
    // result is 5000 characters ending in a single asterisk.
    assertEquals("x".repeat(4999) + "*", input.text.toString())
    input.setText("Buy #w")
    input.setSelection(6)
    idle()
    // After idle, typing "#w" with the caret after it offers the matching tag. Choosing it
    // replaces the partial tag and adds a space.
    tap("# work")
    assertEquals("Buy #work ", input.text.toString())
    tap("加粗")
    // With an empty selection, bold inserts an empty pair of markers.
    assertTrue(input.text.contains("****"))
    tap("插入列表")
    assertTrue(input.text.contains("\n- "))
    tap("插入待办")
    assertTrue(input.text.contains("- [ ] "))
    // The clipboard is set directly so the paste button has text to insert.
    app.getSystemService(ClipboardManager::class.java)!!.setPrimaryClip(ClipData.newPlainText("", "milk"))
    tap("粘贴剪贴板内容")
    tap("插入标签")
    val text = input.text.toString().trim()
    // The pasted text is followed by an inserted tag marker. The whole text is the assertion
    // message, so a failure shows it.
    assertTrue(text, text.contains("milk #"))

    tap("选择盒子")
    tap("Ideas")
    // The box picker's second child shows the chosen box's name.
    assertEquals("Ideas", (view("选择盒子") as ViewGroup).let { (it.getChildAt(1) as TextView).text })
    tap("发送速记")
    val (task, args) = tasks.single()
    assertEquals("DalvaTorSaveTask", task)
    // The task receives a file path, not the note itself; the file holds the note as JSON.
    val note = JSONObject(File(args["extra_note_file_path"] as String).readText())
    // The saved text matches the trimmed editor text read earlier.
    assertEquals(text, note.getString("text"))
    assertEquals("b1", note.getString("boxId"))
    assertEquals("n1", note.getJSONObject("linkedNote").getString("linkedNoteId"))
    assertEquals("速记已保存", ShadowToast.getTextOfLatestToast())
    // After sending, only the handle window remains.
    assertEquals(1, windows().size)
  }

  @Test
  fun commentIsSavedToItsOutboxAndEmptyTextIsNot() {
    startOverlay()
    // An empty comment note id is refused.
    assertEquals("COMMENT_NOTE_ID_REQUIRED", call("expandDalvaTorOverlayForComment", "", "note", "Trip").message)
    call("expandDalvaTorOverlayForComment", "n2", "card", "Trip")
    view("添加批注到 Trip")
    tap("保存批注")
    // Saving with empty text starts no task.
    assertTrue(tasks.isEmpty())

    editor().setText("x".repeat(4999))
    editor().setSelection(4999)
    tap("插入待办")
    // At the cap, the inserted marker is cut to fit, and the caret ends at 5000, which is the text
    // length.
    assertEquals(5000, editor().selectionStart)
    editor().setText("  Nice trip ")
    tap("保存批注")
    val (task, args) = tasks.single()
    assertEquals("DalvaTorCommentTask", task)
    val comment = JSONObject(File(args["extra_comment_file_path"] as String).readText())
    assertEquals("n2", comment.getString("noteId"))
    // Leading and trailing spaces are trimmed before saving.
    assertEquals("Nice trip", comment.getString("content"))
    assertEquals("card", comment.getString("source"))
    assertEquals("批注已保存", ShadowToast.getTextOfLatestToast())
    assertEquals(1, windows().size)
  }

  /** The microphone: what the recorder takes in is in its output file once it stops. */
  @Implements(MediaRecorder::class)
  class Microphone : ShadowMediaRecorder() {
    @Implementation
    override fun stop() {
      super.stop()
      // Writes a few bytes so the output file exists once recording stops.
      File(outputPath).writeText("aac")
    }
  }

  @Test
  @Config(shadows = [Microphone::class])
  fun voiceNoteAsksForTheMicrophoneRecordsAndSavesOrRefusesTooShort() {
    startOverlay()
    tap("展开悬浮菜单")
    tap("开始或结束录音")
    val ask = shadowOf(app).nextStartedActivity
    assertEquals(DalvaTorAudioPermissionActivity::class.java.name, ask.component!!.className)
    // The permission request is answered by hand: the permission is granted, then the result is
    // delivered with request code 1.
    val activity = Robolectric.buildActivity(DalvaTorAudioPermissionActivity::class.java, ask).setup().get()
    assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).lastRequestedPermission.requestedPermissions.single())
    shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
    activity.onRequestPermissionsResult(1, arrayOf(Manifest.permission.RECORD_AUDIO), intArrayOf(PackageManager.PERMISSION_GRANTED))
    // The permission activity finishes itself once it is answered.
    assertTrue(activity.isFinishing)
    idle()
    // Recording starts only after the grant and idle, with no further tap.
    assertEquals(true, DalvaTorStateHolder.INSTANCE.state.isRecording)

    // 1.5 s of recording.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
    tap("结束录音")
    val (task, args) = tasks.single()
    assertEquals("DalvaTorVoiceTask", task)
    // The duration is measured on the looper clock: 1500 ms is 1.5 s, within 0.05.
    assertEquals(1.5, args["extra_audio_duration_sec"] as Double, 0.05)
    assertTrue(File(args["extra_audio_file_path"] as String).exists())
    assertEquals("录音已保存", ShadowToast.getTextOfLatestToast())

    tap("展开悬浮菜单")
    tap("开始或结束录音")
    // Stopped at once, this is too short: no new task, a toast, and recording is off again.
    tap("结束录音")
    assertEquals("录音太短，请重试", ShadowToast.getTextOfLatestToast())
    assertEquals(1, tasks.size)
    assertEquals(false, DalvaTorStateHolder.INSTANCE.state.isRecording)
  }

  /** What Android does when the clip window is on screen: that window takes input focus. */
  private fun focusClipWindow() {
    // The clip window is the one whose width is 1.
    windows().single { (it.layoutParams as WindowManager.LayoutParams).width == 1 }.dispatchWindowFocusChanged(true)
    idle()
  }

  private fun handlePillColor() =
    ((view("展开悬浮菜单") as ViewGroup).getChildAt(0).background as GradientDrawable).color!!.defaultColor

  @Test
  fun clipQueuesTheClipboardLinkOnceAtATime() {
    startOverlay()
    val idlePill = handlePillColor()
    val clipboard = app.getSystemService(ClipboardManager::class.java)!!
    clipboard.setPrimaryClip(ClipData.newPlainText("", "read https://example.com/a?b=1 later"))
    tap("展开悬浮菜单")
    tap("剪藏剪贴板链接")
    // The link is queued only after this focus change.
    focusClipWindow()
    val (task, args) = tasks.single()
    assertEquals("DalvaTorClipTask", task)
    // Only the URL is taken out of the surrounding words and written to the clip file.
    assertEquals("https://example.com/a?b=1", File(args["extra_clip_file_path"] as String).readText())
    // The handle's pill changes colour while clipping is on.
    assertTrue(handlePillColor() != idlePill)

    tap("展开悬浮菜单")
    // While clipping, the clip row is dimmed to 0.74, and a second tap only shows a wait toast.
    assertEquals(0.74f, view("剪藏剪贴板链接").alpha)
    tap("剪藏剪贴板链接")
    assertEquals("正在剪藏，请稍候", ShadowToast.getTextOfLatestToast())
    // Clipping is ended from JS, and the pill returns to its idle colour.
    call("setDalvaTorClipping", false)
    assertEquals(idlePill, handlePillColor())

    clipboard.setPrimaryClip(ClipData.newPlainText("", "no link here"))
    tap("展开悬浮菜单")
    tap("剪藏剪贴板链接")
    focusClipWindow()
    assertEquals("剪贴板没有可剪藏的链接", ShadowToast.getTextOfLatestToast())
    assertEquals(false, DalvaTorStateHolder.INSTANCE.state.isClipping)
    // Text without a link gives a toast, leaves clipping off and queues nothing.
    assertEquals(1, tasks.size)

    call("showDalvaTorClipToast", "已剪藏")
    assertEquals("已剪藏", ShadowToast.getTextOfLatestToast())
    call("showDalvaTorClipFallbackNotification", "https://example.com/a")
    // The fallback is posted as a notification with id 20175.
    assertNotNull(shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(20175))
  }

  @Test
  fun visibleActionsRedrawTheRunningOverlayWithNoPanelOpenAndTheNoteRowOpensTheEditor() {
    startOverlay()
    tap("展开悬浮菜单")
    // Called while the menu is open; the overlay is redrawn with the actions in the given order.
    call("setDalvaTorVisibleActions", listOf("clip", "note"))
    val menu = view("打开速记").parent as ViewGroup
    // The rows are listed bottom-up against the given order, so the note row comes before the clip
    // row.
    assertEquals(listOf("打开速记", "剪藏剪贴板链接"), (0 until menu.childCount).map { menu.getChildAt(it).contentDescription })
    tap("打开速记")
    // The note row opens the quick note editor, shown by its hint.
    assertEquals("现在的想法是...", editor().hint)
  }

  @Test
  fun handleOpensTheMenuAndSnapsToTheNearerEdgeWhereItIsSaved() {
    startOverlay()
    val screen = app.resources.displayMetrics
    // With no saved anchor, the handle sits at the right edge, 28 plus 2 in from it.
    assertEquals(screen.widthPixels - 28 - 2, handleParams().x)
    tap("展开悬浮菜单")
    view("打开速记")
    (windows().single() as ViewGroup).getChildAt(0).performClick() // the scrim around the menu
    idle()
    // Closing the menu shrinks the window back to the 62 px handle height.
    assertEquals(62, handleParams().height)

    val handle = view("展开悬浮菜单")
    val startY = handleParams().y
    fun touch(action: Int, x: Float, y: Float) =
      handle.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, action, x, y, 0))
    touch(android.view.MotionEvent.ACTION_DOWN, 300f, 300f)
    // The drag moves 240 left and 100 down. On release the handle snaps to the nearer edge, the
    // left one at x 2, while y keeps the full 100.
    touch(android.view.MotionEvent.ACTION_MOVE, 60f, 400f)
    touch(android.view.MotionEvent.ACTION_UP, 60f, 400f)
    idle()
    assertEquals(2, handleParams().x)
    assertEquals(startY + 100, handleParams().y)
    // The drop is saved with its side, its pixel y and a fraction of the range.
    val saved = DalvaTorAnchorStore.INSTANCE.loadAnchor(app)!!
    assertTrue(saved.isDockedLeft)
    assertEquals(startY + 100, saved.y)

    RuntimeEnvironment.setQualifiers("+land")
    // After the turn to landscape, the handle is placed from the saved fraction against the new
    // height, not from the pixel y.
    services.values.single().get().onConfigurationChanged(app.resources.configuration)
    val fraction = saved.yFraction!!
    val range = app.resources.displayMetrics.heightPixels - 62 - 48
    // For example, a fraction of 0.25 over a range of 400 gives 24 + 100 = 124.
    assertEquals(24 + (range * fraction).toInt(), handleParams().y)
  }

  @Test
  fun queuedNotesAreHandedOnAgainEvery120SecondsUntilTheTaskRemovesThem() {
    startOverlay()
    DalvaTorOutbox.INSTANCE.enqueue(app, "later", "", null)
    call("expandDalvaTorOverlay")
    // The queued note is handed on once after the expand call.
    assertEquals(1, tasks.size)
    val file = File(tasks[0].second["extra_note_file_path"] as String)
    // The file's clock runs on as the main looper's does.
    file.setLastModified(file.lastModified() - 120_000)
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(119))
    // At 119 s no retry has happened yet.
    assertEquals(1, tasks.size)
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    idle()
    // At 120 s the same file is handed on again with the same arguments.
    assertEquals(listOf(tasks[0], tasks[0]), tasks)

    file.delete()
    // Once the file is gone, two more periods pass with no further task.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(240))
    idle()
    assertEquals(2, tasks.size)
  }

}
