/*
 * The two sides, ABOVE and BELOW, on which DalvaTorSuggestionPanelLayout can place its panel.
 */
package app.dalvator;

import kotlin.enums.EnumEntries;

import kotlin.enums.EnumEntriesKt;

public enum DalvaTorPlacement {
    ABOVE,
    BELOW;

    private static final EnumEntries ENTRIES = EnumEntriesKt.enumEntries(values());
}
