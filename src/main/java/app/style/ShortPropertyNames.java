/*
 * Expands abbreviated style property keys to their full names through one fixed lookup table, and
 * returns any key it does not know unchanged. The table is a read-only map, built once during
 * class initialisation from to-pairs passed to mapOf. If a short key were listed twice, mapOf
 * would keep only the later pair, so a new abbreviation must not reuse an existing key. Callers
 * reach expand through the shared INSTANCE. STABILITY is a separate fixed integer that expand does
 * not read.
 */
package app.style;

import java.util.Map;

import kotlin.TuplesKt;

import kotlin.collections.MapsKt;

import kotlin.jvm.internal.Intrinsics;

/**
 * Maps short style property names to their full property names.
 */
public final class ShortPropertyNames {

    /**
     * This is the only instance, because the constructor is private. It has no fields of its own,
     * so every caller reads the same static table.
     */
    public static final ShortPropertyNames INSTANCE = new ShortPropertyNames();

    /**
     * Map from short property name to full property name.
     */
    private static final Map shortNames = MapsKt.mapOf(
        TuplesKt.to("ap", "absolutePosition"),
        TuplesKt.to("arm", "accentedRenderingMode"),
        TuplesKt.to("ai", "alignItems"),
        TuplesKt.to("al", "alignment"),
        TuplesKt.to("as", "alignSelf"),
        TuplesKt.to("a", "alpha"),
        TuplesKt.to("ar", "aspectRatio"),
        TuplesKt.to("an", "assetName"),
        TuplesKt.to("bkg", "background"),
        TuplesKt.to("bg", "backgroundColor"),
        TuplesKt.to("bgi", "backgroundImage"),
        TuplesKt.to("bgs", "backgroundStyle"),
        TuplesKt.to("b64", "base64"),
        TuplesKt.to("bd", "border"),
        TuplesKt.to("bc", "borderColor"),
        TuplesKt.to("br", "borderRadius"),
        TuplesKt.to("bw", "borderWidth"),
        TuplesKt.to("b", "bottom"),
        TuplesKt.to("bs", "buttonStyle"),
        TuplesKt.to("csa", "chartScrollableAxes"),
        TuplesKt.to("chk", "checked"),
        TuplesKt.to("chc", "checkedColor"),
        TuplesKt.to("clip", "clipped"),
        TuplesKt.to("c", "color"),
        TuplesKt.to("cf", "colorFilter"),
        TuplesKt.to("cls", "colors"),
        TuplesKt.to("cols", "columns"),
        TuplesKt.to("ca", "contentAlignment"),
        TuplesKt.to("cc", "contentColor"),
        TuplesKt.to("cdesc", "contentDescription"),
        TuplesKt.to("csc", "contentScale"),
        TuplesKt.to("cr", "cornerRadius"),
        TuplesKt.to("cd", "countDown"),
        TuplesKt.to("cvl", "currentValueLabel"),
        TuplesKt.to("dlu", "deepLinkUrl"),
        TuplesKt.to("dv", "defaultValue"),
        TuplesKt.to("dest", "destination"),
        TuplesKt.to("dir", "direction"),
        TuplesKt.to("dth", "dither"),
        TuplesKt.to("dur", "durationMs"),
        TuplesKt.to("en", "enabled"),
        TuplesKt.to("end", "endAtMs"),
        TuplesKt.to("ep", "endPoint"),
        TuplesKt.to("flb", "fallback"),
        TuplesKt.to("fmh", "fillMaxHeight"),
        TuplesKt.to("fmw", "fillMaxWidth"),
        TuplesKt.to("fsh", "fixedSizeHorizontal"),
        TuplesKt.to("fsv", "fixedSizeVertical"),
        TuplesKt.to("fl", "flex"),
        TuplesKt.to("fb", "flexBasis"),
        TuplesKt.to("fdir", "flexDirection"),
        TuplesKt.to("fg", "flexGrow"),
        TuplesKt.to("fgw", "flexGrowWidth"),
        TuplesKt.to("fk", "flexShrink"),
        TuplesKt.to("fnt", "font"),
        TuplesKt.to("ff", "fontFamily"),
        TuplesKt.to("fs", "fontSize"),
        TuplesKt.to("fvar", "fontVariant"),
        TuplesKt.to("fw", "fontWeight"),
        TuplesKt.to("fgs", "foregroundStyle"),
        TuplesKt.to("fss", "foregroundStyleScale"),
        TuplesKt.to("f", "frame"),
        TuplesKt.to("g", "gap"),
        TuplesKt.to("gs", "gaugeStyle"),
        TuplesKt.to("ge", "glassEffect"),
        TuplesKt.to("h", "height"),
        TuplesKt.to("halig", "horizontalAlignment"),
        TuplesKt.to("hp", "horizontalPadding"),
        TuplesKt.to("ic", "icon"),
        TuplesKt.to("icc", "iconColor"),
        TuplesKt.to("id", "id"),
        TuplesKt.to("it", "italic"),
        TuplesKt.to("jc", "justifyContent"),
        TuplesKt.to("kern", "kerning"),
        TuplesKt.to("lbl", "label"),
        TuplesKt.to("ly", "layout"),
        TuplesKt.to("lp", "layoutPriority"),
        TuplesKt.to("l", "left"),
        TuplesKt.to("lgv", "legendVisibility"),
        TuplesKt.to("ls", "letterSpacing"),
        TuplesKt.to("lh", "lineHeight"),
        TuplesKt.to("ll", "lineLimit"),
        TuplesKt.to("lsp", "lineSpacing"),
        TuplesKt.to("lw", "lineWidth"),
        TuplesKt.to("m", "margin"),
        TuplesKt.to("mb", "marginBottom"),
        TuplesKt.to("mh", "marginHorizontal"),
        TuplesKt.to("ml", "marginLeft"),
        TuplesKt.to("mr", "marginRight"),
        TuplesKt.to("mt", "marginTop"),
        TuplesKt.to("mv", "marginVertical"),
        TuplesKt.to("mrk", "marks"),
        TuplesKt.to("me", "maskElement"),
        TuplesKt.to("maxh", "maxHeight"),
        TuplesKt.to("max", "maximumValue"),
        TuplesKt.to("maxl", "maximumValueLabel"),
        TuplesKt.to("mxl", "maxLines"),
        TuplesKt.to("maxw", "maxWidth"),
        TuplesKt.to("minh", "minHeight"),
        TuplesKt.to("min", "minimumValue"),
        TuplesKt.to("minvl", "minimumValueLabel"),
        TuplesKt.to("minl", "minLength"),
        TuplesKt.to("minw", "minWidth"),
        TuplesKt.to("md", "monospacedDigit"),
        TuplesKt.to("mta", "multilineTextAlignment"),
        TuplesKt.to("n", "name"),
        TuplesKt.to("nol", "numberOfLines"),
        TuplesKt.to("off", "offset"),
        TuplesKt.to("ox", "offsetX"),
        TuplesKt.to("oy", "offsetY"),
        TuplesKt.to("op", "opacity"),
        TuplesKt.to("ov", "overflow"),
        TuplesKt.to("pad", "padding"),
        TuplesKt.to("pb", "paddingBottom"),
        TuplesKt.to("ph", "paddingHorizontal"),
        TuplesKt.to("pl", "paddingLeft"),
        TuplesKt.to("pr", "paddingRight"),
        TuplesKt.to("pt", "paddingTop"),
        TuplesKt.to("pv", "paddingVertical"),
        TuplesKt.to("pos", "position"),
        TuplesKt.to("prg", "progress"),
        TuplesKt.to("pc", "progressColor"),
        TuplesKt.to("rm", "resizeMode"),
        TuplesKt.to("r", "right"),
        TuplesKt.to("re", "rotationEffect"),
        TuplesKt.to("sc", "scale"),
        TuplesKt.to("sce", "scaleEffect"),
        TuplesKt.to("sh", "shadow"),
        TuplesKt.to("shc", "shadowColor"),
        TuplesKt.to("sho", "shadowOffset"),
        TuplesKt.to("shop", "shadowOpacity"),
        TuplesKt.to("shr", "shadowRadius"),
        TuplesKt.to("shrs", "showHours"),
        TuplesKt.to("sz", "size"),
        TuplesKt.to("smc", "smallCaps"),
        TuplesKt.to("src", "source"),
        TuplesKt.to("sp", "spacing"),
        TuplesKt.to("start", "startAtMs"),
        TuplesKt.to("sic", "startIcon"),
        TuplesKt.to("stp", "startPoint"),
        TuplesKt.to("sts", "stops"),
        TuplesKt.to("st", "strikethrough"),
        TuplesKt.to("s", "style"),
        TuplesKt.to("si", "systemImage"),
        TuplesKt.to("txt", "text"),
        TuplesKt.to("ta", "textAlign"),
        TuplesKt.to("txc", "textColor"),
        TuplesKt.to("tdl", "textDecorationLine"),
        TuplesKt.to("ts", "textStyle"),
        TuplesKt.to("tt", "textTemplates"),
        TuplesKt.to("th", "thumb"),
        TuplesKt.to("thc", "thumbCheckedColor"),
        TuplesKt.to("thu", "thumbUncheckedColor"),
        TuplesKt.to("tnt", "tint"),
        TuplesKt.to("tc", "tintColor"),
        TuplesKt.to("ttl", "title"),
        TuplesKt.to("t", "top"),
        TuplesKt.to("trkc", "trackCheckedColor"),
        TuplesKt.to("trc", "trackColor"),
        TuplesKt.to("trku", "trackUncheckedColor"),
        TuplesKt.to("tf", "transform"),
        TuplesKt.to("typ", "type"),
        TuplesKt.to("uchc", "uncheckedColor"),
        TuplesKt.to("ul", "underline"),
        TuplesKt.to("v", "value"),
        TuplesKt.to("valig", "verticalAlignment"),
        TuplesKt.to("wt", "weight"),
        TuplesKt.to("w", "width"),
        TuplesKt.to("xgs", "xAxisGridStyle"),
        TuplesKt.to("xav", "xAxisVisibility"),
        TuplesKt.to("ygs", "yAxisGridStyle"),
        TuplesKt.to("yav", "yAxisVisibility"),
        TuplesKt.to("zi", "zIndex")
    );

    /**
     * The field is a blank final assigned in the static block, not in its declaration. That makes
     * it not a compile-time constant, so other classes read its value at run time instead of
     * copying it in when compiled.
     */
    public static final int STABILITY;

    static {
        // Runs once, during class initialisation, together with the building of the table above;
        // nothing else writes this field.
        STABILITY = 8;
    }

    /**
     * Private and empty, so no other instance can be created; because the class is final, it
     * cannot be subclassed either.
     */
    private ShortPropertyNames() {}

    /**
     * Expand a short property name to full property name.
     *
     * If the short name is not found, returns the input unchanged.
     *
     * Usage:
     * ```
     * String fullProp = ShortPropertyNames.INSTANCE.expand("jc");  // returns "justifyContent"
     * String other = ShortPropertyNames.INSTANCE.expand("newProp");  // returns "newProp"
     * ```
     *
     * @param shortName The short property name (e.g., "jc")
     * @return The full property name (e.g., "justifyContent")
     */
    public final String expand(String shortName) {
        // Fails fast on a null argument before any lookup. The parameter name reported in the
        // exception is "short", not shortName.
        Intrinsics.checkNotNullParameter(shortName, "short");
        // Matches the key exactly and is case-sensitive: "bg" gives "backgroundColor", while "BG"
        // or "bg " with a trailing space miss. Expansion is a single step, and the result is not
        // looked up again.
        String fullName = (String) shortNames.get(shortName);
        // Map.get returns null for a missing key, and that null triggers the pass-through below,
        // so the method itself never returns null. Some keys are ordinary words: "start" becomes
        // "startAtMs", "min" becomes "minimumValue" and "clip" becomes "clipped", so passing a
        // word that happens to be a key still changes it.
        if (fullName == null) {
            // Unknown or already expanded names, such as "newProp" or "justifyContent", come back
            // exactly as passed.
            return shortName;
        }
        // On a hit, "jc" returns "justifyContent". "id" maps to itself, so it reads the same
        // whether or not it was found.
        return fullName;
    }

}
