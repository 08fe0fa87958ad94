/*
 * One pending position request with its callback, options, handler, ordered providers and an
 * absolute deadline on the elapsed-realtime clock.
 */
package com.jalderix.nitro.nitrogeolocation

import android.os.CancellationSignal
import android.os.Handler
import android.os.SystemClock

import java.util.UUID

data class PositionRequest(
    val id: UUID,
    val resolver: (Position) -> Unit,
    val options: GeolocationOptions,
    val handler: Handler,
    val providers: List<String>,
    val deadlineElapsedRealtime: Long,
    var providerIndex: Int = 0,
    var cancellationSignal: CancellationSignal? = null
) {
    /**
     * Deadline minus now, floored at zero: a deadline of 5000 checked at 5200 gives 0, never -200.
     */
    fun getRemainingMillis(): Long {
        return (deadlineElapsedRealtime - SystemClock.elapsedRealtime()).coerceAtLeast(0L)
    }
}
