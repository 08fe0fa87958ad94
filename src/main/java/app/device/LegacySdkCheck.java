/*
 * Reports whether the device runs an Android API level below R, API 30. The value is read once,
 * when the class loads.
 */
package app.device;

public final class LegacySdkCheck {

    /* Object Lifecycle */

    private LegacySdkCheck() {
    }

    /* Properties */

    public static final LegacySdkCheck INSTANCE = new LegacySdkCheck();
    private static final boolean IS_LEGACY_SDK = android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.R;

    /* Functions */

    public final boolean isLegacySdk() {
        return IS_LEGACY_SDK;
    }
}
