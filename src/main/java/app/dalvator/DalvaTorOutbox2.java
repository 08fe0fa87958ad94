package app.dalvator;

import Tj.Charsets;
import Tj.StringsKt;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import ji.UInt;

import ki.CollectionsKt;

import mi.ComparisonsKt;

import org.json.JSONException;
import org.json.JSONObject;

import ui.FilesKt;

import zi.Intrinsics;

/**
 * File-based outbox for note comments. A file is created as queued-<ms>-<fingerprint>.json and
 * moves to a processing- name once collected, so the prefix alone tells its state.
 */
public final class DalvaTorOutbox2 {
    public static final DalvaTorOutbox2 INSTANCE = new DalvaTorOutbox2();

    private DalvaTorOutbox2() {
    }

    /**
     * Called before every read or write, so callers never have to check that the directory exists.
     */
    private final File ensureOutboxDir(Context context) {
        File dir = new File(context.getFilesDir(), "floating_note_comment_outbox");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    private final boolean isCommentJson(String name) {
        return StringsKt.F(name, ".json", false, 2, null);
    }

    // Renames a queued file to its processing form; keeps the original file if the rename fails.
    private final File markProcessing(File queued, final long nowTs) {
        String queuedName = queued.getName();
        Intrinsics.g(queuedName, "getName(...)");
        String processingName = StringsKt.R(queuedName, "queued-", "processing-" + nowTs + "-", false, 4, null);
        File processing = new File(queued.getParentFile(), processingName);
        if (queued.renameTo(processing)) {
            return processing;
        }
        return queued;
    }

    /**
     * Both checks run on the values that are stored, so no payload is written with an empty note
     * id or content. Returns the written file.
     */
    public final File enqueue(Context context, String noteId, String content, String source) throws JSONException {
        Intrinsics.h(context, "context");
        Intrinsics.h(noteId, "noteId");
        Intrinsics.h(content, "content");
        Intrinsics.h(source, "source");
        File dir = ensureOutboxDir(context);
        String safeNoteId = StringsKt.t1(noteId).toString();
        String safeContent = StringsKt.t1(content).toString();
        if (safeNoteId.length() == 0) {
            throw new IllegalArgumentException("COMMENT_NOTE_ID_REQUIRED");
        }
        if (safeContent.length() == 0) {
            throw new IllegalArgumentException("COMMENT_CONTENT_REQUIRED");
        }
        long now = System.currentTimeMillis();
        // The fingerprint depends only on note id and content, so the millisecond timestamp is
        // what keeps names of repeated comments apart.
        String fingerprint = UInt.k(UInt.g(safeNoteId.hashCode())) + "-" + UInt.k(UInt.g(safeContent.hashCode()));
        File target = new File(dir, "queued-" + now + "-" + fingerprint + ".json");
        JSONObject payload = new JSONObject()
                .put("noteId", safeNoteId)
                .put("content", safeContent)
                .put("source", StringsKt.E1(StringsKt.t1(source).toString(), 48));
        String json = payload.toString();
        Intrinsics.g(json, "toString(...)");
        FilesKt.n(target, json, Charsets.b);
        return target;
    }

    /**
     * Counts processing files even before they are due, so this can be true while
     * collectDuePending returns nothing.
     */
    public final boolean hasPendingFiles(Context context) {
        Intrinsics.h(context, "context");
        File dir = ensureOutboxDir(context);
        File[] filesArray = dir.listFiles();
        // A missing or unreadable directory is treated as empty.
        if (filesArray == null) {
            filesArray = new File[0];
        }
        File[] files = filesArray;
        for (File file : files) {
            if (file.isFile()) {
                String name = file.getName();
                Intrinsics.g(name, "getName(...)");
                if (isCommentJson(name)) {
                    String queuedName = file.getName();
                    Intrinsics.g(queuedName, "getName(...)");
                    boolean isQueued = StringsKt.V(queuedName, "queued-", false, 2, null);
                    if (isQueued) {
                        return true;
                    }
                    String processingName = file.getName();
                    Intrinsics.g(processingName, "getName(...)");
                    boolean isProcessing = StringsKt.V(processingName, "processing-", false, 2, null);
                    if (isProcessing) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Queued files are renamed and returned at once. Processing files are returned only when due.
     * Files with neither prefix are ignored.
     */
    public final List collectDuePending(Context context) {
        Intrinsics.h(context, "context");
        File dir = ensureOutboxDir(context);
        // One timestamp serves the whole batch, for renames and due checks alike.
        long now = System.currentTimeMillis();
        File[] filesArray = dir.listFiles();
        if (filesArray == null) {
            filesArray = new File[0];
        }
        File[] files = filesArray;
        Collection arrayList = new ArrayList();
        for (File file : files) {
            if (file.isFile()) {
                String name = file.getName();
                Intrinsics.g(name, "getName(...)");
                if (isCommentJson(name)) {
                    arrayList.add(file);
                }
            }
        }
        // Sorting happens before any rename, so results come back oldest first.
        List<File> candidates = CollectionsKt.c1(arrayList, new LastModifiedComparator());
        List result = new ArrayList();
        for (File item : candidates) {
            File picked = null;
            String name = item.getName();
            Intrinsics.g(name, "getName(...)");
            boolean isQueued = StringsKt.V(name, "queued-", false, 2, null);
            if (isQueued) {
                Intrinsics.e(item);
                picked = markProcessing(item, now);
            } else {
                String processingName = item.getName();
                Intrinsics.g(processingName, "getName(...)");
                boolean isProcessing = StringsKt.V(processingName, "processing-", false, 2, null);
                if (isProcessing) {
                    // Files stuck in processing for two minutes or more are picked up again.
                    boolean due = now - item.lastModified() >= 120000;
                    if (due) {
                        // Resets the clock so the file is not handed out again for another two
                        // minutes. For example, lastModified 0 and now 120000 is due, and the next
                        // check can pass no earlier than 240000.
                        item.setLastModified(now);
                        picked = item;
                    }
                }
            }
            if (picked != null) {
                result.add(picked);
            }
        }
        return result;
    }

    // Orders outbox files oldest first.
    private static final class LastModifiedComparator implements Comparator {
        @Override
        public final int compare(Object obj, Object obj2) {
            return ComparisonsKt.d(((File) obj).lastModified(), ((File) obj2).lastModified());
        }
    }
}
