/*
 * Persists the box list and the selected box in the private preferences file
 * dinox_floating_note_overlay, which ActionVisibilityStore also uses under other keys. Snapshots
 * arrive as JSON of the form {"boxes":[{id,name,color,depth}]}, are normalized by parseBoxes and
 * are written back in normalized form. Every read repeats the same cleanup on that stored data.
 * The selected id is checked against the current list on each load, save and set, with the inbox
 * id 111111 as the fallback. getSelectedBoxId reports the inbox as an empty string.
 */
package app.dalvator;

import kotlin.ranges.RangesKt;

import kotlin.text.Regex;
import kotlin.text.StringsKt;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

public final class BoxStore {
    public static final BoxStore INSTANCE = new BoxStore();

    private BoxStore() {
    }

    public final BoxSnapshot loadState(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        SharedPreferences prefs = context.getSharedPreferences("dinox_floating_note_overlay", Context.MODE_PRIVATE);
        // A missing key gives null, which parseBoxes turns into the inbox-only list.
        List<DalvaTorBoxItem> boxes = parseBoxes(prefs.getString("box_snapshot_json", null));
        String storedId = prefs.getString("selected_box_id", null);
        if (storedId == null) {
            storedId = "";
        }
        // A stored id that no longer appears among the boxes reads as the inbox, while the stored
        // value itself stays as it is until the next write.
        String selectedId = validSelectedId(storedId, boxes);
        return new BoxSnapshot(boxes, selectedId);
    }

    public final String getSelectedBoxId(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        String selectedBoxId = loadState(context).getSelectedBoxId();
        // Example: a stored selection of 111111, or of a box that is no longer listed, both return
        // "".
        return Intrinsics.areEqual(selectedBoxId, "111111") ? "" : selectedBoxId;
    }

    public final void setSelectedBox(Context context, String boxId) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(boxId, "boxId");
        // Validated against the stored box list, so selecting an id that is not saved yet stores
        // the inbox id instead.
        String selectedId = validSelectedId(boxId, loadState(context).getBoxes());
        SharedPreferences prefs = context.getSharedPreferences("dinox_floating_note_overlay", Context.MODE_PRIVATE);
        prefs.edit().putString("selected_box_id", selectedId).apply();
    }

    public final void saveSnapshot(Context context, String snapshotJson) {
        try {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(snapshotJson, "snapshotJson");
            List<DalvaTorBoxItem> boxes = parseBoxes(snapshotJson);
            SharedPreferences prefs = context.getSharedPreferences("dinox_floating_note_overlay", Context.MODE_PRIVATE);
            String storedId = prefs.getString("selected_box_id", null);
            if (storedId == null) {
                storedId = "";
            }
            // The current selection is rechecked against the incoming boxes; if its box was
            // removed, the selection moves to the inbox in the same edit.
            String selectedId = validSelectedId(storedId, boxes);
            JSONArray json = toJson(boxes);
            // Both keys go into one editor, so the boxes and the selection are applied together;
            // apply writes to disk asynchronously.
            prefs.edit().putString("box_snapshot_json", new JSONObject().put("boxes", json).toString()).putString("selected_box_id", selectedId).apply();
        } catch (Throwable thrown) {
            // Any failure, including a failed null-argument check, is rethrown as the same
            // Throwable rather than wrapped.
            throw rethrow(thrown);
        }
    }

    // Passes a checked exception on unchanged without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // At most 80 valid boxes, always led by the inbox; any parse failure yields the inbox alone.
    private final List<DalvaTorBoxItem> parseBoxes(String json) {
        try {
            // A null json becomes "", which the JSONObject constructor rejects, so a never-saved
            // snapshot ends in the catch and returns the inbox alone; a missing boxes key gives an
            // empty array instead.
            JSONArray entries = new JSONObject(json != null ? json : "").optJSONArray("boxes");
            if (entries == null) {
                entries = new JSONArray();
            }
            List list = CollectionsKt.createListBuilder();
            int length = entries.length();
            for (int i = 0; i < length; i++) {
                JSONObject entry = entries.optJSONObject(i);
                if (entry != null) {
                    String id = entry.optString("id");
                    Intrinsics.checkNotNullExpressionValue(id, "optString(...)");
                    // Ids are trimmed and cut to 96 characters and names to 40; entries where
                    // either ends up empty are skipped and do not count toward the cap.
                    String truncatedId = truncate(id, 96);
                    String name = entry.optString("name");
                    Intrinsics.checkNotNullExpressionValue(name, "optString(...)");
                    String truncatedName = truncate(name, 40);
                    if (truncatedId.length() != 0 && truncatedName.length() != 0) {
                        String color = entry.optString("color");
                        Intrinsics.checkNotNullExpressionValue(color, "optString(...)");
                        // An invalid color becomes the default color, and depth is clamped to
                        // 0..4, so 7 becomes 4 and -2 becomes 0.
                        list.add(new DalvaTorBoxItem(truncatedId, truncatedName, sanitizeColor(color), RangesKt.coerceIn(entry.optInt("depth", 0), 0, 4)));
                        // The cap counts parsed entries before the inbox is moved to the front, so
                        // the result holds up to 81 items when no parsed entry has the inbox id.
                        if (list.size() >= 80) {
                            break;
                        }
                    }
                }
            }
            return withInboxFirst(CollectionsKt.build(list));
        } catch (Exception e) {
            return CollectionsKt.listOf(defaultInbox());
        }
    }

    private final JSONArray toJson(List<DalvaTorBoxItem> list) throws JSONException {
        JSONArray boxArray = new JSONArray();
        for (DalvaTorBoxItem dalvaTorBoxItem : list) {
            boxArray.put(new JSONObject().put("id", dalvaTorBoxItem.getId()).put("name", dalvaTorBoxItem.getName()).put("color", dalvaTorBoxItem.getColor()).put("depth", dalvaTorBoxItem.getDepth()));
        }
        return boxArray;
    }

    private final List<DalvaTorBoxItem> withInboxFirst(List<DalvaTorBoxItem> list) {
        // Drops any entry with the inbox id, so a stored inbox's name, color and depth are
        // replaced by the defaults; the default inbox then leads and the other boxes keep their
        // parsed order.
        Collection otherBoxes = new ArrayList();
        for (DalvaTorBoxItem item : list) {
            if (!Intrinsics.areEqual(item.getId(), "111111")) {
                otherBoxes.add(item);
            }
        }
        return CollectionsKt.plus((Collection<? extends DalvaTorBoxItem>) CollectionsKt.listOf(defaultInbox()), otherBoxes);
    }

    private final DalvaTorBoxItem defaultInbox() {
        return new DalvaTorBoxItem("111111", "Inbox", "#A8A29E", 0);
    }

    private final String truncate(String value, int maxLength) {
        return StringsKt.take(StringsKt.trim(value).toString(), maxLength);
    }

    private final String sanitizeColor(String color) {
        String trimmedColor = StringsKt.trim(color).toString();
        // Accepts only # followed by exactly six hex digits in either case; "#abc", or six digits
        // without the #, falls back to the default color.
        return new Regex("^#[0-9a-fA-F]{6}$").matches(trimmedColor) ? trimmedColor : "#A8A29E";
    }

    private final String validSelectedId(String boxId, List<DalvaTorBoxItem> list) {
        DalvaTorBoxItem found;
        // Trims the candidate and cuts it to 96 characters, the same way parsed ids were, so " abc
        // " matches a stored "abc".
        String trimmedId = truncate(boxId, 96);
        if (trimmedId.length() == 0) {
            return "111111";
        }
        if (list == null || !list.isEmpty()) {
            Iterator<DalvaTorBoxItem> it = list.iterator();
            while (true) {
                if (!it.hasNext()) {
                    found = null;
                    break;
                }
                found = it.next();
                if (Intrinsics.areEqual(found.getId(), trimmedId)) {
                    break;
                }
            }
            if (found != null) {
                return trimmedId;
            }
        }
        return "111111";
    }
}
