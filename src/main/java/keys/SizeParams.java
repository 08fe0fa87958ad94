/*
 * Derives digest-based sizes from a Parameters object while that object's constructor is still
 * running. It reads variant, digest size and helper once, so the helper must already be set on the
 * source.
 */
package keys;

class SizeParams {
    private final Parameters source;
    private final int variant;
    private final int digestSize;
    private final int doubleDigestSize;
    private final int quarterDigestSize;
    private final int oddFactor;
    private final ParameterHelper helper;

    public SizeParams(Parameters source) {
        this.source = source;
        // The digest size is 256, so doubleDigestSize is 512, quarterDigestSize 64 and oddFactor
        // 2*64-1 = 127.
        this.variant = source.getVariant();
        this.digestSize = source.getDigestSize();
        this.doubleDigestSize = digestSize << 1;
        this.quarterDigestSize = digestSize >> 2;
        this.oddFactor = 2 * quarterDigestSize - 1;
        this.helper = source.getHelper();
    }
}
