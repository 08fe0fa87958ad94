package quavatec.models

fun QuavatecElement.resolveProp(
    propName: String,
    items: List<*>?,
    actions: List<*>?
): QuavatecNode? {
    val raw = props?.get(propName) ?: return null
    return resolveValue(raw, items, actions)
}

fun resolveValue(
    raw: Any?,
    items: List<*>?,
    actions: List<*>?
): QuavatecNode? = when (raw) {
    null -> null
    is QuavatecNode -> raw

    is String -> QuavatecNode.Text(raw)
    is Number -> QuavatecNode.Text(raw.toString())
    is Boolean -> QuavatecNode.Text(raw.toString())

    is List<*> -> {
        // Entries that resolve to null are dropped, and a list left empty resolves to null.
        val resolved = raw.mapNotNull {
            resolveValue(it, items, actions)
        }
        if (resolved.isEmpty()) null
        else QuavatecNode.Array(resolved)
    }

    is Map<*, *> -> {
        // A map holding "$r" refers to an entry of actions by its index.
        (raw["\$r"] as? Number)?.let {
            // Returns from resolveValue itself. A missing actions list or an out-of-range index
            // gives null; a non-QuavatecNode entry fails the cast.
            return (actions?.getOrNull(it.toInt())) as QuavatecNode?
        }

        // A map with neither "$r" nor a numeric "t" resolves to null.
        val t = (raw["t"] as? Number)?.toInt() ?: return null

        QuavatecNode.Element(
            QuavatecElement(
                type = t,
                label = raw["i"] as? String,
                content = resolveValue(raw["c"], items, actions),
                props = @Suppress("UNCHECKED_CAST")
                (raw["p"] as? Map<String, Any?>?)
            )
        )
    }

    else -> null
}
