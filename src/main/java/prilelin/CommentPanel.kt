package prilelin

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.longPreferencesKey

/**
 * The key of the counter that each update of a placed widget bumps in its Glance state.
 */
object CommentPanel {
    private val updateCounter = longPreferencesKey("quavatec_update_counter")

    fun updateCounterKey(): Preferences.Key<Long> = updateCounter
}
