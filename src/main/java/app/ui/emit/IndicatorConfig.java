/*
 * Wraps one IndicatorParams, fixed at construction and returned unchanged by getConfig, beside a
 * public static constant STABILITY assigned 8 in the static initializer.
 */
package app.ui.emit;

import indicator.IndicatorParams;

public final class IndicatorConfig {
    public static final int STABILITY;
    private final IndicatorParams config;

    static {
        STABILITY = 8;
    }

    public IndicatorConfig(IndicatorParams config) {
        this.config = config;
    }

    public final IndicatorParams getConfig() {
        return this.config;
    }
}
