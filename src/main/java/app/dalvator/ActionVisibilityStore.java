/*
 * Persists which quick actions are shown, as a JSON array string under the key
 * visible_actions_json in the private preferences file dinox_floating_note_overlay. Reads and
 * writes pass through the same filter. Each id is trimmed and kept only if it is note, record or
 * clip. Duplicates are removed in first-seen order, and the full default list replaces the result
 * when nothing survives. A missing, blank or unparsable stored value also reads as the defaults,
 * so callers get a non-empty list in every case.
 */
package app.dalvator;

import kotlin.text.StringsKt;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kotlin.collections.CollectionsKt;

import org.json.JSONArray;

import kotlin.jvm.internal.Intrinsics;

public final class ActionVisibilityStore {
    public static final ActionVisibilityStore INSTANCE = new ActionVisibilityStore();

    /**
     * Default order of the actions; it is also the fallback whenever a read or write leaves no
     * valid id.
     */
    private static final List<String> DEFAULT_ACTIONS = CollectionsKt.listOf(new String[]{"note", "record", "clip"});
    /**
     * Derived from the defaults, so the allowed ids are exactly those three.
     */
    private static final Set<String> ALLOWED_ACTIONS = CollectionsKt.toSet(DEFAULT_ACTIONS);

    private ActionVisibilityStore() {
    }

    public final List<String> getVisibleActions(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        SharedPreferences prefs = prefs(context);
        String storedJson = prefs.getString("visible_actions_json", null);
        if (storedJson == null || StringsKt.isBlank(storedJson)) {
            return DEFAULT_ACTIONS;
        }
        try {
            // A JSON syntax error lands in the catch below and yields the defaults instead of
            // propagating.
            return parseActions(new JSONArray(storedJson));
        } catch (Exception e) {
            return DEFAULT_ACTIONS;
        }
    }

    public final void setVisibleActions(Context context, List<String> actionIds) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(actionIds, "actionIds");
        // Example: [" clip", "note", "clip", "x"] is stored as ["clip","note"], and an empty list
        // stores all three defaults.
        List<String> actions = sanitize(actionIds);
        prefs(context).edit().putString("visible_actions_json", new JSONArray(actions).toString()).apply();
    }

    private final SharedPreferences prefs(Context context) {
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("dinox_floating_note_overlay", Context.MODE_PRIVATE);
        Intrinsics.checkNotNullExpressionValue(sharedPreferences, "getSharedPreferences(...)");
        return sharedPreferences;
    }

    // Keeps known action ids in order without duplicates; falls back to the defaults when none remain.
    private final List<String> parseActions(JSONArray array) {
        LinkedHashSet keptActions = new LinkedHashSet();
        int length = array.length();
        for (int i = 0; i < length; i++) {
            // optString returns a non-string element in its text form, so a number such as 5
            // becomes "5" and is then dropped by the allowed-id check.
            String actionId = StringsKt.trim(array.optString(i)).toString();
            if (actionId.length() > 0 && ALLOWED_ACTIONS.contains(actionId)) {
                keptActions.add(actionId);
            }
        }
        return CollectionsKt.toList(keptActions.isEmpty() ? DEFAULT_ACTIONS : keptActions);
    }

    /**
     * Same filter as parseActions, applied to caller input before it is written, so anything
     * written by setVisibleActions is already filtered.
     */
    private final List<String> sanitize(List<String> list) {
        LinkedHashSet keptActions = new LinkedHashSet();
        Iterator it = list.iterator();
        while (it.hasNext()) {
            String actionId = StringsKt.trim((String) it.next()).toString();
            if (actionId.length() > 0 && ALLOWED_ACTIONS.contains(actionId)) {
                keptActions.add(actionId);
            }
        }
        return CollectionsKt.toList(keptActions.isEmpty() ? DEFAULT_ACTIONS : keptActions);
    }
}
