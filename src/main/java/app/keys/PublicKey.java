package app.keys;

public class PublicKey extends AsymmetricKey {
    final byte[] keyBytes;

    public PublicKey(KeyParams params, byte[] keyBytes) {
        super(true, params);
        // Both storing and returning the key bytes go through sm.a_2.f.
        this.keyBytes = sm.a_2.f(keyBytes);
    }

    public byte[] copyKeyBytes() {
        return sm.a_2.f(this.keyBytes);
    }

    public byte[] getEncoded() {
        return copyKeyBytes();
    }
}
