package app.keys;

/**
 * Subclasses pass true to the superclass for public keys, false for private.
 */
public abstract class AsymmetricKey extends ol.a_2 {
    private final KeyParams params;

    AsymmetricKey(boolean keyFlag, KeyParams keyParams) {
        super(keyFlag);
        this.params = keyParams;
    }

    public KeyParams getParams() {
        return this.params;
    }
}
