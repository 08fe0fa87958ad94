/*
 * Seven curve interpolation kinds; ENTRIES holds them in declaration order.
 */
package app.chart;

import kotlin.enums.EnumEntries;

enum CurveType {
    LINEAR,
    MONOTONE,
    STEP_START,
    STEP_END,
    STEP_CENTER,
    CARDINAL,
    CATMULL_ROM;

    private static final EnumEntries ENTRIES = kotlin.enums.EnumEntriesKt.enumEntries(values());
}
