package quavatec.models

/**
 * An element's content: a text, a list of nodes, a reference into the payload's shared list, or an
 * element.
 */
sealed class QuavatecNode {
    data class Text(val text: String) : QuavatecNode()
    data class Array(val items: List<QuavatecNode>) : QuavatecNode()
    data class Ref(val ref: Int) : QuavatecNode()
    data class Element(val element: QuavatecElement) : QuavatecNode()
}
