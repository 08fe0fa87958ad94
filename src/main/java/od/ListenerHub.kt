/*
 * Keeps three separate registries of callbacks keyed by random UUID tokens. Each add returns the
 * token that the matching remove takes, and each emit calls every listener of its kind.
 * ConcurrentHashMap lets listeners be added or removed from other threads while an emit iterates.
 * Its iteration is weakly consistent, so a listener added during an emit may or may not be called.
 * Removing an unknown token does nothing.
 */
package od

import com.jalderix.nitro.nitrogeolocation.BackgroundEventEnvelope
import com.jalderix.nitro.nitrogeolocation.BackgroundLocation
import com.jalderix.nitro.nitrogeolocation.LocationError
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/** The JS listeners for background locations, errors and events, each under the token that removes it. */
class ListenerHub {
  private val locationListeners = ConcurrentHashMap<String, (BackgroundLocation) -> Unit>()
  private val errorListeners = ConcurrentHashMap<String, (LocationError) -> Unit>()
  private val eventListeners = ConcurrentHashMap<String, (BackgroundEventEnvelope) -> Unit>()

  fun addLocationListener(listener: (BackgroundLocation) -> Unit): String = add(locationListeners, listener)

  fun removeLocationListener(token: String) {
    locationListeners.remove(token)
  }

  fun addErrorListener(listener: (LocationError) -> Unit): String = add(errorListeners, listener)

  fun removeErrorListener(token: String) {
    errorListeners.remove(token)
  }

  fun addEventListener(listener: (BackgroundEventEnvelope) -> Unit): String = add(eventListeners, listener)

  fun removeEventListener(token: String) {
    eventListeners.remove(token)
  }

  /**
   * Listeners run on the emitting thread in map order, not the order they were added, and one that
   * throws stops the rest.
   */
  fun emitLocation(location: BackgroundLocation) = locationListeners.values.forEach { it(location) }

  fun emitError(error: LocationError) = errorListeners.values.forEach { it(error) }

  fun emitEvent(event: BackgroundEventEnvelope) = eventListeners.values.forEach { it(event) }

  /**
   * A fresh token is made on every add, so the same function added twice is called twice until
   * both tokens are removed.
   */
  private fun <T> add(listeners: MutableMap<String, T>, listener: T): String =
    UUID.randomUUID().toString().also { listeners[it] = listener }
}
