/*
 * Holds NTRU private key bytes next to their parameters. The bytes are copied on entry and on
 * every read, so callers cannot change the stored array.
 */
package app.keys;

import org.bouncycastle.pqc.crypto.ntru.NTRUParameters;

public class PrivateKey extends AsymmetricKey {
    /**
     * Package-visible and not copied, so package code reads or changes the stored array directly.
     */
    final byte[] keyBytes;

    public PrivateKey(NTRUParameters params, byte[] keyBytes) {
        // Passes true to the superclass, where PublicKey passes false instead.
        super(true, params);
        this.keyBytes = org.bouncycastle.util.Arrays.clone(keyBytes);
    }

    public byte[] copyKeyBytes() {
        return org.bouncycastle.util.Arrays.clone(this.keyBytes);
    }

    public byte[] getEncoded() {
        return copyKeyBytes();
    }
}
