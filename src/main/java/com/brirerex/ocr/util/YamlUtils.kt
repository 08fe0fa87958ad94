package com.brirerex.ocr.util

internal object YamlUtils {
    // A line made only of spaces counts all of its characters.
    fun leadingSpaces(line: String): Int {
        // Only ' ' counts as indent, so a tab stops the count: "\tkey" gives 0.
        val spaces = line.indexOfFirst { it != ' ' }
        return if (spaces < 0) line.length else spaces
    }

    /**
     * The items of the `character_dict:` list in a model's inference.yml, in order: plain or single-quoted
     * scalars ('' stands for one quote), at the key's indent or deeper, up to the next key.
     */
    fun characterDict(yaml: String): List<String> {
        val lines = yaml.lines()
        val start = lines.indexOfFirst { it.trim() == "character_dict:" }
        require(start >= 0) { "No character_dict in the recognition dictionary" }
        val indent = leadingSpaces(lines[start])
        val characters = mutableListOf<String>()
        for (line in lines.drop(start + 1)) {
            if (line.isBlank()) continue
            val item = line.substring(leadingSpaces(line))
            if (leadingSpaces(line) < indent || !item.startsWith("- ")) break
            val value = item.substring(2)
            characters += if (value.length >= 2 && value.startsWith("'") && value.endsWith("'")) {
                value.substring(1, value.length - 1).replace("''", "'")
            } else {
                value
            }
        }
        return characters
    }
}
