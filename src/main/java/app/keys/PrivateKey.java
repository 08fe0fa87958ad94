package app.keys;

public class PrivateKey extends AsymmetricKey {
    final byte[] keyBytes;

    public PrivateKey(KeyParams params, byte[] keyBytes) {
        // Passes false to the superclass, where PublicKey passes true instead.
        super(false, params);
        this.keyBytes = sm.a_2.f(keyBytes);
    }

    public byte[] copyKeyBytes() {
        return sm.a_2.f(this.keyBytes);
    }

    public byte[] getEncoded() {
        return copyKeyBytes();
    }
}
