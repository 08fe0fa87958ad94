package expo.modules.agentbackground

import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Foreground service that keeps the app process promoted while agent work runs.
 *
 * The service is started via [ContextCompat.startForegroundService] and promotes itself with
 * [startForeground] in [onCreate] before any real work.
 *
 * Promotion is synchronous from the caller's perspective: [acquire] blocks until [onCreate]
 * successfully promotes the service or the promotion timeout elapses. If startup fails, [acquire]
 * propagates the captured [Throwable], [stopSelf] drains the abandoned start, and [onDestroy]
 * resets the promoted flag and fails any pending promotion.
 */
class AgentBackgroundService : Service() {

  override fun onBind(intent: Intent?): IBinder? = null

  override fun onCreate() {
    super.onCreate()
    promoteToForeground()
  }

  private fun failPending(error: Throwable) {
    synchronized(lock) {
      pendingFuture?.completeExceptionally(error)
    }
  }

  private fun promoteToForeground() {
    try {
      startForeground()
      promoted.set(true)
      synchronized(lock) {
        pendingFuture?.complete(Unit)
      }
    } catch (t: Throwable) {
      // A failed promotion clears the flag, fails any waiting acquire at once instead of leaving
      // it to time out, and stops the service so the abandoned start does not linger.
      promoted.set(false)
      failPending(t)
      stopSelf()
    }
  }

  private fun startForeground() {
    val foregroundServiceType =
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
      } else {
        0
      }
    ServiceCompat.startForeground(
      this,
      NOTIFICATION_ID,
      AgentBackgroundNotification.build(this),
      foregroundServiceType
    )
  }

  override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
    // Repeated starts do not re-promote an already-promoted service.
    if (!promoted.get()) {
      promoteToForeground()
    }
    // After the system kills the process, the service is not recreated; a later acquire must start
    // it again.
    return START_NOT_STICKY
  }

  override fun onTimeout(startId: Int, fgsType: Int) {
    // Foreground service timed out. Stop the service; a pending caller's future is failed by onDestroy.
    stopForeground(STOP_FOREGROUND_REMOVE)
    stopSelf(startId)
  }

  override fun onDestroy() {
    promoted.set(false)
    // A caller still blocked in acquire fails now, not after the timeout. This has no effect on a
    // future that has already completed.
    failPending(IllegalStateException("Agent background service stopped before promotion"))
    super.onDestroy()
  }

  companion object {
    private const val NOTIFICATION_ID = 20176
    private val lock = Any()
    private var pendingFuture: CompletableFuture<Unit>? = null
    private val promoted = AtomicBoolean(false)

    fun isActive(): Boolean = promoted.get()

    fun acquire(context: Context) {
      // This fast path takes no lock; promoted is atomic, and a true value means startForeground
      // already succeeded.
      if (promoted.get()) {
        return
      }

      // Coalesce concurrent acquirers onto the same in-flight future.
      val future: CompletableFuture<Unit>
      synchronized(lock) {
        val existing = pendingFuture
        // A finished future, whether it succeeded or failed, is never reused, so a new start is
        // issued.
        if (existing != null && !existing.isDone) {
          future = existing
        } else {
          future = CompletableFuture()
          pendingFuture = future
          try {
            ContextCompat.startForegroundService(context, Intent(context, AgentBackgroundService::class.java))
          } catch (t: Throwable) {
            // If the start call throws, the get below rethrows at once instead of waiting out the
            // timeout.
            future.completeExceptionally(t)
          }
        }
      }

      try {
        // Wait for the service's onCreate to call startForeground. If that never happens within
        // the timeout, something is wrong with service startup — propagate rather than
        // silently continue unprotected.
        future.get(PROMOTION_TIMEOUT_MS, TimeUnit.MILLISECONDS)
      } catch (t: Throwable) {
        // Null the slot (if it still holds this future) and fail its waiters with the same error.
        synchronized(lock) {
          // Only clear the slot if it still holds this future. Another acquirer may already have
          // installed a newer one.
          if (pendingFuture === future) {
            pendingFuture = null
            future.completeExceptionally(t)
          }
        }
        throw t
      } finally {
        // Under success OR failure paths, if the future has since completed, clear the slot so
        // the next acquire starts a fresh promotion instead of reusing a terminal future.
        synchronized(lock) {
          if (pendingFuture === future && future.isDone) {
            pendingFuture = null
          }
        }
      }
    }

    fun release(context: Context) {
      context.stopService(Intent(context, AgentBackgroundService::class.java))
    }

    /**
     * This is 10 seconds. acquire blocks its caller at most this long.
     */
    private const val PROMOTION_TIMEOUT_MS = 10_000L
  }
}
