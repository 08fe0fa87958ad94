package od

import android.app.PendingIntent
import android.os.Build

object PendingIntentFlags {
  /** Mutable from Android 12 on, because the location provider fills in the intent's extras. */
  fun flagsFor(sdkInt: Int): Int =
    PendingIntent.FLAG_UPDATE_CURRENT or (if (sdkInt >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else 0)
}
