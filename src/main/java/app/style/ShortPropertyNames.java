package app.style;

import java.util.Map;

import ji.A_2;

import ki.S_2;

import zi.s_2;

/**
 * Maps short style property names to their full property names.
 */
public final class ShortPropertyNames {

    /**
     * Single shared instance; the private constructor below keeps it the only one, and the lookup
     * table is static anyway.
     */
    public static final ShortPropertyNames INSTANCE = new ShortPropertyNames();

    /**
     * Map from short property name to full property name.
     */
    private static final Map shortNames = S_2.l(
        A_2.a("ap", "absolutePosition"),
        A_2.a("arm", "accentedRenderingMode"),
        A_2.a("ai", "alignItems"),
        A_2.a("al", "alignment"),
        A_2.a("as", "alignSelf"),
        A_2.a("a", "alpha"),
        A_2.a("ar", "aspectRatio"),
        A_2.a("an", "assetName"),
        A_2.a("bkg", "background"),
        A_2.a("bg", "backgroundColor"),
        A_2.a("bgi", "backgroundImage"),
        A_2.a("bgs", "backgroundStyle"),
        A_2.a("b64", "base64"),
        A_2.a("bd", "border"),
        A_2.a("bc", "borderColor"),
        A_2.a("br", "borderRadius"),
        A_2.a("bw", "borderWidth"),
        A_2.a("b", "bottom"),
        A_2.a("bs", "buttonStyle"),
        A_2.a("csa", "chartScrollableAxes"),
        A_2.a("chk", "checked"),
        A_2.a("chc", "checkedColor"),
        A_2.a("clip", "clipped"),
        A_2.a("c", "color"),
        A_2.a("cf", "colorFilter"),
        A_2.a("cls", "colors"),
        A_2.a("cols", "columns"),
        A_2.a("ca", "contentAlignment"),
        A_2.a("cc", "contentColor"),
        A_2.a("cdesc", "contentDescription"),
        A_2.a("csc", "contentScale"),
        A_2.a("cr", "cornerRadius"),
        A_2.a("cd", "countDown"),
        A_2.a("cvl", "currentValueLabel"),
        A_2.a("dlu", "deepLinkUrl"),
        A_2.a("dv", "defaultValue"),
        A_2.a("dest", "destination"),
        A_2.a("dir", "direction"),
        A_2.a("dth", "dither"),
        A_2.a("dur", "durationMs"),
        A_2.a("en", "enabled"),
        A_2.a("end", "endAtMs"),
        A_2.a("ep", "endPoint"),
        A_2.a("flb", "fallback"),
        A_2.a("fmh", "fillMaxHeight"),
        A_2.a("fmw", "fillMaxWidth"),
        A_2.a("fsh", "fixedSizeHorizontal"),
        A_2.a("fsv", "fixedSizeVertical"),
        A_2.a("fl", "flex"),
        A_2.a("fb", "flexBasis"),
        A_2.a("fdir", "flexDirection"),
        A_2.a("fg", "flexGrow"),
        A_2.a("fgw", "flexGrowWidth"),
        A_2.a("fk", "flexShrink"),
        A_2.a("fnt", "font"),
        A_2.a("ff", "fontFamily"),
        A_2.a("fs", "fontSize"),
        A_2.a("fvar", "fontVariant"),
        A_2.a("fw", "fontWeight"),
        A_2.a("fgs", "foregroundStyle"),
        A_2.a("fss", "foregroundStyleScale"),
        A_2.a("f", "frame"),
        A_2.a("g", "gap"),
        A_2.a("gs", "gaugeStyle"),
        A_2.a("ge", "glassEffect"),
        A_2.a("h", "height"),
        A_2.a("halig", "horizontalAlignment"),
        A_2.a("hp", "horizontalPadding"),
        A_2.a("ic", "icon"),
        A_2.a("icc", "iconColor"),
        A_2.a("id", "id"),
        A_2.a("it", "italic"),
        A_2.a("jc", "justifyContent"),
        A_2.a("kern", "kerning"),
        A_2.a("lbl", "label"),
        A_2.a("ly", "layout"),
        A_2.a("lp", "layoutPriority"),
        A_2.a("l", "left"),
        A_2.a("lgv", "legendVisibility"),
        A_2.a("ls", "letterSpacing"),
        A_2.a("lh", "lineHeight"),
        A_2.a("ll", "lineLimit"),
        A_2.a("lsp", "lineSpacing"),
        A_2.a("lw", "lineWidth"),
        A_2.a("m", "margin"),
        A_2.a("mb", "marginBottom"),
        A_2.a("mh", "marginHorizontal"),
        A_2.a("ml", "marginLeft"),
        A_2.a("mr", "marginRight"),
        A_2.a("mt", "marginTop"),
        A_2.a("mv", "marginVertical"),
        A_2.a("mrk", "marks"),
        A_2.a("me", "maskElement"),
        A_2.a("maxh", "maxHeight"),
        A_2.a("max", "maximumValue"),
        A_2.a("maxl", "maximumValueLabel"),
        A_2.a("mxl", "maxLines"),
        A_2.a("maxw", "maxWidth"),
        A_2.a("minh", "minHeight"),
        A_2.a("min", "minimumValue"),
        A_2.a("minvl", "minimumValueLabel"),
        A_2.a("minl", "minLength"),
        A_2.a("minw", "minWidth"),
        A_2.a("md", "monospacedDigit"),
        A_2.a("mta", "multilineTextAlignment"),
        A_2.a("n", "name"),
        A_2.a("nol", "numberOfLines"),
        A_2.a("off", "offset"),
        A_2.a("ox", "offsetX"),
        A_2.a("oy", "offsetY"),
        A_2.a("op", "opacity"),
        A_2.a("ov", "overflow"),
        A_2.a("pad", "padding"),
        A_2.a("pb", "paddingBottom"),
        A_2.a("ph", "paddingHorizontal"),
        A_2.a("pl", "paddingLeft"),
        A_2.a("pr", "paddingRight"),
        A_2.a("pt", "paddingTop"),
        A_2.a("pv", "paddingVertical"),
        A_2.a("pos", "position"),
        A_2.a("prg", "progress"),
        A_2.a("pc", "progressColor"),
        A_2.a("rm", "resizeMode"),
        A_2.a("r", "right"),
        A_2.a("re", "rotationEffect"),
        A_2.a("sc", "scale"),
        A_2.a("sce", "scaleEffect"),
        A_2.a("sh", "shadow"),
        A_2.a("shc", "shadowColor"),
        A_2.a("sho", "shadowOffset"),
        A_2.a("shop", "shadowOpacity"),
        A_2.a("shr", "shadowRadius"),
        A_2.a("shrs", "showHours"),
        A_2.a("sz", "size"),
        A_2.a("smc", "smallCaps"),
        A_2.a("src", "source"),
        A_2.a("sp", "spacing"),
        A_2.a("start", "startAtMs"),
        A_2.a("sic", "startIcon"),
        A_2.a("stp", "startPoint"),
        A_2.a("sts", "stops"),
        A_2.a("st", "strikethrough"),
        A_2.a("s", "style"),
        A_2.a("si", "systemImage"),
        A_2.a("txt", "text"),
        A_2.a("ta", "textAlign"),
        A_2.a("txc", "textColor"),
        A_2.a("tdl", "textDecorationLine"),
        A_2.a("ts", "textStyle"),
        A_2.a("tt", "textTemplates"),
        A_2.a("th", "thumb"),
        A_2.a("thc", "thumbCheckedColor"),
        A_2.a("thu", "thumbUncheckedColor"),
        A_2.a("tnt", "tint"),
        A_2.a("tc", "tintColor"),
        A_2.a("ttl", "title"),
        A_2.a("t", "top"),
        A_2.a("trkc", "trackCheckedColor"),
        A_2.a("trc", "trackColor"),
        A_2.a("trku", "trackUncheckedColor"),
        A_2.a("tf", "transform"),
        A_2.a("typ", "type"),
        A_2.a("uchc", "uncheckedColor"),
        A_2.a("ul", "underline"),
        A_2.a("v", "value"),
        A_2.a("valig", "verticalAlignment"),
        A_2.a("wt", "weight"),
        A_2.a("w", "width"),
        A_2.a("xgs", "xAxisGridStyle"),
        A_2.a("xav", "xAxisVisibility"),
        A_2.a("ygs", "yAxisGridStyle"),
        A_2.a("yav", "yAxisVisibility"),
        A_2.a("zi", "zIndex")
    );

    public static final int DEFAULT_SIZE;

    static {
        DEFAULT_SIZE = 8;
    }

    /**
     * Not instantiable from outside; use INSTANCE.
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
        s_2.h(shortName, "short");
        // Lookup is an exact key match, not a prefix match: "bgi" gives "backgroundImage" and
        // never falls back to "bg". No value in the table is null, so a null result only means the
        // key is absent.
        String fullName = (String) shortNames.get(shortName);
        // Unknown names pass through unchanged, so a name that is already in full form, such as
        // "justifyContent", comes back as is. That lets callers expand every name without first
        // checking whether it is short. This only holds while no short key equals a full property
        // name. Some keys already do: "start" becomes "startAtMs", "end" becomes "endAtMs", "min"
        // becomes "minimumValue", "max" becomes "maximumValue", "off" becomes "offset", "clip"
        // becomes "clipped" and "src" becomes "source". A caller passing one of these words as a
        // full name gets it rewritten. Before adding a key, check that it does not match any full
        // name in use, or that name will be silently shadowed. "id" maps to itself, so it is
        // returned unchanged either way.
        if (fullName == null) {
            return shortName;
        }
        return fullName;
    }

}
