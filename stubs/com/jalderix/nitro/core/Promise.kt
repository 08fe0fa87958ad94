// Stand-in for the Nitro modules runtime: a Promise that a hybrid object returns to JS. async() runs its block on a
// worker thread, as Nitro does; the JS side (here the example host or a test) waits for it with await().
package com.jalderix.nitro.core

import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

class Promise<T> {
  private val latch = CountDownLatch(1)
  private var result: T? = null
  private var error: Throwable? = null

  fun resolve(value: T) {
    if (latch.count == 0L) return
    result = value
    latch.countDown()
  }

  fun reject(error: Throwable) {
    if (latch.count == 0L) return
    this.error = error
    latch.countDown()
  }

  /** Waits until the promise settles, running [idle] meanwhile; returns the value or throws the rejection. */
  @Suppress("UNCHECKED_CAST")
  fun await(timeoutMs: Long = 30_000, idle: () -> Unit = {}): T {
    val deadline = System.currentTimeMillis() + timeoutMs
    while (!latch.await(5, TimeUnit.MILLISECONDS)) {
      idle()
      if (System.currentTimeMillis() > deadline) throw IllegalStateException("Promise did not settle")
    }
    error?.let { throw it }
    return result as T
  }

  companion object {
    private val pool = Executors.newCachedThreadPool { Thread(it, "nitro-promise").apply { isDaemon = true } }

    fun <T> async(block: () -> T): Promise<T> {
      val promise = Promise<T>()
      pool.execute {
        try {
          promise.resolve(block())
        } catch (e: Throwable) {
          promise.reject(e)
        }
      }
      return promise
    }

    fun <T> resolved(value: T): Promise<T> = Promise<T>().apply { resolve(value) }
  }
}
