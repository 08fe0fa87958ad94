package com.brirerex.ocr.util

internal object YamlUtils {
    // A line made only of spaces counts all of its characters.
    fun leadingSpaces(line: String): Int {
        // Only ' ' counts as indent, so a tab stops the count: "\tkey" gives 0.
        val spaces = line.indexOfFirst { it != ' ' }
        return if (spaces < 0) line.length else spaces
    }
}
