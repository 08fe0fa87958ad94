/*
 * Immutable value for one tag being typed: the query after the #, plus the half-open span from the
 * # to the cursor that a chosen tag replaces. Equality and hashing use all three fields.
 */
package app.dalvator;

import kotlin.jvm.internal.Intrinsics;

public final class TagSuggestionContext {
    private final String query;
    /**
     * Cursor position when the tag was detected; the exclusive end of the span.
     */
    private final int replaceEnd;
    /**
     * Index of the # itself, so replacing replaceStart..replaceEnd removes both the # and the
     * query; for "hi #wor" the span is 3..7.
     */
    private final int replaceStart;

    public TagSuggestionContext(String query, int replaceStart, int replaceEnd) {
        Intrinsics.checkNotNullParameter(query, "query");
        this.query = query;
        this.replaceStart = replaceStart;
        this.replaceEnd = replaceEnd;
    }

    public final String query() {
        return this.query;
    }

    public final int replaceEnd() {
        return this.replaceEnd;
    }

    public final int replaceStart() {
        return this.replaceStart;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TagSuggestionContext)) {
            return false;
        }
        TagSuggestionContext tagSuggestionContext = (TagSuggestionContext) obj;
        return Intrinsics.areEqual(this.query, tagSuggestionContext.query) && this.replaceStart == tagSuggestionContext.replaceStart && this.replaceEnd == tagSuggestionContext.replaceEnd;
    }

    public int hashCode() {
        return (((this.query.hashCode() * 31) + Integer.hashCode(this.replaceStart)) * 31) + Integer.hashCode(this.replaceEnd);
    }

    public String toString() {
        return "DalvaTorTagSuggestionContext(query=" + this.query + ", replaceStart=" + this.replaceStart + ", replaceEnd=" + this.replaceEnd + ")";
    }
}
