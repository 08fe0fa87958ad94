/*
 * Detects a hashtag being typed at the cursor and ranks existing tags against it. findTagContext
 * scans back from a collapsed cursor to a # that does not directly follow a word character, and
 * returns the query with the span to replace. suggest keeps tags that contain the query, ignoring
 * case. It orders them through a chain of three comparators: prefix matches first, then shorter
 * tags, then earlier list position.
 */
package app.dalvator;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import kotlin.Triple;

import kotlin.collections.CollectionsKt;

import kotlin.comparisons.ComparisonsKt;

import kotlin.text.StringsKt;

import kotlin.jvm.internal.Intrinsics;

public final class TagSuggester {
    public static final TagSuggester INSTANCE = new TagSuggester();

    private TagSuggester() {
    }

    // Finds the "#tag" being typed directly before a collapsed selection.
    public final TagSuggestionContext findTagContext(String text, int selectionStart, int selectionEnd) {
        Intrinsics.checkNotNullParameter(text, "text");
        // A range selection or a cursor outside the text yields no context.
        if (selectionStart != selectionEnd || selectionStart < 0 || selectionStart > text.length()) {
            return null;
        }
        // Example: with "hi #wor" and the cursor at 7, the walk passes r, o and w back to the # at
        // index 3, which follows a space, and returns query "wor" spanning 3..7.
        for (int index = selectionStart - 1; -1 < index; index--) {
            char current = text.charAt(index);
            if (current == '#') {
                // A # directly after a letter, digit, underscore or CJK ideograph, as in "a#b",
                // does not start a tag; - and / before it are allowed.
                if (index > 0 && isWordChar(text.charAt(index - 1))) {
                    return null;
                }
                String query = text.substring(index + 1, selectionStart);
                Intrinsics.checkNotNullExpressionValue(query, "substring(...)");
                for (int position = 0; position < query.length(); position++) {
                    if (!INSTANCE.isTagChar(query.charAt(position))) {
                        return null;
                    }
                }
                return new TagSuggestionContext(query, index, selectionStart);
            } else if (!isTagChar(current)) {
                return null;
            }
        }
        return null;
    }

    public static List<String> suggestDefault(TagSuggester tagSuggester, List<String> tags, String query, int limit, int mask, Object marker) {
        // Bit 4 of mask replaces limit with 8; no other bit changes anything.
        if ((mask & 4) != 0) {
            limit = 8;
        }
        return tagSuggester.suggest(tags, query, limit);
    }

    // Tags containing the query; prefix matches first, then shorter tags, then original order.
    public final List<String> suggest(List<String> tags, String query, int limit) {
        Intrinsics.checkNotNullParameter(tags, "tags");
        Intrinsics.checkNotNullParameter(query, "query");
        if (tags.isEmpty() || limit <= 0) {
            return CollectionsKt.emptyList();
        }
        // The query is trimmed and lowercased with Locale.ROOT so that matching does not depend on
        // the device locale; tags are lowercased the same way.
        String normalizedQuery = StringsKt.trim(query).toString().toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(normalizedQuery, "toLowerCase(...)");
        if (normalizedQuery.length() == 0) {
            // An empty query returns the first limit tags unfiltered and in their original order.
            return CollectionsKt.take(tags, limit);
        }
        ArrayList matches = new ArrayList();
        int index = 0;
        for (String tag : tags) {
            int nextIndex = index + 1;
            // Guards the running index against int overflow before it is stored as the tie-break
            // position.
            if (index < 0) {
                CollectionsKt.throwIndexOverflow();
            }
            String normalizedTag = tag.toLowerCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(normalizedTag, "toLowerCase(...)");
            Triple match = null;
            if (StringsKt.contains(normalizedTag, normalizedQuery, false)) {
                // Each Triple holds the original position, the original-case tag and whether the
                // tag starts with the query.
                match = new Triple(index, tag, StringsKt.startsWith(normalizedTag, normalizedQuery, false));
            }
            if (match != null) {
                matches.add(match);
            }
            index = nextIndex;
        }
        // The comparators wrap inside out, so the prefix flag decides first. Example: tags
        // Project, work/pro and pro with query Pro give pro, Project, work/pro.
        Iterable topMatches = CollectionsKt.take(CollectionsKt.sortedWith(matches, new PositionComparator(new LengthComparator(new ScoreComparator()))), limit);
        ArrayList result = new ArrayList(CollectionsKt.collectionSizeOrDefault(topMatches, 10));
        Iterator it = topMatches.iterator();
        while (it.hasNext()) {
            result.add((String) ((Triple) it.next()).getSecond());
        }
        return result;
    }

    /**
     * Compares right before left, so a true prefix flag sorts ahead of false.
     */
    public static final class ScoreComparator implements Comparator {
        @Override
        public final int compare(Object left, Object right) {
            return ComparisonsKt.compareValues((Comparable) ((Triple) right).getThird(), (Comparable) ((Triple) left).getThird());
        }
    }

    /**
     * Ties left by the wrapped comparator go to the shorter tag.
     */
    public static final class LengthComparator implements Comparator {
        final Comparator innerComparator;

        public LengthComparator(Comparator comparator) {
            this.innerComparator = comparator;
        }

        @Override
        public final int compare(Object left, Object right) {
            int compare = this.innerComparator.compare(left, right);
            if (compare != 0) {
                return compare;
            }
            return ComparisonsKt.compareValues(Integer.valueOf(((String) ((Triple) left).getSecond()).length()), Integer.valueOf(((String) ((Triple) right).getSecond()).length()));
        }
    }

    /**
     * Remaining ties go to the tag that came earlier in the input, so duplicate tags both appear,
     * in input order.
     */
    public static final class PositionComparator implements Comparator {
        final Comparator innerComparator;

        public PositionComparator(Comparator comparator) {
            this.innerComparator = comparator;
        }

        @Override
        public final int compare(Object left, Object right) {
            int compare = this.innerComparator.compare(left, right);
            if (compare != 0) {
                return compare;
            }
            return ComparisonsKt.compareValues((Comparable) ((Triple) left).getFirst(), (Comparable) ((Triple) right).getFirst());
        }
    }

    // 19968..40959 is the CJK unified ideographs block.
    private final boolean isTagChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '/' || (19968 <= c && c < 40960);
    }

    /**
     * Like isTagChar but without - and /, so those characters may sit directly before a #.
     */
    private final boolean isWordChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_' || (19968 <= c && c < 40960);
    }
}
