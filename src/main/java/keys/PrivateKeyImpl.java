package keys;

public class PrivateKeyImpl extends AbstractParamKey {

    private byte[] encodedKey;



    public PrivateKeyImpl(ParameterSpec params, byte[] encodedKey) {
        super(true,params) ;

        // Both storing and getEncoded pass the bytes through sm.a_2.f.
        this.encodedKey = sm.a_2.f(encodedKey);
    }


    public byte[] getEncoded() {
        return sm.a_2.f(encodedKey);
    }
}
