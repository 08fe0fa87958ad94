/*
 * Base key parameter that passes the private flag to AsymmetricKeyParameter and keeps the SABER
 * parameter set for getParams.
 */
package keys;

import org.bouncycastle.pqc.crypto.saber.SABERParameters;

public abstract class AbstractParamKey extends org.bouncycastle.crypto.params.AsymmetricKeyParameter {
    private SABERParameters params;

    public AbstractParamKey(boolean privateKey, SABERParameters params) {
        super(privateKey);
        this.params = params;
    }
    public SABERParameters getParams()
    {
        return params;
    }


}
