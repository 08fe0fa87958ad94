/*
 * Private SABER key parameter that stores a copy of its encoding and returns a further copy from
 * getEncoded, so changing either array leaves the stored bytes as they were.
 */
package keys;

import org.bouncycastle.pqc.crypto.saber.SABERParameters;

public class PrivateKeyImpl extends AbstractParamKey {

    private byte[] encodedKey;



    public PrivateKeyImpl(SABERParameters params, byte[] encodedKey) {
        super(true,params) ;

        // Both storing and getEncoded pass the bytes through Arrays.clone.
        this.encodedKey = org.bouncycastle.util.Arrays.clone(encodedKey);
    }


    public byte[] getEncoded() {
        return org.bouncycastle.util.Arrays.clone(encodedKey);
    }
}
