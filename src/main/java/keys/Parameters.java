/*
 * Computes sizes and masks once in the constructor from a variant number and two mode flags. The
 * variant picks bound and rounds, shortMode picks the exponent and maxSize, and useFastMode picks
 * the Primitives subclass held in engines. The constructor finishes by building a ParameterHelper
 * and then a SizeParams from the partly built object.
 */
package keys;

/**
 * Derives buffer sizes and shift constants from the variant and the mode flags.
 */
class Parameters{

    private final int paramP;
    private final boolean useFastMode;
    protected final boolean shortMode;
    private final int variant;
    private final int bound;
    private final int rounds;
    protected final Primitives engines;
    private final int exponent;
    private final int maxSize;
    private final int wordSize;
    private final int blockBytes;
    private final int hashSize; 
    private final int stateSize;
    private final int halfSize;
    private final int extSize;
    private final int lengthA;
    private final int lengthB;
    private final int totalLength; 
    private final int offset;
    private final int maskA;
    private final int maskB ;
    private final ParameterHelper helperState;
    private final SizeParams derived;


    public Parameters(int variant, int paramP, boolean useFastMode, boolean shortMode) {
        this.paramP = paramP;
        this.useFastMode = useFastMode;
        this.shortMode = shortMode;
        this.variant = variant;

        { // Bounds and rounds 
            // Variant 2 gives bound 10 and rounds 3, variant 3 gives 8 and 4, and any other value
            // gives 6 and 6.
            if (variant == 2) {
                this.bound = 10;
                this.rounds = 3;
            } else if (variant == 3) {
                this.bound = 8;
                this.rounds = 4;
            } else {
                this.bound = 6;
                this.rounds = 6;
            }
        }
        this.engines = useFastMode ? new Primitives.DefaultPrimitives() : new Primitives.AlternatePrimitives();

        { // Derived sizes and offsets
            if (shortMode) {
                this.exponent = 12;
                this.maxSize = 64;
            } else {
                this.exponent = 13;
                this.maxSize = bound * 256 / 8;
            }
            this.wordSize = (exponent * 256 / 8);
            // Worked example for variant 2 in long mode: wordSize 416, blockBytes 832, stateSize
            // 640, halfSize 96, extSize 672, totalLength 1568, offset 736.
            this.blockBytes = wordSize * variant;

            this.hashSize = 10 * 32; 

            this.stateSize = variant * hashSize;
            this.halfSize = rounds * 256 / 8;
            this.extSize = stateSize + 32;
            this.lengthA = blockBytes;
            this.lengthB = extSize;
            this.totalLength = lengthA + lengthB + 64;

            this.offset = stateSize + halfSize;
            // Exponent is 12 or 13 and rounds is at most 6, so neither shift is negative; variant
            // 2 in long mode gives maskA 4 and maskB 256-64+4 = 196.
            this.maskA = 1 << (exponent - 11);
            this.maskB = 256 - (1 << (9 - rounds)) + (1 << (exponent - 11));
            // Must come before the SizeParams line, which reads this field through getHelper and
            // would otherwise get null.
            this.helperState = new ParameterHelper(this);
            this.derived = new SizeParams(this);
        }

    }

    public int getRounds() {
        return 10;
    }

    public int getRoundBound() {
        return rounds;
    }

    public int getSaltLength() {
        return 32;
    }

    public int getVariant() {
        return variant;
    }

    public int getDigestSize() {
        return 256;
    }

    public int getWordCount() {
        return wordSize;
    }
    public ParameterHelper getHelper() {
        return helperState;
    }



}
