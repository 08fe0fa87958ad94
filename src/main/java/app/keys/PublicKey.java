/*
 * Holds NTRU public key bytes next to their parameters. Arrays are copied in and out, so changing
 * a returned array leaves the key intact.
 */
package app.keys;

import org.bouncycastle.pqc.crypto.ntru.NTRUParameters;

public class PublicKey extends AsymmetricKey {
    /**
     * Package-visible and not copied, so package code sees the live array.
     */
    final byte[] keyBytes;

    public PublicKey(NTRUParameters params, byte[] keyBytes) {
        super(false, params);
        // Both storing and returning the key bytes go through Arrays.clone.
        this.keyBytes = org.bouncycastle.util.Arrays.clone(keyBytes);
    }

    public byte[] copyKeyBytes() {
        return org.bouncycastle.util.Arrays.clone(this.keyBytes);
    }

    public byte[] getEncoded() {
        return copyKeyBytes();
    }
}
