/*
 * Loads typefaces by family name and renders styled text into bitmaps. loadTypeface keeps found
 * faces in a shared LRU cache keyed by family and bold flag. It tries the family's asset font
 * files first and then the system font of that name. renderText does not touch the cache: it
 * builds a TextPaint from a TextStyle and a typeface passed in by the caller, lays the text out
 * with a StaticLayout, and draws it onto a new bitmap sized to the layout.
 */
package app.chart;


import ui.style.Color2;
import ui.style.TextAlign;
import ui.style.TextDecoration;
import ui.style.TextStyle;


import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.LruCache;

import app.render.ComposeEntries;

import java.util.List;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;

import kotlin.jvm.internal.Intrinsics;

import kotlin.ranges.RangesKt;

public abstract class TextRenderer {

    /**
     * One static cache for all calls; it holds at most 10 faces, and the least recently used one
     * is dropped first.
     */
    private static final LruCache<String, Typeface> typefaceCache = new LruCache<>(10);

    public static final Typeface loadTypeface(Context context, String family, boolean bold) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(family, "family");
        // The key joins family and flag, so "Roboto" in bold is stored as "Roboto-true", apart
        // from its regular face.
        String cacheKey = family + "-" + bold;
        Typeface cached = typefaceCache.get(cacheKey);
        if (cached != null) return cached;

        // Try the font files in assets first
        List<String> assetPaths = CollectionsKt.listOf(new String[]{
                "fonts/" + family + ".ttf",
                "fonts/" + family + ".otf"
        });
        // The .ttf file is tried before the .otf file and the first that loads is returned. A
        // missing or unreadable asset throws, and the empty catch moves on to the next path.
        for (String path : assetPaths) {
            try {
                Typeface typeface = Typeface.createFromAsset(context.getAssets(), path);
                if (typeface != null) {
                    // Bold is applied on top of the asset face.
                    if (bold) typeface = Typeface.create(typeface, Typeface.BOLD);
                    typefaceCache.put(cacheKey, typeface);
                    return typeface;
                }
            } catch (Exception ignored) {
            }
        }

        // Fallback to system
        Typeface typeface = null;
        // If this throws, for example when storing the result in the cache fails, null is returned
        // and nothing is cached for the key.
        try {
            int style = bold ? Typeface.BOLD : Typeface.NORMAL;
            typeface = Typeface.create(family, style);
            typefaceCache.put(cacheKey, typeface);
        } catch (Exception ignored) {
            typeface = null;
        }
        return typeface;
    }

    public static final Bitmap renderText(Context context, String text, TextStyle textStyle, Typeface typeface, int boxWidth) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(text, "text");
        Intrinsics.checkNotNullParameter(textStyle, "textStyle");
        Intrinsics.checkNotNullParameter(typeface, "typeface");
        float density = context.getResources().getDisplayMetrics().density;
        // Font size is scaled by screen density, so a size of 14 at density 2.0 gives 28 px.
        float fontSizePx = ComposeEntries.textUnitValue(textStyle.getFontSize()) * density;

        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(typeface);
        paint.setTextSize(fontSizePx);
        Color2 textColor = textStyle.getColor();
        // Only a solid colour sets the paint colour; any other Color2 kind leaves the paint's
        // default black.
        if (textColor instanceof Color2.Solid) {
            paint.setColor(ComposeEntries.toArgb(((Color2.Solid) textColor).getValue()));
        }

        // Letter spacing
        if (textStyle.getLetterSpacing() > 0f) {
            // Paint letter spacing is measured in ems, so the style's spacing is divided by the
            // unscaled font size: 2 at size 16 gives 0.125 em. Zero or negative spacing leaves the
            // default.
            paint.setLetterSpacing(textStyle.getLetterSpacing() / ComposeEntries.textUnitValue(textStyle.getFontSize()));
        }

        // Text decoration
        if (textStyle.getDecoration() == TextDecoration.UNDERLINE || textStyle.getDecoration() == TextDecoration.UNDERLINE_LINE_THROUGH) {
            paint.setUnderlineText(true);
        }
        if (textStyle.getDecoration() == TextDecoration.LINE_THROUGH || textStyle.getDecoration() == TextDecoration.UNDERLINE_LINE_THROUGH) {
            paint.setStrikeThruText(true);
        }

        TextAlign align = textStyle.getAlignment();
        Layout.Alignment layoutAlign;
        // START and END map to the layout's normal and opposite alignment, which follow the
        // paragraph's text direction rather than fixed left and right. Any other value throws.
        switch (align) {
            case CENTER:
                layoutAlign = Layout.Alignment.ALIGN_CENTER;
                break;
            case END:
                layoutAlign = Layout.Alignment.ALIGN_OPPOSITE;
                break;
            case START:
                layoutAlign = Layout.Alignment.ALIGN_NORMAL;
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }

        // Line spacing becomes extra pixels added to each line, while the multiplier below stays
        // at 1.0.
        float lineSpacingPx = textStyle.getLineSpacing() * density;
        // A box width of zero or less means no wrapping. The width is then the single-line text
        // width plus one pixel, truncated to an int, so 99.4 gives 100.
        int maxWidth = boxWidth > 0 ? boxWidth : (int) (paint.measureText(text) + 1);

        StaticLayout staticLayout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, maxWidth)
                .setAlignment(layoutAlign)
                .setLineSpacing(lineSpacingPx, 1.0f)
                .setMaxLines(textStyle.getLineLimit() != null ? textStyle.getLineLimit() : Integer.MAX_VALUE)
                .setIncludePad(false)
                .build();

        Intrinsics.checkNotNullExpressionValue(staticLayout, "build(...)");

        // Both sides are raised to at least 1 because a bitmap can't have a zero side; empty text
        // gives height 0, which becomes 1. The width is the full box width even when the text is
        // shorter.
        int bitmapWidth = RangesKt.coerceAtLeast(maxWidth, 1);
        int bitmapHeight = RangesKt.coerceAtLeast(staticLayout.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        Intrinsics.checkNotNullExpressionValue(bitmap, "createBitmap(...)");
        Canvas canvas = new Canvas(bitmap);
        // The layout draws at the bitmap's origin. No background is filled, so only the glyphs are
        // painted.
        staticLayout.draw(canvas);

        return bitmap;
    }
}
