/*
 * Keeps a queue of comments as JSON files in a folder under the app's files directory. enqueue
 * writes files named "queued-<ms>-<fingerprint>.json". collectDuePending lists them oldest first
 * and claims each queued file by renaming it to "processing-<ms>-…". It also hands back processing
 * files that have sat for two minutes or more. hasPendingFiles reports whether any queued or
 * processing file exists. The directory is the only shared state, so every call reads it fresh and
 * file names and timestamps carry the whole queue status.
 */
package app.dalvator;

import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import kotlin.collections.CollectionsKt;

import kotlin.comparisons.ComparisonsKt;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.io.FilesKt;

import kotlin.jvm.internal.Intrinsics;

public final class DalvaTorCommentOutbox {
    /**
     * Single shared instance; the object holds no fields, so all state lives in the outbox
     * directory.
     */
    public static final DalvaTorCommentOutbox INSTANCE = new DalvaTorCommentOutbox();

    private DalvaTorCommentOutbox() {
    }

    /**
     * Each public method calls this first, so listing and writing always target the same folder,
     * created on first use.
     */
    private final File ensureOutboxDir(Context context) {
        File dir = new File(context.getFilesDir(), "floating_note_comment_outbox");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * The match is case-sensitive, so "a.JSON" is not treated as a comment file.
     */
    private final boolean isCommentJson(String name) {
        return StringsKt.endsWith(name, ".json", false);
    }

    // Renames a queued file to its processing form; keeps the original file if the rename fails.
    private final File markProcessing(File queued, final long nowTs) {
        String queuedName = queued.getName();
        Intrinsics.checkNotNullExpressionValue(queuedName, "getName(...)");
        // For example, "queued-1000-5-7.json" claimed at nowTs 2000 becomes
        // "processing-2000-1000-5-7.json". The original timestamp and fingerprint stay in the
        // name.
        String processingName = StringsKt.replace(queuedName, "queued-", "processing-" + nowTs + "-", false);
        File processing = new File(queued.getParentFile(), processingName);
        if (queued.renameTo(processing)) {
            // The renamed file keeps its modification time, so the claim time is set on it: its
            // two-minute window starts now.
            processing.setLastModified(nowTs);
            return processing;
        }
        // The file keeps its "queued-" prefix, so the next collectDuePending call will try to
        // claim it again.
        return queued;
    }

    /**
     * Trims note id and content and rejects blank ones with IllegalArgumentException. It then
     * writes the payload and returns the new file.
     */
    public final File enqueue(Context context, String noteId, String content, String source) throws JSONException {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(noteId, "noteId");
        Intrinsics.checkNotNullParameter(content, "content");
        Intrinsics.checkNotNullParameter(source, "source");
        File dir = ensureOutboxDir(context);
        String safeNoteId = StringsKt.trim(noteId).toString();
        String safeContent = StringsKt.trim(content).toString();
        if (safeNoteId.length() == 0) {
            throw new IllegalArgumentException("COMMENT_NOTE_ID_REQUIRED");
        }
        if (safeContent.length() == 0) {
            throw new IllegalArgumentException("COMMENT_CONTENT_REQUIRED");
        }
        long now = System.currentTimeMillis();
        // Hash codes are written as unsigned decimals, so a hash of -1 becomes "4294967295" and
        // the name never holds a minus sign. The same note and content queued in the same
        // millisecond give the same name, and the second write replaces the first.
        String fingerprint = Integer.toUnsignedString(safeNoteId.hashCode()) + "-" + Integer.toUnsignedString(safeContent.hashCode());
        File target = new File(dir, "queued-" + now + "-" + fingerprint + ".json");
        JSONObject payload = new JSONObject()
                .put("noteId", safeNoteId)
                .put("content", safeContent)
                .put("source", StringsKt.take(StringsKt.trim(source).toString(), 48));
        String json = payload.toString();
        Intrinsics.checkNotNullExpressionValue(json, "toString(...)");
        FilesKt.writeText(target, json, Charsets.UTF_8);
        return target;
    }

    /**
     * Returns true at the first queued or processing JSON file, even if that processing file is
     * not yet due for a retry.
     */
    public final boolean hasPendingFiles(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        File dir = ensureOutboxDir(context);
        File[] filesArray = dir.listFiles();
        // listFiles gives null when the folder cannot be read; that is treated as an empty queue.
        if (filesArray == null) {
            filesArray = new File[0];
        }
        File[] files = filesArray;
        for (File file : files) {
            if (file.isFile()) {
                String name = file.getName();
                Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
                if (isCommentJson(name)) {
                    String queuedName = file.getName();
                    Intrinsics.checkNotNullExpressionValue(queuedName, "getName(...)");
                    boolean isQueued = StringsKt.startsWith(queuedName, "queued-", false);
                    if (isQueued) {
                        return true;
                    }
                    String processingName = file.getName();
                    Intrinsics.checkNotNullExpressionValue(processingName, "getName(...)");
                    boolean isProcessing = StringsKt.startsWith(processingName, "processing-", false);
                    if (isProcessing) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Has side effects: it renames queued files and touches processing files, so a file returned
     * here is not returned again for two minutes. Files with any other prefix are ignored.
     */
    public final List<File> collectDuePending(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        File dir = ensureOutboxDir(context);
        long now = System.currentTimeMillis();
        File[] filesArray = dir.listFiles();
        if (filesArray == null) {
            filesArray = new File[0];
        }
        File[] files = filesArray;
        Collection commentFiles = new ArrayList();
        for (File file : files) {
            if (file.isFile()) {
                String name = file.getName();
                Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
                if (isCommentJson(name)) {
                    commentFiles.add(file);
                }
            }
        }
        // Sorting is ascending by modification time and stable, so files with equal times keep
        // their listing order.
        List<File> candidates = CollectionsKt.sortedWith(commentFiles, new LastModifiedComparator());
        List result = new ArrayList();
        for (File item : candidates) {
            File picked = null;
            String name = item.getName();
            Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
            boolean isQueued = StringsKt.startsWith(name, "queued-", false);
            if (isQueued) {
                Intrinsics.checkNotNull(item);
                // now is read once per call, so every file claimed in one pass gets the same
                // timestamp in its name and modification time.
                picked = markProcessing(item, now);
            } else {
                String processingName = item.getName();
                Intrinsics.checkNotNullExpressionValue(processingName, "getName(...)");
                boolean isProcessing = StringsKt.startsWith(processingName, "processing-", false);
                if (isProcessing) {
                    // Files stuck in processing for two minutes or more are picked up again.
                    boolean due = now - item.lastModified() >= 120000;
                    if (due) {
                        // Touching the file restarts its two-minute window, so an overlapping
                        // caller skips it.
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
    private static final class LastModifiedComparator implements Comparator<File> {
        @Override
        public final int compare(File left, File right) {
            // Compares boxed millisecond values; equal times give 0.
            return ComparisonsKt.compareValues(left.lastModified(), right.lastModified());
        }
    }
}
