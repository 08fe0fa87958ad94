package app.keys;

import org.bouncycastle.pqc.crypto.ntru.NTRUParameters;

/**
 * Subclasses pass true to the superclass for private keys, false for public.
 */
public abstract class AsymmetricKey extends org.bouncycastle.crypto.params.AsymmetricKeyParameter {
    private final NTRUParameters params;

    AsymmetricKey(boolean privateKey, NTRUParameters keyParams) {
        super(privateKey);
        this.params = keyParams;
    }

    public NTRUParameters getParams() {
        return this.params;
    }
}
