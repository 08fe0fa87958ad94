package ui.style

/**
 * A background image of the style model: a gradient whose points are fractions of the box.
 */
sealed class Image {
    data class Linear(val start: Point, val end: Point) : Image()
    data class Radial(val center: Point, val shape: Shape, val extent: Extent) : Image()
    data class Conic(val center: Point, val angle: Float) : Image()
}

data class Point(val x: Float, val y: Float)

enum class Shape { CIRCLE, ELLIPSE }

enum class Extent { CLOSEST_SIDE, FARTHEST_SIDE, CLOSEST_CORNER, FARTHEST_CORNER }
