/*
 * Resolves the selected box within a BoxSnapshot and builds snapshots with a new selection, using
 * the box id 111111 as the inbox fallback. selectedBox never returns null: it picks the box whose
 * id equals the snapshot's selected id, then the first box, then a freshly built inbox item.
 * withSelectedBox keeps the box list and only swaps the selected id.
 */
package app.dalvator;

import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.internal.Intrinsics;

public abstract class BoxSelection {
    public static final DalvaTorBoxItem selectedBox(BoxSnapshot boxSnapshot) {
        return findSelected(boxSnapshot);
    }

    public static final BoxSnapshot withSelectedBox(BoxSnapshot boxSnapshot, String boxId) {
        return validatedSelection(boxSnapshot, boxId);
    }

    private static final DalvaTorBoxItem findSelected(BoxSnapshot boxSnapshot) {
        DalvaTorBoxItem next;
        Iterator<DalvaTorBoxItem> it = boxSnapshot.getBoxes().iterator();
        while (true) {
            if (!it.hasNext()) {
                next = null;
                break;
            }
            next = it.next();
            if (Intrinsics.areEqual(next.getId(), boxSnapshot.getSelectedBoxId())) {
                break;
            }
        }
        // A selected id with no matching box, such as one whose box was removed, falls to the
        // first box in list order rather than to the inbox id.
        if (next != null) {
            return next;
        }
        DalvaTorBoxItem firstBox = CollectionsKt.firstOrNull(boxSnapshot.getBoxes());
        return firstBox == null ? new DalvaTorBoxItem("111111", "Inbox", "#A8A29E", 0) : firstBox;
    }

    // Falls back to the inbox id when the box is not in the snapshot.
    private static final BoxSnapshot validatedSelection(BoxSnapshot boxSnapshot, String boxId) {
        List<DalvaTorBoxItem> boxes = boxSnapshot.getBoxes();
        if (boxes == null || !boxes.isEmpty()) {
            Iterator<DalvaTorBoxItem> it = boxes.iterator();
            while (true) {
                if (!it.hasNext()) {
                    boxId = "111111";
                    break;
                }
                // The comparison is exact; unlike BoxStore, the id is not trimmed first, so " abc"
                // does not match "abc".
                if (Intrinsics.areEqual(it.next().getId(), boxId)) {
                    break;
                }
            }
        } else {
            boxId = "111111";
        }
        return boxSnapshot.copy(boxSnapshot.getBoxes(), boxId);
    }
}
