/*
 * Gson-mapped description of a store's payment gateway setup: flags, ids, a nested Processor
 * record and a list of ProcessorConfig name/value pairs. getConfigValue is the only logic, and it
 * turns that list into a lookup that falls back to a default value.
 */
package com.talnorio.androidclient.model.gateway;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

@SuppressWarnings("checkstyle:RedundantModifier")
public class GatewayInfo {

    @SerializedName("active")
    @Expose
    private Boolean active;
    @SerializedName("id")
    @Expose
    private Long id;
    @SerializedName("isDemo")
    @Expose
    private Boolean isDemo;
    @SerializedName("merchantAccountId")
    @Expose
    private String merchantAccountId;
    /**
     * The JSON key is spelled "paymentsProcessorid" with a lowercase "id"; the annotation, not the
     * field name, has to match the payload.
     */
    @SerializedName("paymentsProcessorid")
    @Expose
    private Long paymentsProcessorid;
    @SerializedName("processor")
    @Expose
    private Processor processor;
    @SerializedName("processorCode")
    @Expose
    private String processorCode;
    @SerializedName("processorConfig")
    @Expose
    private ArrayList<ProcessorConfig> processorConfig = null;
    @SerializedName("storeId")
    @Expose
    private Long storeId;

    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Returns the boxed value, which is null when the key was absent; unboxing it into a boolean
     * would then throw NullPointerException.
     */
    public Boolean isDemo() {
        return isDemo;
    }

    public void setIsDemo(Boolean isDemo) {
        this.isDemo = isDemo;
    }

    public String getMerchantAccountId() {
        return merchantAccountId;
    }

    public void setMerchantAccountId(String merchantAccountId) {
        this.merchantAccountId = merchantAccountId;
    }

    public Long getPaymentsProcessorid() {
        return paymentsProcessorid;
    }

    public void setPaymentsProcessorid(Long paymentsProcessorid) {
        this.paymentsProcessorid = paymentsProcessorid;
    }

    public Processor getProcessor() {
        return processor;
    }

    public void setProcessor(Processor processor) {
        this.processor = processor;
    }

    public String getProcessorCode() {
        return processorCode;
    }

    public void setProcessorCode(String processorCode) {
        this.processorCode = processorCode;
    }

    public ArrayList<ProcessorConfig> getProcessorConfig() {
        return processorConfig;
    }

    public void setProcessorConfig(ArrayList<ProcessorConfig> processorConfig) {
        this.processorConfig = processorConfig;
    }

    /**
     * Linear scan that returns the value of the first entry whose name equals paramName, so later
     * duplicates are never seen; entries [("mode","A"),("mode","B")] give "A". An entry with a
     * null name throws NullPointerException when reached.
     */
    public String getConfigValue(String paramName, String defaultValue) {
        if (processorConfig == null) return defaultValue;

        for (ProcessorConfig config:processorConfig) {
            if (config.getParamName().equals(paramName)) {
                return config.getParamValue();
            }
        }
        return defaultValue;
    }

    public Long getStoreId() {
        return storeId;
    }

    public void setStoreId(Long storeId) {
        this.storeId = storeId;
    }

}
