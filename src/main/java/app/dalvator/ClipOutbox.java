/*
 * Implements a file-based queue of text clips in the app's files directory, under
 * floating_clip_outbox. enqueue writes each text to its own queued- file. takePending claims files
 * by renaming them to processing- names and returns them oldest first. hasPending reports whether
 * any queued or processing file exists. A processing file left in place for two minutes is handed
 * out again, so a claimed file that stays in the directory can be delivered more than once.
 */
package app.dalvator;

import kotlin.text.Charsets;

import kotlin.text.StringsKt;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import kotlin.collections.CollectionsKt;

import kotlin.comparisons.ComparisonsKt;

import kotlin.io.FilesKt;

import kotlin.jvm.internal.Intrinsics;

public final class ClipOutbox {
    public static final ClipOutbox INSTANCE = new ClipOutbox();

    private ClipOutbox() {
    }

    public final File enqueue(Context context, String text) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(text, "text");
        File outboxDir = getOutboxDir(context);
        long now = System.currentTimeMillis();
        // the text's hash is written as an unsigned decimal number
        File file = new File(outboxDir, "queued-" + now + "-" + Integer.toUnsignedString(text.hashCode()) + ".txt");
        FilesKt.writeText(file, text, Charsets.UTF_8);
        return file;
    }

    public final boolean hasPending(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        File[] listFiles = getOutboxDir(context).listFiles();
        if (listFiles == null) {
            listFiles = new File[0];
        }
        for (File file : listFiles) {
            // Counts processing files of any age, so a claim that is not yet stale still reports
            // pending.
            if (file.isFile() && StringsKt.endsWith(file.getName(), ".txt", false) && (StringsKt.startsWith(file.getName(), "queued-", false) || StringsKt.startsWith(file.getName(), "processing-", false))) {
                return true;
            }
        }
        return false;
    }

    // Claims queued files and files stuck in processing for two minutes or more, oldest first.
    public final List<File> takePending(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        File outboxDir = getOutboxDir(context);
        long currentTimeMillis = System.currentTimeMillis();
        File[] listFiles = outboxDir.listFiles();
        if (listFiles == null) {
            listFiles = new File[0];
        }
        ArrayList candidates = new ArrayList();
        for (File file : listFiles) {
            // Any .txt file is a candidate here; the prefix checks below decide which are claimed,
            // and files with neither prefix are ignored.
            if (file.isFile() && StringsKt.endsWith(file.getName(), ".txt", false)) {
                candidates.add(file);
            }
        }
        List<File> sortedCandidates = CollectionsKt.sortedWith(candidates, new Comparator<File>() {
            @Override
            public final int compare(File left, File right) {
                // Oldest modification time first; for processing files, that is their last claim
                // time.
                return ComparisonsKt.compareValues(Long.valueOf(left.lastModified()), Long.valueOf(right.lastModified()));
            }
        });
        ArrayList pending = new ArrayList();
        for (File file : sortedCandidates) {
            File claimed = null;
            if (StringsKt.startsWith(file.getName(), "queued-", false)) {
                claimed = INSTANCE.markProcessing(file, currentTimeMillis);
            } else if (StringsKt.startsWith(file.getName(), "processing-", false) && currentTimeMillis - file.lastModified() >= 120000) {
                file.setLastModified(currentTimeMillis);
                claimed = file;
            }
            if (claimed != null) {
                pending.add(claimed);
            }
        }
        return pending;
    }

    private final File markProcessing(File file, long timestamp) {
        String name = file.getName();
        Intrinsics.checkNotNullExpressionValue(name, "getName(...)");
        // Example: queued-1000-42.txt claimed at 5000 becomes processing-5000-1000-42.txt; replace
        // acts on every occurrence of queued- in the name.
        File renamed = new File(file.getParentFile(), StringsKt.replace(name, "queued-", "processing-" + timestamp + "-", false));
        // If the rename fails, the queued file itself is returned and still claimed. A renamed file
        // keeps its modification time, so the claim time is set on it: its two-minute window starts
        // now.
        boolean moved = file.renameTo(renamed);
        if (moved) renamed.setLastModified(timestamp);
        return moved ? renamed : file;
    }

    private final File getOutboxDir(Context context) {
        // The directory is created on first use. If mkdirs fails, listFiles returns null, which
        // hasPending and takePending treat as an empty directory.
        File file = new File(context.getFilesDir(), "floating_clip_outbox");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }
}
