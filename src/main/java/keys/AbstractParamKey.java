package keys;

public abstract class AbstractParamKey extends ol.a_2 {
    private ParameterSpec params;

    /**
     * privateKey is handed to the superclass; params is kept here for getParams.
     */
    public AbstractParamKey(boolean privateKey, ParameterSpec params) {
        super(privateKey);
        this.params = params;
    }
    public ParameterSpec getParams()
    {
        return params;
    }


}
