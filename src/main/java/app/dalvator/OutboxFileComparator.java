/*
 * Orders files by ascending last-modified time, so the oldest comes first; files with equal times
 * compare as equal.
 */
package app.dalvator;

import java.io.File;
import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class OutboxFileComparator implements Comparator<File> {
    @Override
    public final int compare(File leftFile, File rightFile) {
        return ComparisonsKt.compareValues(
            leftFile.lastModified(),
            rightFile.lastModified()
        );
    }
}
