/*
 * Checks two empty cases: flushing a PendingFlush with nothing queued hands no batch to the
 * GraphProcessor, and a ResourceTracker without handles returns null from acquire both before and
 * after close.
 */
package app.session

import app.core.UiState
import app.graph.GraphProcessor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class SessionTest {
  @Test
  fun flushWithNothingPendingHandsNothingOn() {
    val handed = mutableListOf<List<*>>()
    PendingFlush(SessionLock(), GraphProcessor { handed += it }, CoroutineScope(Dispatchers.Unconfined)).flush()
    assertEquals(emptyList<List<*>>(), handed)
  }

  @Test
  fun trackerWithoutHandlesAcquiresNothingBeforeOrAfterClose() {
    val tracker = ResourceTracker()
    val request = object : UiState {}
    assertNull(tracker.acquire(request))
    tracker.close()
    // A second close must not throw.
    tracker.close()
    assertNull(tracker.acquire(request))
  }
}
