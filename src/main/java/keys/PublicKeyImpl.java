package keys;

public class PublicKeyImpl extends AbstractParamKey {

    private final byte[] encodedKey;


    /**
     * Keeps a copy of the given encoding.
     *
     * @param encodedKey  The encoding of the public key.
     */
    public PublicKeyImpl(ParameterSpec parameterSpec ,byte[] encodedKey) {
        super(false, parameterSpec);
        this.encodedKey = sm.a_2.f(encodedKey);
    }

    public byte[] getKeyBytes() {
        return sm.a_2.f(encodedKey);
    }

    /**
     * Gives the same result as getKeyBytes, passing the stored bytes through sm.a_2.f on every
     * call.
     */
    public byte[] getEncoded() {
        return getKeyBytes();
    }

}
