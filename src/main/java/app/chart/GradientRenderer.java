/*
 * Paints linear, radial or conic gradients into ARGB bitmaps and keeps them in one LRU cache
 * shared by every call. renderGradient first sizes the bitmap from the layout, viewport and
 * display density (computeBitmapSize, dimensionPx, scaledSize). It then builds a string key
 * (cacheKey, describeGradient) and only on a miss creates a bitmap and fills it through
 * createShader. For radial gradients, createShader gets its radii from radialExtent and
 * resolveCornerStop, which measure in pixels through scalePoint and distance. Gradient points are
 * fractions of the bitmap, so 0.5 is its middle.
 */
package app.chart;

import ui.style.Extent;
import ui.style.Image;
import ui.style.LayoutSize;
import ui.style.LayoutStyle;
import ui.style.Point;
import ui.style.Shape;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.LruCache;

import androidx.compose.ui.unit.DpSize;

import app.render.ComposeEntries;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.NoWhenBranchMatchedException;
import kotlin.TuplesKt;
import kotlin.collections.ArraysKt;

import kotlin.collections.CollectionsKt;
import kotlin.math.MathKt;
import kotlin.ranges.RangesKt;

import kotlin.Pair;

import kotlin.jvm.internal.Intrinsics;

public abstract class GradientRenderer {
    /**
     * The budget is in bytes, because sizeOf reports each bitmap's allocation. scaledSize caps a
     * bitmap near 65536 px, or about 262144 bytes at 4 bytes per pixel, so roughly 16 full-size
     * bitmaps fit before the least recently used one is evicted.
     */
    private static final BitmapLruCache CACHE = new BitmapLruCache(4194304);

    private static final class BitmapLruCache extends LruCache<String, Bitmap> {
        BitmapLruCache(int maxSize) {
            super(maxSize);
        }

        /**
         * Charging allocated bytes rather than 1 per entry makes small bitmaps cheap and large
         * ones expensive in the 4194304 budget.
         */
        protected int bitmapSize(String key, Bitmap value) {
            Intrinsics.checkNotNullParameter(key, "key");
            Intrinsics.checkNotNullParameter(value, "value");
            return value.getAllocationByteCount();
        }

        @Override
        protected int sizeOf(String key, Bitmap value) {
            return bitmapSize(key, value);
        }
    }

    /**
     * The bitmap size is worked out before the lookup, so one gradient drawn at two sizes gets two
     * entries. A hit returns the cached Bitmap object itself, so every caller with the same key
     * shares one instance.
     */
    public static final Bitmap renderGradient(Context context, Image gradient, LayoutStyle layout, DpSize viewportPx, int backgroundColor, int[] colors, float[] positions) throws IOException {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(gradient, "gradient");
        Intrinsics.checkNotNullParameter(layout, "layout");
        Intrinsics.checkNotNullParameter(colors, "colors");
        Intrinsics.checkNotNullParameter(positions, "positions");
        Pair bitmapSize = computeBitmapSize(context, layout, viewportPx);
        int width = ((Number) bitmapSize.component1()).intValue();
        int height = ((Number) bitmapSize.component2()).intValue();
        String key = cacheKey(context, gradient, width, height, backgroundColor, colors, positions);
        Bitmap cached = CACHE.get(key);
        if (cached != null) {
            return cached;
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Intrinsics.checkNotNullExpressionValue(result, "createBitmap(...)");
        Canvas canvas = new Canvas(result);
        // The background goes down first so that translucent gradient colors blend over it instead
        // of over transparent pixels.
        canvas.drawColor(backgroundColor);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(createShader(gradient, width, height, colors, positions));
        canvas.drawRect(0.0f, 0.0f, width, height, paint);
        // Only freshly drawn bitmaps are stored; an existing entry is never overwritten, because a
        // hit returns earlier.
        CACHE.put(key, result);
        return result;
    }

    /**
     * Start, end and center points are fractions scaled by the bitmap size. For example, start
     * (0,0) and end (1,1) on 200x100 become pixels (0,0) and (200,100). CLAMP repeats the edge
     * colors beyond the ends.
     */
    private static final Shader createShader(Image gradient, int width, int height, int[] colors, float[] positions) {
        Shader shader;
        if (gradient instanceof Image.Linear) {
            float scaleX = width;
            float scaleY = height;
            Image.Linear linear = (Image.Linear) gradient;
            shader = new LinearGradient(linear.getStart().getX() * scaleX, linear.getStart().getY() * scaleY, linear.getEnd().getX() * scaleX, linear.getEnd().getY() * scaleY, colors, positions, Shader.TileMode.CLAMP);
        } else if (gradient instanceof Image.Radial) {
            Image.Radial radial = (Image.Radial) gradient;
            float centerX = radial.getCenter().getX() * width;
            float centerY = radial.getCenter().getY() * height;
            Pair radiusPx = radialExtent(radial, width, height);
            // The shader uses the larger of the two radii, floored at 1.0E-4 because
            // RadialGradient needs a positive radius even when radialExtent returns zeros.
            float radius = Math.max(((Number) radiusPx.getFirst()).floatValue(), Math.max(((Number) radiusPx.getSecond()).floatValue(), 1.0E-4f));
            shader = new RadialGradient(centerX, centerY, radius, colors, positions, Shader.TileMode.CLAMP);
            // An ellipse is drawn as a circle of the larger radius squeezed to the two radii.
            if (radial.getShape() == Shape.ELLIPSE && ((Number) radiusPx.getFirst()).floatValue() > 0.0f && ((Number) radiusPx.getSecond()).floatValue() > 0.0f) {
                Matrix scale = new Matrix();
                // With radii 100 and 50 the base radius is 100, so the scale is 1 by 0.5 about the
                // center and the circle becomes a 100 by 50 ellipse. A zero radius skips the
                // squeeze and leaves the circle.
                scale.setScale(((Number) radiusPx.getFirst()).floatValue() / radius, ((Number) radiusPx.getSecond()).floatValue() / radius, centerX, centerY);
                shader.setLocalMatrix(scale);
            }
        } else {
            if (!(gradient instanceof Image.Conic)) {
                throw new NoWhenBranchMatchedException();
            }
            Image.Conic conic = (Image.Conic) gradient;
            float centerX = conic.getCenter().getX() * width;
            float centerY = conic.getCenter().getY() * height;
            shader = new SweepGradient(centerX, centerY, colors, positions);
            Matrix matrix = new Matrix();
            // SweepGradient begins at the positive x axis (3 o'clock). Rotating by angle minus 90
            // puts angle 0 at the top and angle 90 at the right.
            matrix.setRotate(conic.getAngle() - 90.0f, centerX, centerY);
            shader.setLocalMatrix(matrix);
        }
        return shader;
    }

    /**
     * Returns the horizontal and vertical radii in pixels. Example: 200x100 with center (0.25,0.5)
     * gives pixel center (50,50) and side distances 50, 150, 50 and 50. The corner distances are
     * 70.71 for (0,0) and (0,100) and 158.11 for (200,0) and (200,100).
     */
    private static final Pair radialExtent(Image.Radial radial, float width, float height) {
        Pair center = scalePoint(radial.getCenter(), width, height);
        float left = ((Number) center.getFirst()).floatValue();
        float right = width - ((Number) center.getFirst()).floatValue();
        float top = ((Number) center.getSecond()).floatValue();
        float bottom = height - ((Number) center.getSecond()).floatValue();
        float closestX = Math.min(left, right);
        float farthestX = Math.max(left, right);
        float closestY = Math.min(top, bottom);
        float farthestY = Math.max(top, bottom);
        List corners = CollectionsKt.listOf(TuplesKt.to(Float.valueOf(0.0f), Float.valueOf(0.0f)), TuplesKt.to(Float.valueOf(width), Float.valueOf(0.0f)), TuplesKt.to(Float.valueOf(0.0f), Float.valueOf(height)), TuplesKt.to(Float.valueOf(width), Float.valueOf(height)));
        Collection cornerDistances = new ArrayList(CollectionsKt.collectionSizeOrDefault(corners, 10));
        for (Object item : corners) {
            Pair corner = (Pair) item;
            cornerDistances.add(Float.valueOf(distance(center, corner)));
        }
        List distances = (List) cornerDistances;
        Float closest = CollectionsKt.minOrNull((Iterable<Float>) distances);
        float closestDistance = closest != null ? closest.floatValue() : 0.0f;
        Float farthest = CollectionsKt.maxOrNull((Iterable<Float>) distances);
        float farthestDistance = farthest != null ? farthest.floatValue() : 0.0f;
        // For a circle, closestDistance is reused as the chosen radius. In the example,
        // CLOSEST_SIDE gives 50, FARTHEST_SIDE 150, CLOSEST_CORNER keeps 70.71 and FARTHEST_CORNER
        // gives 158.11.
        if (radial.getShape() == Shape.CIRCLE) {
            Extent extent = radial.getExtent();
            switch (extent) {
                case CLOSEST_SIDE:
                    closestDistance = Math.min(closestX, closestY);
                    break;
                case FARTHEST_SIDE:
                    closestDistance = Math.max(farthestX, farthestY);
                    break;
                case CLOSEST_CORNER:
                    break;
                case FARTHEST_CORNER:
                    closestDistance = farthestDistance;
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }
            // A center outside the box makes some side distances negative, so the radius is
            // clamped at 0.
            float radius = RangesKt.coerceAtLeast(closestDistance, 0.0f);
            return TuplesKt.to(Float.valueOf(radius), Float.valueOf(radius));
        }
        Extent extent = radial.getExtent();
        switch (extent) {
            case CLOSEST_SIDE:
                // An ellipse takes the x and y side distances separately. In the example,
                // CLOSEST_SIDE gives (50,50) and FARTHEST_SIDE gives (150,50), each clamped at 0.
                return TuplesKt.to(Float.valueOf(RangesKt.coerceAtLeast(closestX, 0.0f)), Float.valueOf(RangesKt.coerceAtLeast(closestY, 0.0f)));
            case FARTHEST_SIDE:
                return TuplesKt.to(Float.valueOf(RangesKt.coerceAtLeast(farthestX, 0.0f)), Float.valueOf(RangesKt.coerceAtLeast(farthestY, 0.0f)));
            case CLOSEST_CORNER:
                return resolveCornerStop(radial.getExtent(), center, corners, width, height, closestDistance, farthestDistance);
            case FARTHEST_CORNER:
                return resolveCornerStop(radial.getExtent(), center, corners, width, height, closestDistance, farthestDistance);
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    /**
     * The corner search uses strict comparisons, so on a tie the earlier corner in list order
     * wins: (0,0), (w,0), (0,h), (w,h).
     */
    private static final Pair resolveCornerStop(Extent extent, Pair center, List corners, float width, float height, float closestDistance, float farthestDistance) {
        // Pick the nearest corner for CLOSEST_CORNER, the most distant one otherwise.
        boolean nearest = extent == Extent.CLOSEST_CORNER;
        Pair target = null;
        Iterator iterator = corners.iterator();
        if (iterator.hasNext()) {
            target = (Pair) iterator.next();
            float bestDistance = distance(center, target);
            while (iterator.hasNext()) {
                Pair corner = (Pair) iterator.next();
                float cornerDistance = distance(center, corner);
                int order = Float.compare(bestDistance, cornerDistance);
                if (nearest ? order > 0 : order < 0) {
                    target = corner;
                    bestDistance = cornerDistance;
                }
            }
        }
        if (target == null) {
            target = TuplesKt.to(Float.valueOf(width), Float.valueOf(height));
        }
        float distanceH = Math.abs(((Number) target.getFirst()).floatValue() - ((Number) center.getFirst()).floatValue());
        float distanceV = Math.abs(((Number) target.getSecond()).floatValue() - ((Number) center.getSecond()).floatValue());
        // A center level with the chosen corner leaves no vertical offset to fit an ellipse
        // through, so a circle of the corner distance is returned instead.
        if (distanceV == 0.0f) {
            float safeRadius = RangesKt.coerceAtLeast(extent == Extent.CLOSEST_CORNER ? closestDistance : farthestDistance, 0.0f);
            return TuplesKt.to(Float.valueOf(safeRadius), Float.valueOf(safeRadius));
        }
        // Height is floored at 1 and the squared ratio at 1.0E-4 to avoid division by zero.
        float aspectRatio = width / RangesKt.coerceAtLeast(height, 1.0f);
        // Finds an ellipse with the box's aspect ratio through the corner. Example: 200x100 with
        // center (50,50) has aspect 2 and offsets 50 and 50, so sqrt(50²/4 + 50²) ≈ 55.90.
        float baseMinorRadius = (float) Math.sqrt(distanceH * distanceH / RangesKt.coerceAtLeast(aspectRatio * aspectRatio, 1.0E-4f) + distanceV * distanceV);
        if (baseMinorRadius == 0.0f) {
            float safeRadius = RangesKt.coerceAtLeast(extent == Extent.CLOSEST_CORNER ? closestDistance : farthestDistance, 0.0f);
            return TuplesKt.to(Float.valueOf(safeRadius), Float.valueOf(safeRadius));
        }
        // Rescales so the minor radius equals the corner distance. In the example, 70.71/55.90 ≈
        // 1.265, giving radii (141.42, 70.71).
        float scale = (extent == Extent.CLOSEST_CORNER ? closestDistance : farthestDistance) / baseMinorRadius;
        return TuplesKt.to(Float.valueOf(RangesKt.coerceAtLeast(aspectRatio * baseMinorRadius * scale, 0.0f)), Float.valueOf(RangesKt.coerceAtLeast(baseMinorRadius * scale, 0.0f)));
    }

    private static final float distance(Pair from, Pair to) {
        float dx = ((Number) from.getFirst()).floatValue() - ((Number) to.getFirst()).floatValue();
        float dy = ((Number) from.getSecond()).floatValue() - ((Number) to.getSecond()).floatValue();
        // Math.hypot gives the Euclidean distance and avoids overflow in the intermediate squares.
        return (float) Math.hypot(dx, dy);
    }

    private static final Pair scalePoint(Point point, float width, float height) {
        return TuplesKt.to(Float.valueOf(point.getX() * width), Float.valueOf(point.getY() * height));
    }

    /**
     * Density is floored at 1 so a low-density screen never shrinks a dp size. Each side comes
     * from a fixed layout size, otherwise the viewport, otherwise 256 px. The result is at least
     * 1x1 before scaledSize runs.
     */
    private static final Pair computeBitmapSize(Context context, LayoutStyle layout, DpSize viewportPx) {
        float density = RangesKt.coerceAtLeast(context.getResources().getDisplayMetrics().density, 1.0f);
        LayoutSize width = layout.getWidth();
        Float widthValue = width instanceof LayoutSize.Fixed ? Float.valueOf(((LayoutSize.Fixed) width).getValue()) : viewportPx != null ? Float.valueOf(ComposeEntries.dpSizeWidth(viewportPx)) : null;
        LayoutSize height = layout.getHeight();
        int widthPx = dimensionPx(widthValue, density);
        int heightPx = dimensionPx(height instanceof LayoutSize.Fixed ? Float.valueOf(((LayoutSize.Fixed) height).getValue()) : viewportPx != null ? Float.valueOf(ComposeEntries.dpSizeHeight(viewportPx)) : null, density);
        return scaledSize(RangesKt.coerceAtLeast(widthPx, 1), RangesKt.coerceAtLeast(heightPx, 1));
    }

    private static final int dimensionPx(Float value, float density) {
        // A known value is multiplied by density and rounded, so 300 at density 2.625 gives 788. A
        // missing value becomes 256 with no density applied.
        return value != null ? MathKt.roundToInt(value.floatValue() * density) : 256;
    }

    // Caps the bitmap at 512 px per side and 65536 px in total.
    private static final Pair scaledSize(int width, int height) {
        // Example: 788x400 gives a side scale of 512/788 ≈ 0.650 and an area scale of
        // sqrt(65536/315200) ≈ 0.456. The smaller wins, giving 359x182. Small bitmaps are never
        // enlarged, because both factors are capped at 1.
        float currentArea = (float) width * (float) height;
        float sideScale = Math.min(1.0f, 512.0f / Math.max(width, height));
        float scale = Math.min(sideScale, Math.min(1.0f, (float) Math.sqrt(65536.0f / currentArea)));
        int w = RangesKt.coerceAtLeast(MathKt.roundToInt(width * scale), 1);
        int h = RangesKt.coerceAtLeast(MathKt.roundToInt(height * scale), 1);
        return TuplesKt.to(Integer.valueOf(w), Integer.valueOf(h));
    }

    private static final String cacheKey(Context context, Image gradient, int width, int height, int backgroundColor, int[] colors, float[] positions) throws IOException {
        // The night-mode bits keep light and dark configurations apart in the cache.
        int uiMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        // The key joins every input that changes the pixels: size, night mode, background,
        // gradient geometry, and all colors and positions. A limit of -1 joins every element
        // without truncation.
        return width + "x" + height + "|" + uiMode + "|" + backgroundColor + "|" + describeGradient(gradient) + "|" + ArraysKt.joinToString(colors, ",", "", "", -1, "...", null) + "|" + ArraysKt.joinToString(positions, ",", "", "", -1, "...", null);
    }

    /**
     * Encodes the gradient kind and its geometry using the string forms of its points, shape,
     * extent and angle; colors are keyed separately in cacheKey.
     */
    private static final String describeGradient(Image gradient) {
        if (gradient instanceof Image.Linear) {
            Image.Linear linear = (Image.Linear) gradient;
            Point start = linear.getStart();
            Point end = linear.getEnd();
            return "linear:" + start + ":" + end;
        }
        if (gradient instanceof Image.Radial) {
            Image.Radial radial = (Image.Radial) gradient;
            Point center = radial.getCenter();
            Shape shape = radial.getShape();
            Extent extent = radial.getExtent();
            return "radial:" + center + ":" + shape + ":" + extent;
        }
        if (!(gradient instanceof Image.Conic)) {
            throw new NoWhenBranchMatchedException();
        }
        Image.Conic conic = (Image.Conic) gradient;
        Point center = conic.getCenter();
        float angle = conic.getAngle();
        return "conic:" + center + ":" + angle;
    }
}
