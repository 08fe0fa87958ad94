/*
 * Stores a tag snapshot as raw JSON in the same preferences file as DalvaTorAnchorStore, under its
 * own key, and parses it back into a TagSnapshot. saveTagSnapshot stores the string exactly as
 * given. loadTagSnapshot does all the parsing. It falls back to version 1, an empty updatedAt and
 * no tags when the value is missing, blank or not valid JSON.
 */
package app.dalvator;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.LinkedHashSet;
import java.util.Set;

import kotlin.collections.CollectionsKt;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.text.StringsKt;

import kotlin.jvm.internal.Intrinsics;

public final class DalvaTorTagSnapshotStore {
    public static final DalvaTorTagSnapshotStore INSTANCE = new DalvaTorTagSnapshotStore();

    private DalvaTorTagSnapshotStore() {
    }

    private final SharedPreferences getPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences("dinox_floating_note_overlay", Context.MODE_PRIVATE);
    }

    public final TagSnapshot loadTagSnapshot(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        SharedPreferences prefs = getPreferences(context);
        String raw = prefs.getString("tag_snapshot_json", null);
        if (raw == null || StringsKt.isBlank(raw)) {
            return new TagSnapshot(1, "", CollectionsKt.emptyList());
        }
        try {
            JSONObject json = new JSONObject(raw);
            // A missing or non-array "tags" value is read as an empty array, so the snapshot still
            // loads with no tags.
            JSONArray tags = json.optJSONArray("tags");
            if (tags == null) {
                tags = new JSONArray();
            }
            // A LinkedHashSet drops repeated tags after trimming and keeps the order in which they
            // first appear. For example, [" a", "b", "a "] gives [a, b], and blank entries are
            // skipped.
            Set parsedTags = new LinkedHashSet();
            int length = tags.length();
            for (int i = 0; i < length; i++) {
                String tag = tags.optString(i);
                Intrinsics.checkNotNullExpressionValue(tag, "optString(...)");
                CharSequence trimmed = StringsKt.trim(tag).toString();
                if (trimmed.length() > 0) {
                    parsedTags.add(trimmed);
                }
            }
            // A missing version reads as 1, and a missing updatedAt reads as an empty string.
            int version = json.optInt("version", 1);
            String updatedAtMs = json.optString("updatedAt", "");
            Intrinsics.checkNotNullExpressionValue(updatedAtMs, "optString(...)");
            return new TagSnapshot(version, updatedAtMs, CollectionsKt.toList(parsedTags));
        } catch (Exception e) {
            return new TagSnapshot(1, "", CollectionsKt.emptyList());
        }
    }

    public final void saveTagSnapshot(Context context, String snapshotJson) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(snapshotJson, "snapshotJson");
        getPreferences(context).edit().putString("tag_snapshot_json", snapshotJson).apply();
    }
}
