/*
 * Keeps a file-based queue of notes under the app's files directory, one JSON file per note.
 * enqueue writes queued-<millis>-<hash>.json. listPendingFiles claims queued files by renaming
 * them to processing-<millis>-..., and it also re-issues processing files untouched for two
 * minutes. hasPendingFiles only reports whether any queued or processing JSON file exists. Files
 * are handed out oldest first by modification time, and nothing here deletes a file.
 */
package app.dalvator;

import android.content.Context;

import expo.modules.dalvator.LinkedNoteTarget;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.collections.CollectionsKt;

import kotlin.io.FilesKt;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.Charsets;

import kotlin.text.StringsKt;

import org.json.JSONException;
import org.json.JSONObject;

public final class DalvaTorOutbox {
    public static final DalvaTorOutbox INSTANCE = new DalvaTorOutbox();

    private DalvaTorOutbox() {
    }

    private final File getOutboxDir(Context context) {
        // Every public method calls this, so the directory is created on demand. The result of
        // mkdirs is not read, and a null from listFiles is treated as an empty directory below.
        File dir = new File(context.getFilesDir(), "floating_note_outbox");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public final File enqueue(Context context, String text, String boxId, LinkedNoteTarget linkedNote)
            throws JSONException {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(text, "text");
        Intrinsics.checkNotNullParameter(boxId, "boxId");
        File dir = getOutboxDir(context);
        long now = System.currentTimeMillis();
        // The text's hash is written as an unsigned decimal, so the name never has a minus sign.
        // For example, a hash of -1 becomes 4294967295.
        String suffix = Integer.toUnsignedString(text.hashCode());
        File file = new File(dir, "queued-" + now + "-" + suffix + ".json");
        JSONObject payload = new JSONObject()
                .put("text", text)
                .put("boxId", StringsKt.trim(boxId).toString());
        if (linkedNote != null) {
            // The linkedNote key is present only when a linked note was given.
            payload.put("linkedNote", linkedNote.toJson());
        }
        String jsonString = payload.toString();
        Intrinsics.checkNotNullExpressionValue(jsonString, "toString(...)");
        // Writes the JSON as UTF-8 and returns the file, which stays under its queued- name until
        // it is listed.
        FilesKt.writeText(file, jsonString, Charsets.UTF_8);
        return file;
    }

    public final List<File> listPendingFiles(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        File dir = getOutboxDir(context);
        long now = System.currentTimeMillis();
        File[] filesArray = dir.listFiles();
        if (filesArray == null) {
            filesArray = new File[0];
        }
        Collection<File> jsonFiles = new ArrayList<>();
        for (File file : filesArray) {
            if (file.isFile()) {
                String fileName = file.getName();
                Intrinsics.checkNotNullExpressionValue(fileName, "getName(...)");
                if (isNoteJson(fileName)) {
                    jsonFiles.add(file);
                }
            }
        }
        // The sort is ascending by lastModified, so the oldest file is claimed first. For a queued
        // file this is its write time.
        List<File> sortedFiles = CollectionsKt.sortedWith(
            jsonFiles,
            new OutboxFileComparator()
        );
        List files = new ArrayList();

        // Queued files are claimed by renaming them; processing files untouched for two minutes are handed out again.
        for (File file : sortedFiles) {
            String fileName = file.getName();
            Intrinsics.checkNotNullExpressionValue(fileName, "getName(...)");

            File pendingFile = null;

            if (StringsKt.startsWith(fileName, "queued-", false)) {
                Intrinsics.checkNotNull(file);
                // If the rename fails, the original queued file is returned. It is still handed
                // out, and it stays claimable on the next call.
                pendingFile = markProcessing(file, now);
            } else {
                String currentName = file.getName();
                Intrinsics.checkNotNullExpressionValue(currentName, "getName(...)");
                // Example with a 120000 ms window: a processing file last touched 90 s ago is
                // skipped. At 125 s it is returned, and its time is reset to now, so another two
                // minutes must pass before it is returned again.
                if (StringsKt.startsWith(currentName, "processing-", false) && now - file.lastModified() >= 120000L) {
                    file.setLastModified(now);
                    pendingFile = file;
                }
            }

            if (pendingFile != null) {
                files.add(pendingFile);
            }
        }

        return files;
    }

    /**
     * Unlike listPendingFiles, this ignores the two-minute window and renames nothing. A
     * processing file claimed a moment ago still makes it return true.
     */
    public final boolean hasPendingFiles(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        File dir = getOutboxDir(context);
        File[] filesArray = dir.listFiles();
        if (filesArray == null) {
            filesArray = new File[0];
        }
        for (File file : filesArray) {
            if (file.isFile()) {
                String name = file.getName();
                Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
                if (isNoteJson(name)) {
                    String fileName = file.getName();
                    Intrinsics.checkNotNullExpressionValue(fileName, "getName(...)");
                    if (StringsKt.startsWith(fileName, "queued-", false)) {
                        return true;
                    }
                    String currentName = file.getName();
                    Intrinsics.checkNotNullExpressionValue(currentName, "getName(...)");
                    if (StringsKt.startsWith(currentName, "processing-", false)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private final boolean isNoteJson(String fileName) {
        // A case-sensitive suffix match, so ".JSON" is not counted.
        return StringsKt.endsWith(fileName, ".json", false);
    }

    private final File markProcessing(File file, long now) {
        String fileName = file.getName();
        Intrinsics.checkNotNullExpressionValue(fileName, "getName(...)");
        // Example: "queued-1000-42.json" claimed at now=2000 becomes
        // "processing-2000-1000-42.json". The original enqueue time stays inside the name.
        String replaced = StringsKt.replace(fileName, "queued-", "processing-" + now + "-", false);
        File target = new File(file.getParentFile(), replaced);
        // Returns the renamed file on success, otherwise the unchanged original. The renamed file
        // keeps its modification time, so the claim time is set on it: its two-minute window starts
        // now.
        boolean moved = file.renameTo(target);
        if (moved) target.setLastModified(now);
        return moved ? target : file;
    }
}
