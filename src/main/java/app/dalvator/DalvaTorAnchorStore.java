/*
 * Saves one DalvaTorAnchor in the app's private shared preferences and reads it back. loadAnchor
 * returns null until anchor_y has been written. saveAnchor writes the dock flag and also a
 * matching anchor_x, so both branches of loadAnchor find the same side.
 */
package app.dalvator;

import android.content.Context;
import android.content.SharedPreferences;

import kotlin.jvm.internal.Intrinsics;

import kotlin.ranges.RangesKt;

public final class DalvaTorAnchorStore {
    public static final DalvaTorAnchorStore INSTANCE = new DalvaTorAnchorStore();

    private DalvaTorAnchorStore() {
    }

    private final SharedPreferences getPreferences(Context context) {
        // The application context is used, so every caller reaches the same preferences file
        // whichever context it passes.
        return context.getApplicationContext().getSharedPreferences("dinox_floating_note_overlay", Context.MODE_PRIVATE);
    }

    public final DalvaTorAnchor loadAnchor(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        SharedPreferences prefs = getPreferences(context);
        if (!prefs.contains("anchor_y")) {
            return null;
        }
        // If no dock flag is stored, the side comes from anchor_x: 0 or less, or a missing value,
        // means left. For example, anchor_x=1 gives right.
        boolean isDockedLeft = prefs.contains("anchor_dock_left")
                ? prefs.getBoolean("anchor_dock_left", false)
                : prefs.getInt("anchor_x", 0) <= 0;
        // A stored fraction is clamped on load, so 1.4 comes back as 1.0 and -0.2 as 0.0. A
        // missing key gives null.
        return new DalvaTorAnchor(
                isDockedLeft,
                prefs.getInt("anchor_y", 0),
                prefs.contains("anchor_y_fraction")
                    ? Float.valueOf(RangesKt.coerceIn(prefs.getFloat("anchor_y_fraction", 0.0f), 0.0f, 1.0f))
                    : null);
    }

    public final void saveAnchor(Context context, DalvaTorAnchor anchor) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(anchor, "anchor");
        SharedPreferences.Editor editor = getPreferences(context).edit()
                .putBoolean("anchor_dock_left", anchor.isDockedLeft())
                .putInt("anchor_x", !anchor.isDockedLeft() ? 1 : 0)
                .putInt("anchor_y", anchor.getY());
        // A null fraction removes the key, so a fraction saved earlier is not returned with the
        // new anchor.
        if (anchor.getYFraction() == null) {
            editor.remove("anchor_y_fraction");
        } else {
            editor.putFloat("anchor_y_fraction", RangesKt.coerceIn(anchor.getYFraction().floatValue(), 0.0f, 1.0f));
        }
        editor.apply();
    }
}
