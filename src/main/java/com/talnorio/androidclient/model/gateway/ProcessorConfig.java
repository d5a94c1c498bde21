package com.talnorio.androidclient.model.gateway;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One named setting of the store's payment processor, as the server sends it in GatewayInfo.
 */
public class ProcessorConfig {
    @SerializedName("paramName")
    @Expose
    private String paramName;
    @SerializedName("paramValue")
    @Expose
    private String paramValue;

    public String getParamName() {
        return paramName;
    }

    public String getParamValue() {
        return paramValue;
    }
}
