package quavatec.models

fun QuavatecElement.resolveProp(
    propName: String,
    sharedStyles: List<*>?,
    sharedElements: List<*>?
): QuavatecNode? {
    val raw = props?.get(propName) ?: return null
    return resolveValue(raw, sharedStyles, sharedElements)
}

fun resolveValue(
    raw: Any?,
    sharedStyles: List<*>?,
    sharedElements: List<*>?
): QuavatecNode? = when (raw) {
    null -> null
    is QuavatecNode -> raw

    is String -> QuavatecNode.Text(raw)
    is Number -> QuavatecNode.Text(raw.toString())
    is Boolean -> QuavatecNode.Text(raw.toString())

    is List<*> -> {
        // Entries that resolve to null are dropped, and a list left empty resolves to null.
        val resolved = raw.mapNotNull {
            resolveValue(it, sharedStyles, sharedElements)
        }
        if (resolved.isEmpty()) null
        else QuavatecNode.Array(resolved)
    }

    is Map<*, *> -> {
        // A map holding "$r" refers to an entry of sharedElements by its index.
        (raw["\$r"] as? Number)?.let {
            // Returns from resolveValue itself. A missing sharedElements list or an out-of-range
            // index gives null; a non-QuavatecNode entry fails the cast.
            return (sharedElements?.getOrNull(it.toInt())) as QuavatecNode?
        }

        // A map with neither "$r" nor a numeric "t" resolves to null.
        val type = (raw["t"] as? Number)?.toInt() ?: return null

        QuavatecNode.Element(
            QuavatecElement(
                type = type,
                label = raw["i"] as? String,
                content = resolveValue(raw["c"], sharedStyles, sharedElements),
                props = @Suppress("UNCHECKED_CAST")
                (raw["p"] as? Map<String, Any?>?)
            )
        )
    }

    else -> null
}
