// Stand-in for Bouncy Castle's SABER Utils (org.bouncycastle.pqc.crypto.saber.Utils), which is package-private in
// bcprov and so can't be reached from keys: it keeps the engine whose sizes it packs by.
package keys;

final class ParameterHelper {
    private final Parameters engine;

    ParameterHelper(Parameters engine) {
        this.engine = engine;
    }
}
