/*
 * Unit tests for TagSuggester. findTagContext finds the tag being typed before a collapsed caret,
 * and suggest ranks the known tags against a trimmed query, ignoring case, up to a limit.
 */
package app.dalvator

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class TagSuggesterTest {
  private val suggester = TagSuggester.INSTANCE

  @Test
  fun tagBeforeTheCaretIsFoundOnlyWhereATagCanStart() {
    // The context holds the text after '#' up to the caret, from the index of '#' to the caret:
    // "hi #wo" with the caret at 6 gives "wo", 3 and 6.
    assertEquals(TagSuggestionContext("wo", 3, 6), suggester.findTagContext("hi #wo", 6, 6))
    assertEquals(TagSuggestionContext("", 3, 4), suggester.findTagContext("hi #", 4, 4))
    // '#' after '-' may start a tag, and the query may hold CJK characters and '/'.
    assertEquals(TagSuggestionContext("读书/x", 2, 7), suggester.findTagContext("a-#读书/x", 7, 7))
    // A '#' right after a letter cannot start a tag.
    assertNull(suggester.findTagContext("abc#x", 5, 5))
    // A space after the tag text ends it, so the caret at the end finds no tag.
    assertNull(suggester.findTagContext("# a b", 5, 5))
    // A non-empty selection gives no context.
    assertNull(suggester.findTagContext("hi #wo", 4, 6))
  }

  @Test
  fun suggestionsPutPrefixMatchesFirstThenShorterTagsThenListOrder() {
    val tags = listOf("notebook", "bookmarks", "Book", "ebook", "cook")
    // The query " BOOK" is trimmed and matched ignoring case. Prefix matches come first, with the
    // shorter Book before bookmarks, then the other matches, with the shorter ebook before
    // notebook; cook does not match.
    assertEquals(listOf("Book", "bookmarks", "ebook", "notebook"), suggester.suggest(tags, " BOOK", 8))
    assertEquals(listOf("Book", "bookmarks"), suggester.suggest(tags, "book", 2))
    // The editor's call: a blank query lists the tags as given, up to the default limit of 8.
    assertEquals(tags, TagSuggester.suggestDefault(suggester, tags, "", 0, 4, null))
  }
}
