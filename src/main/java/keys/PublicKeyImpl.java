package keys;

import org.bouncycastle.pqc.crypto.saber.SABERParameters;

public class PublicKeyImpl extends AbstractParamKey {

    private final byte[] encodedKey;


    /**
     * Keeps a copy of the given encoding.
     *
     * @param encodedKey  The encoding of the public key.
     */
    public PublicKeyImpl(SABERParameters parameterSpec ,byte[] encodedKey) {
        super(false, parameterSpec);
        this.encodedKey = org.bouncycastle.util.Arrays.clone(encodedKey);
    }

    public byte[] getKeyBytes() {
        return org.bouncycastle.util.Arrays.clone(encodedKey);
    }

    /**
     * Gives the same result as getKeyBytes, passing the stored bytes through Arrays.clone on every
     * call.
     */
    public byte[] getEncoded() {
        return getKeyBytes();
    }

}
