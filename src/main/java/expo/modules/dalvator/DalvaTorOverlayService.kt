/*
 * An Android foreground service that keeps a floating overlay on screen and routes user actions
 * between its parts: a controller, a note editor with its record panel, a comment window and a
 * clipboard-clip panel. The companion's entry points send action intents, and onStartCommand
 * dispatches on those actions. Before that, every start flushes three on-disk outboxes (clips,
 * comments, notes) to headless JS task services and re-arms a two-minute retry for each outbox
 * that still has files. Recording, clipping and panel visibility are published to
 * DalvaTorStateHolder through updateUiState. onCreate must pass the foreground start and the
 * overlay-permission check before any view is shown.
 */
package expo.modules.dalvator

import android.Manifest
import android.app.Service
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.provider.Settings
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat
import com.facebook.react.HeadlessJsTaskService
import app.dalvator.ActionVisibilityStore
import app.dalvator.BoxStore
import app.dalvator.ClipOutbox
import app.dalvator.DalvaTorNotifications
import app.dalvator.DalvaTorOutbox
import app.dalvator.DalvaTorCommentOutbox
import app.dalvator.DalvaTorRecordingResult
import app.dalvator.DalvaTorStateHolder
import app.dalvator.DalvaTorTagSnapshotStore
import app.dalvator.ThemeColors
import app.dalvator.UiState
import app.dalvator.VoiceRecorder

class DalvaTorOverlayService : Service() {
  companion object {
    private const val actionStart = "expo.modules.dalvator.action.START"
    private const val actionStartRecording = "expo.modules.dalvator.action.START_RECORDING"
    private const val actionExpand = "expo.modules.dalvator.action.EXPAND"
    private const val actionExpandComment = "expo.modules.dalvator.action.EXPAND_COMMENT"
    private const val actionRefreshTagSnapshot = "expo.modules.dalvator.action.REFRESH_TAG_SNAPSHOT"
    private const val actionRefreshBoxSnapshot = "expo.modules.dalvator.action.REFRESH_BOX_SNAPSHOT"
    private const val actionRefreshVisibleActions = "expo.modules.dalvator.action.REFRESH_VISIBLE_ACTIONS"

    /**
     * Set true in onCreate and false on failed startup, failed show or destroy. It counts as
     * running in the published state only while noteController is also showing.
     */
    @Volatile
    private var isRunning = false

    fun start(context: Context) {
      dispatchCommand(context, actionStart)
    }

    fun startRecordingCommand(context: Context) {
      dispatchCommand(context, actionStartRecording)
    }

    fun expand(context: Context) {
      dispatchCommand(context, actionExpand)
    }

    fun expandWithLink(context: Context, target: LinkedNoteTarget) {
      dispatchCommand(context, actionExpand) {
        target.writeToIntent(this)
      }
    }

    fun expandComment(context: Context, target: CommentTarget) {
      dispatchCommand(context, actionExpandComment) {
        target.writeToIntent(this)
      }
    }

    /**
     * Reads the published UiState, not the isRunning flag, so it stays false until updateUiState
     * has run while the controller was showing.
     */
    val isEnabled: Boolean
      get() = DalvaTorStateHolder.INSTANCE.getState().isRunning

    fun refreshTagSnapshot(context: Context) {
      dispatchCommand(context, actionRefreshTagSnapshot)
    }

    fun refreshBoxSnapshot(context: Context) {
      dispatchCommand(context, actionRefreshBoxSnapshot)
    }

    fun refreshVisibleActionsCommand(context: Context) {
      dispatchCommand(context, actionRefreshVisibleActions)
    }

    /**
     * On API 26+ startForegroundService obliges the service to call startForeground soon after;
     * onCreate does this through tryStartForeground. The receiver lambda lets callers write target
     * extras onto the same intent before it is sent.
     */
    private fun dispatchCommand(context: Context, action: String, applyExtras: Intent.() -> Unit = {}) {
      val intent = Intent(context, DalvaTorOverlayService::class.java)
      intent.action = action
      intent.applyExtras()
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        ContextCompat.startForegroundService(context, intent)
        return
      }
      context.startService(intent)
    }
  }

  /**
   * Lazy, because a Service's base context is only attached after construction, so calling
   * getSystemService in a plain initializer would fail.
   */
  private val windowManager by lazy { getSystemService(WINDOW_SERVICE) as WindowManager }
  private val inputMethodManager by lazy { getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager }
  private val clipboardManager by lazy { getSystemService(CLIPBOARD_SERVICE) as ClipboardManager }
  private val mainHandler by lazy { Handler(Looper.getMainLooper()) }
  private val themeColors by lazy { ThemeColors(this) }
  private val recorder by lazy { VoiceRecorder(this) }
  /**
   * These panels capture listener fields declared further down. Lazy creation defers construction
   * until after all initializers have run, so the listeners are non-null by then.
   */
  private val saveController: DalvaTorEditor by lazy { DalvaTorEditor(this, themeColors, clipboardManager, saveControllerListener) }
  private val recordPanel: RecordPanel by lazy { RecordPanel(this, windowManager, inputMethodManager, mainHandler, themeColors, saveController, recordPanelListener) }
  private val commentPanel: NotePanel by lazy { NotePanel(this, themeColors, clipboardManager, commentPanelListener) }
  /**
   * The comment panel's content is hosted inside this window, which is why commentPanel is passed
   * in.
   */
  private val inputPanel: NoteWindow by lazy { NoteWindow(this, windowManager, inputMethodManager, mainHandler, themeColors, commentPanel, inputPanelListener) }
  private val clipPanel: ClipPanel by lazy { ClipPanel(this, windowManager, mainHandler, clipPanelListener) }
  private val noteController: DalvaTorController by lazy { DalvaTorController(this, windowManager, themeColors, noteControllerListener) }

  /**
   * At most one pending retry runnable per outbox; it is replaced on each reschedule and removed
   * in onDestroy.
   */
  private var clipRetryTask: Runnable? = null
  private var commentRetryTask: Runnable? = null
  private var saveRetryTask: Runnable? = null

  /**
   * Any change in record panel visibility triggers refreshViews, so the controller and the
   * published state follow it.
   */
  private val recordPanelListener = object : RecordPanel.RecordPanelListener {
    override fun isRecording(): Boolean {
      return recorder.isRecording()
    }

    override fun onShowingChanged() {
      refreshViews()
    }
  }

  private val inputPanelListener = object : NoteWindow.PanelCallbacks {
    override fun isKeepOpen(): Boolean {
      // Keeps the comment window open while a recording is in progress.
      return recorder.isRecording()
    }

    override fun onShowingChanged() {
      refreshViews()
    }
  }

  private val commentPanelListener = object : NotePanel.Callbacks {
    override fun onContentChanged() {
      inputPanel.focusEditor()
    }

    // Empty text is ignored here rather than reported with a toast.
    override fun onSaveRequested() {
      saveCommentIfPresent()
    }
  }

  private val clipPanelListener = object : ClipPanel.ClipPanelListener {
    override fun onUrlFound(text: String) {
      handleClipText(text)
    }

    // When no link turns up in time, clipping ends: the controller un-pauses and the user is told
    // there was nothing to clip.
    override fun onTimeout() {
      DalvaTorStateHolder.INSTANCE.updateState(DalvaTorStateHolder.INSTANCE.getState().copy(isClipping = false))
      refreshViews()
      Toast.makeText(this@DalvaTorOverlayService, "剪贴板没有可剪藏的链接", Toast.LENGTH_SHORT).show()
    }
  }

  private val noteControllerListener = object : DalvaTorController.DalvaTorCallbacks {
    override fun onNoteRequested() {
      toggleRecordPanel()
    }

    override fun onClipRequested() {
      cutClipboardTextPrompt()
    }

    override fun onRecordRequested() {
      handleRecordTap()
    }

    // The controller could not add its view, so the service marks itself stopped, publishes that,
    // and ends.
    override fun onShowFailed() {
      isRunning = false
      updateUiState()
      stopSelf()
    }

    // The controller counts as paused for as long as a clip is in progress.
    override fun isPaused(): Boolean {
      return DalvaTorStateHolder.INSTANCE.getState().isClipping
    }

    override fun isRecording(): Boolean {
      return recorder.isRecording()
    }

    // The controller counts as muted while either panel is open.
    override fun isMuted(): Boolean {
      return recordPanel.isShowing() || inputPanel.isShowing
    }

    override fun onStateChanged() {
      updateUiState()
    }
  }

  private val saveControllerListener = object : DalvaTorEditor.EditorCallbacks {
    override fun onSendClicked() {
      saveNoteIfPresent()
    }

    override fun onContentChanged() {
      recordPanel.refreshLayout()
    }

    override fun onBoxSelected(boxId: String) {
      // The selected box is persisted here and read back by saveNote when a note is enqueued.
      BoxStore.INSTANCE.setSelectedBox(this@DalvaTorOverlayService, boxId)
    }
  }

  override fun onBind(intent: Intent?): IBinder? = null

  /**
   * Snapshots are loaded into the editor before the first state publish. The notification channel
   * is created before startForeground, because on API 26+ a notification needs an existing
   * channel.
   */
  override fun onCreate() {
    super.onCreate()
    isRunning = true
    saveController.setSnapshot(DalvaTorTagSnapshotStore.INSTANCE.loadTagSnapshot(this))
    saveController.onSnapshotChanged(BoxStore.INSTANCE.loadState(this))
    updateUiState()
    DalvaTorNotifications.INSTANCE.ensureOverlayChannel(this)
    // If promotion to the foreground throws, the service stops before touching outboxes or views.
    if (!tryStartForeground()) {
      isRunning = false
      updateUiState()
      stopSelf()
      return
    }
    // Outboxes are flushed before the overlay check, so queued files still reach their task
    // services when the overlay cannot be drawn.
    processClipFiles()
    processCommentFiles()
    processSaveFiles()
    if (!canDrawOverlays()) {
      isRunning = false
      updateUiState()
      stopSelf()
      return
    }
    showOverlayViews()
  }

  /**
   * Every command, including the first one after onCreate, flushes the outboxes and calls
   * showOverlayViews again before acting on its own action.
   */
  override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
    processClipFiles()
    processCommentFiles()
    processSaveFiles()
    // Overlay permission can be revoked while the service runs. In that case it stops and asks not
    // to be restarted.
    if (!canDrawOverlays()) {
      stopSelf()
      return START_NOT_STICKY
    }

    showOverlayViews()

    // After a START_STICKY restart the intent is null, so no branch matches and only the flush and
    // show above run.
    when (intent?.action) {
      actionStartRecording -> {
        // Passing true skips the RECORD_AUDIO check and the permission activity.
        startRecording(true)
      }
      // The comment window is closed before the editor opens. A link in the intent replaces the
      // current one. Without a link, an empty editor drops its old link while a draft keeps it:
      // text "abc" linked to note X, expanded with no extras, stays linked to X.
      actionExpand -> {
        if (inputPanel.isShowing) {
          inputPanel.dismiss()
        }
        val target = LinkedNoteTarget.fromIntent(intent)
        if (target != null) {
          saveController.setLink(target)
        } else if (saveController.getInputText().isEmpty()) {
          saveController.clearLink()
        }
        noteController.collapseMenu()
        recordPanel.show()
      }
      // A missing target only shows a toast. Otherwise the record panel is hidden and old comment
      // text is cleared before the window opens for the new target.
      actionExpandComment -> {
        val target = CommentTarget.fromIntent(intent)
        if (target == null) {
          Toast.makeText(this, "无法打开批注", Toast.LENGTH_SHORT).show()
        } else {
          if (recordPanel.isShowing()) {
            recordPanel.hide()
          }
          commentPanel.setTarget(target)
          commentPanel.clearText()
          noteController.collapseMenu()
          inputPanel.show()
        }
      }
      // The refresh actions reload persisted snapshots that other code wrote, so the editor picks
      // up changes without a restart.
      actionRefreshTagSnapshot -> {
        saveController.setSnapshot(DalvaTorTagSnapshotStore.INSTANCE.loadTagSnapshot(this))
      }
      actionRefreshBoxSnapshot -> {
        saveController.onSnapshotChanged(BoxStore.INSTANCE.loadState(this))
      }
      actionRefreshVisibleActions -> {
        refreshVisibleActions()
      }
    }

    return START_STICKY
  }

  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)

    // After rotation or another configuration change, each window recomputes its layout and the
    // editor reschedules its caret and panel positions.
    noteController.relayout()
    recordPanel.relayout()
    inputPanel.updateWindowLayout()
    saveController.scheduleCaretPositionUpdate()
    saveController.schedulePanelPositionUpdate()
    updateUiState()
  }

  override fun onDestroy() {
    // Retry runnables are removed first, so no outbox processing runs on the main handler after
    // the service is gone.
    clipRetryTask?.let(mainHandler::removeCallbacks)
    clipRetryTask = null
    commentRetryTask?.let(mainHandler::removeCallbacks)
    commentRetryTask = null
    saveRetryTask?.let(mainHandler::removeCallbacks)
    saveRetryTask = null

    recordPanel.release()
    inputPanel.hideKeyboard()
    clipPanel.hide()
    noteController.resetRecordingBallTransform()
    saveController.hideSuggestions()
    saveController.refreshBoxPicker()
    StatusNotifier.dismiss()
    // Any recording in progress is cancelled, not saved.
    recorder.cancel()
    recordPanel.dismiss()
    inputPanel.detachPanel()
    noteController.hide()
    saveController.release()
    commentPanel.clearViews()
    // The stopped state is published last, after all views have been torn down.
    isRunning = false
    updateUiState()
    super.onDestroy()
  }

  private fun showStatus(message: String) {
    StatusNotifier.show(this, message)
  }

  private fun startForegroundNotice() {
    val isRecording = recorder.isRecording()
    val notification = DalvaTorNotifications.INSTANCE.buildOverlayNotification(this, isRecording)
    // The same notification id is used on every call, so later calls after recording starts or
    // stops replace the notification and its service types instead of adding one.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      ServiceCompat.startForeground(
        this,
        20174,
        notification,
        DalvaTorNotifications.INSTANCE.foregroundServiceTypes(isRecording)
      )
      return
    }
    startForeground(20174, notification)
  }

  /**
   * Any exception from the foreground start is turned into false, so callers can stop or roll
   * back.
   */
  private fun tryStartForeground(): Boolean {
    return try {
      startForegroundNotice()
      true
    } catch (_: Exception) {
      false
    }
  }

  private fun hasRecordPermission(): Boolean {
    return ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
  }

  private fun openPermissionActivity() {
    val intent = Intent(this, DalvaTorAudioPermissionActivity::class.java)
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_NO_ANIMATION)
    startActivity(intent)
  }

  private fun canDrawOverlays(): Boolean {
    return Settings.canDrawOverlays(this)
  }

  /**
   * The hasPermission argument only bypasses the check. A tap passes false, so a missing
   * permission opens the permission activity instead of recording.
   */
  private fun startRecording(hasPermission: Boolean) {
    if (!hasPermission && !hasRecordPermission()) {
      openPermissionActivity()
      return
    }

    try {
      if (recordPanel.isShowing()) {
        recordPanel.hide()
      }
      if (inputPanel.isShowing) {
        inputPanel.dismiss()
      }
      // The recorder starts before the re-promotion, so the notification and service types are
      // built for the recording state. If that promotion fails, the recording is cancelled.
      recorder.start()
      if (!tryStartForeground()) {
        recorder.cancel()
        refreshViews()
        Toast.makeText(this, "开始录音失败，请稍后重试", Toast.LENGTH_SHORT).show()
        return
      }
      refreshViews()
      showStatus("开始录音")
    } catch (_: Exception) {
      // On any failure the recording is dropped and the foreground notice is rebuilt for the
      // non-recording state.
      recorder.cancel()
      tryStartForeground()
      refreshViews()
      Toast.makeText(this, "开始录音失败，请稍后重试", Toast.LENGTH_SHORT).show()
    }
  }

  /**
   * Ends with updateUiState, so every view refresh also updates the shared state.
   */
  private fun refreshViews() {
    noteController.refreshViews()
    noteController.resetRecordingBall()
    saveController.updateSendButton()
    commentPanel.updateButtons()
    updateUiState()
  }

  private fun stopRecordingAndSave() {
    if (!recorder.isRecording()) {
      refreshViews()
      return
    }

    try {
      // The stopped recording's result goes to the voice task before the panels close.
      val recording = recorder.stop()
      startVoiceTask(recording)
      recordPanel.hide()
      inputPanel.dismiss()
      showStatus("录音已保存")
    } catch (error: IllegalStateException) {
      // Only an IllegalStateException carrying exactly this message gets the too-short toast; any
      // other message gets the generic stop-failure toast.
      val message = if (error.message == "FLOATING_NOTE_RECORDING_TOO_SHORT") "录音太短，请重试" else "停止录音失败，请重试"
      Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    } finally {
      // Runs whether or not the stop succeeded, so the notification returns to the non-recording
      // form.
      tryStartForeground()
      refreshViews()
    }
  }

  private fun startClipTask(filePath: String) {
    // The headless JS wake lock is taken before the task service starts, so the device stays awake
    // while the task begins.
    HeadlessJsTaskService.acquireWakeLockNow(this)
    val intent = Intent(this, DalvaTorClipTaskService::class.java)
    intent.putExtra("extra_clip_file_path", filePath)
    startService(intent)
  }

  private fun startCommentTask(filePath: String) {
    HeadlessJsTaskService.acquireWakeLockNow(this)
    val intent = Intent(this, DalvaTorCommentTaskService::class.java)
    intent.putExtra("extra_comment_file_path", filePath)
    startService(intent)
  }

  private fun startSaveTask(filePath: String) {
    HeadlessJsTaskService.acquireWakeLockNow(this)
    val intent = Intent(this, DalvaTorSaveTaskService::class.java)
    intent.putExtra("extra_note_file_path", filePath)
    startService(intent)
  }

  private fun startVoiceTask(result: DalvaTorRecordingResult) {
    HeadlessJsTaskService.acquireWakeLockNow(this)
    val intent = Intent(this, DalvaTorVoiceTaskService::class.java)
    // The voice task receives the creation time, duration and file path from the recorder's
    // result.
    intent.putExtra("extra_audio_created_at_ms", result.createdAtMs)
    intent.putExtra("extra_audio_duration_sec", result.durationSec)
    intent.putExtra("extra_audio_file_path", result.filePath)
    startService(intent)
  }

  /**
   * Each pending clip file is handed to its own task. If listing fails, clipping is cleared so the
   * controller does not stay paused. In every case a retry is scheduled if files remain.
   */
  private fun processClipFiles() {
    try {
      val files = ClipOutbox.INSTANCE.takePending(this)
      files.forEach { file ->
        startClipTask(file.absolutePath)
      }
    } catch (_: Exception) {
      DalvaTorStateHolder.INSTANCE.updateState(DalvaTorStateHolder.INSTANCE.getState().copy(isClipping = false))
    } finally {
      scheduleClipTask()
      refreshViews()
    }
  }

  private fun processCommentFiles() {
    try {
      // Only files the outbox reports as due are started; errors are swallowed and left to the
      // next retry.
      val files = DalvaTorCommentOutbox.INSTANCE.collectDuePending(this)
      files.forEach { file ->
        startCommentTask(file.absolutePath)
      }
    } catch (_: Exception) {
    } finally {
      scheduleCommentTask()
    }
  }

  private fun processSaveFiles() {
    try {
      // Errors are swallowed, and the pending files are tried again on the next scheduled pass or
      // the next start.
      val files = DalvaTorOutbox.INSTANCE.listPendingFiles(this)
      files.forEach { file ->
        startSaveTask(file.absolutePath)
      }
    } catch (_: Exception) {
    } finally {
      scheduleSaveTask()
    }
  }

  /**
   * Empty text ends clipping with the same toast as a timeout. Otherwise clipping stays marked
   * while the text is enqueued and flushed.
   */
  private fun handleClipText(text: String) {
    if (text.isEmpty()) {
      DalvaTorStateHolder.INSTANCE.updateState(DalvaTorStateHolder.INSTANCE.getState().copy(isClipping = false))
      refreshViews()
      Toast.makeText(this, "剪贴板没有可剪藏的链接", Toast.LENGTH_SHORT).show()
      return
    }

    try {
      DalvaTorStateHolder.INSTANCE.updateState(DalvaTorStateHolder.INSTANCE.getState().copy(isClipping = true))
      ClipOutbox.INSTANCE.enqueue(this, text)
      processClipFiles()
    } catch (error: Exception) {
      DalvaTorStateHolder.INSTANCE.updateState(DalvaTorStateHolder.INSTANCE.getState().copy(isClipping = false))
      Toast.makeText(this, "剪藏失败，请稍后重试", Toast.LENGTH_SHORT).show()
    } finally {
      refreshViews()
    }
  }

  /**
   * Only one clip runs at a time. Clipping is marked before the panel shows, so the controller
   * pauses at once, and the comment window is closed first.
   */
  private fun cutClipboardTextPrompt() {
    if (DalvaTorStateHolder.INSTANCE.getState().isClipping) {
      Toast.makeText(this, "正在剪藏，请稍候", Toast.LENGTH_SHORT).show()
      return
    }

    DalvaTorStateHolder.INSTANCE.updateState(DalvaTorStateHolder.INSTANCE.getState().copy(isClipping = true))
    if (inputPanel.isShowing) {
      inputPanel.dismiss()
    }
    refreshViews()
    clipPanel.show()
  }

  /**
   * Blocked while recording. A second tap hides the open panel. Opening closes the comment window
   * and drops a stale link when the editor is empty.
   */
  private fun toggleRecordPanel() {
    if (recorder.isRecording()) {
      Toast.makeText(this, "录音中，请先结束录音", Toast.LENGTH_SHORT).show()
      return
    }

    if (recordPanel.isShowing()) {
      recordPanel.hide()
      return
    }

    if (inputPanel.isShowing) {
      inputPanel.dismiss()
    }

    if (saveController.getInputText().isEmpty()) {
      saveController.clearLink()
    }
    recordPanel.show()
  }

  /**
   * The record action toggles: one tap starts recording, the next stops and saves it.
   */
  private fun handleRecordTap() {
    if (recorder.isRecording()) {
      stopRecordingAndSave()
      return
    }

    startRecording(false)
  }

  private fun refreshVisibleActions() {
    val visibleActions = ActionVisibilityStore.INSTANCE.getVisibleActions(this)

    // When the "note" action is turned off, an open record panel is hidden, but not during a
    // recording.
    if (!visibleActions.contains("note") && recordPanel.isShowing() && !recorder.isRecording()) {
      recordPanel.hide()
    }

    noteController.updateVisibleActions(visibleActions)
    refreshViews()
  }

  /**
   * Needs both a target and non-empty text. The panel is cleared only after enqueue succeeds, so
   * text survives a failed save and the user can retry.
   */
  private fun saveComment() {
    val target = commentPanel.getTarget()
    if (target == null) {
      Toast.makeText(this, "无法保存批注", Toast.LENGTH_SHORT).show()
      return
    }

    val content = commentPanel.getText()
    if (content.isEmpty()) {
      Toast.makeText(this, "请输入批注内容", Toast.LENGTH_SHORT).show()
      return
    }

    try {
      DalvaTorCommentOutbox.INSTANCE.enqueue(this, target.noteId, content, target.source)
      processCommentFiles()
      commentPanel.clearText()
      commentPanel.clearTarget()
      commentPanel.updateButtons()
      inputPanel.dismiss()
      showStatus("批注已保存")
    } catch (error: Exception) {
      Toast.makeText(this, "保存批注失败，请稍后重试", Toast.LENGTH_SHORT).show()
    }
  }

  private fun saveCommentIfPresent() {
    if (commentPanel.getText().isEmpty()) {
      return
    }

    saveComment()
  }

  /**
   * The note is enqueued with the box stored in BoxStore and the editor's current link. Input is
   * reset only on success.
   */
  private fun saveNote() {
    val content = saveController.getInputText()
    if (content.isEmpty()) {
      Toast.makeText(this, "请输入笔记内容", Toast.LENGTH_SHORT).show()
      return
    }

    try {
      DalvaTorOutbox.INSTANCE.enqueue(
        this,
        content,
        BoxStore.INSTANCE.getSelectedBoxId(this),
        saveController.getLink()
      )
      processSaveFiles()
      saveController.clearInput()
      saveController.clearLink()
      saveController.hideSuggestions()
      saveController.refreshBoxPicker()
      saveController.updateSendButton()
      recordPanel.hide()
      showStatus("速记已保存")
    } catch (error: Exception) {
      Toast.makeText(this, "保存失败，请稍后重试", Toast.LENGTH_SHORT).show()
    }
  }

  private fun saveNoteIfPresent() {
    if (saveController.getInputText().isEmpty()) {
      return
    }

    saveNote()
  }

  // Pending outbox files are retried every two minutes while any remain.
  private fun scheduleClipTask() {
    // Cancelling the previous runnable keeps a single timer, and each flush restarts the
    // countdown. For example, a flush at 0 min leaves a file and arms a retry at 2 min; a save at
    // 1 min flushes again and moves the retry to 3 min.
    clipRetryTask?.let(mainHandler::removeCallbacks)
    clipRetryTask = null

    if (!ClipOutbox.INSTANCE.hasPending(this)) {
      return
    }

    val task = Runnable {
      processClipFiles()
    }
    mainHandler.postDelayed(task, 2 * 60 * 1000L)
    clipRetryTask = task
  }

  private fun scheduleCommentTask() {
    commentRetryTask?.let(mainHandler::removeCallbacks)
    commentRetryTask = null

    // Nothing is armed once the comment outbox is empty.
    if (!DalvaTorCommentOutbox.INSTANCE.hasPendingFiles(this)) {
      return
    }

    val task = Runnable {
      processCommentFiles()
    }
    mainHandler.postDelayed(task, 2 * 60 * 1000L)
    commentRetryTask = task
  }

  private fun scheduleSaveTask() {
    saveRetryTask?.let(mainHandler::removeCallbacks)
    saveRetryTask = null

    // Nothing is armed once the note outbox is empty.
    if (!DalvaTorOutbox.INSTANCE.hasPendingFiles(this)) {
      return
    }

    val task = Runnable {
      processSaveFiles()
    }
    mainHandler.postDelayed(task, 2 * 60 * 1000L)
    saveRetryTask = task
  }

  /**
   * Called on every command. The controller is shown with the currently stored visible actions.
   */
  private fun showOverlayViews() {
    saveController.createRootLayout()
    noteController.show(ActionVisibilityStore.INSTANCE.getVisibleActions(this))
  }

  /**
   * isClipping is carried over from the current state because only the clip paths change it.
   * Expanded and running both require the controller to be showing: with isRunning true but the
   * controller hidden, running is published as false.
   */
  private fun updateUiState() {
    DalvaTorStateHolder.INSTANCE.updateState(
      UiState(
        isClipping = DalvaTorStateHolder.INSTANCE.getState().isClipping,
        isPanelExpanded = (recordPanel.isShowing() || inputPanel.isShowing) && noteController.isShowing(),
        isRecording = recorder.isRecording(),
        isRunning = isRunning && noteController.isShowing()
      )
    )
  }
}
