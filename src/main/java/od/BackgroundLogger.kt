/*
 * Writes debug-level messages to Logcat under the NitroBackgroundLocation tag.
 */
package od

import android.util.Log

object BackgroundLogger {
  fun log(message: String) {
    Log.d("NitroBackgroundLocation", message)
  }
}
