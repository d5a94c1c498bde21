/*
 * Gson-mapped record of a payments processor, holding its code, description, active flag and
 * status message, plus string constants naming processor codes.
 */
package com.talnorio.androidclient.model.gateway;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Processor {


    /**
     * The constants hold exact, mixed-case code strings such as "USAePay" and "eSelect"; a
     * case-sensitive comparison must use them exactly as written.
     */
    public static final String PROCESSOR_EVCC = "EVCC";
    /** triPOS gateway card processor code */
    public static final String PROCESSOR_TRIPOS = "triPOS";
    public static final String PROCESSOR_GLOBALPAY = "GP";
    public static final String PROCESSOR_VM = "VM";
    /** USAePay card processor code */
    public static final String PROCESSOR_USAePAY = "USAePay";
    public static final String PROCESSOR_MPPG = "MPPG";
    public static final String PROCESSOR_eSELECT = "eSelect";

    @SerializedName("active")
    @Expose
    private Boolean active;
    @SerializedName("id")
    @Expose
    private Long id;
    /**
     * Stores whatever code arrives under "paymentsProcessorCode"; nothing here checks it against
     * the PROCESSOR_ constants, so an unknown code is kept as is.
     */
    @SerializedName("paymentsProcessorCode")
    @Expose
    private String paymentsProcessorCode;
    @SerializedName("paymentsProcessorDesc")
    @Expose
    private String paymentsProcessorDesc;
    /**
     * Status text from the server, or null when the key is absent.
     */
    @SerializedName("statusMsg")
    @Expose
    private String statusMsg;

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

    public String getPaymentsProcessorCode() {
        return paymentsProcessorCode;
    }

    public void setPaymentsProcessorCode(String paymentsProcessorCode) {
        this.paymentsProcessorCode = paymentsProcessorCode;
    }

    public String getPaymentsProcessorDesc() {
        return paymentsProcessorDesc;
    }

    public void setPaymentsProcessorDesc(String paymentsProcessorDesc) {
        this.paymentsProcessorDesc = paymentsProcessorDesc;
    }

    public String getStatusMsg() {
        return statusMsg;
    }

    public void setStatusMsg(String statusMsg) {
        this.statusMsg = statusMsg;
    }

}
