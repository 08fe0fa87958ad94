package keys;

class SizeParams {
    private final Parameters source;
    private final int height;
    private final int width;
    private final int doubleHeight;
    private final int quarterHeight;
    private final int oddFactor;
    private final ParameterHelper helper;

    public SizeParams(Parameters source) {
        this.source = source;
        // height holds the variant and width the digest size, 256, so doubleHeight is 512,
        // quarterHeight 64 and oddFactor 2*64-1 = 127.
        this.height = source.getVariant();
        this.width = source.getDigestSize();
        this.doubleHeight = width << 1;
        this.quarterHeight = width >> 2;
        this.oddFactor = 2 * quarterHeight - 1;
        this.helper = source.getHelper();
    }
}
