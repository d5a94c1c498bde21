/*
 * Result of a payment call: status and messages, error code, AVS and CVV2 results, authorization
 * code, external transaction id, time, and a map of processor-specific values. It is Serializable,
 * so it can travel through Java serialization. errorTitle and balance have no @Expose and are
 * filled only through their setters.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashMap;

public class PaymentResponse2 implements Serializable {
    /**
     * Starts as "FAILED", so a reply whose JSON has no status key counts as failed.
     */
    @Expose
    @SerializedName("status")
    private String status = "FAILED";

    @Expose
    @SerializedName("statusMsg")
    private String statusMsg;

    @Expose
    @SerializedName("errorMessage")
    private String errorMessage;

    private String errorTitle;

    @Expose
    @SerializedName("avsResponse")
    private String avsResponse;

    @Expose
    @SerializedName("cvv2Response")
    private String cvv2Response;

    @Expose
    @SerializedName("authCode")
    private String authCode;

    @Expose
    @SerializedName("extTxnId")
    private String extTxnId;

    @Expose
    @SerializedName("errorCode")
    private String errorCode;

    private BigDecimal balance;

    @Expose
    @SerializedName("transactionTime")
    private String transactionTime;

    @Expose
    @SerializedName("processorResponse")
    private HashMap<String, String> processorResponse;

    /**
     * Created on first call, so callers always get a map they can read from or add to.
     */
    public HashMap<String, String> getProcessorResponse() {
        if (processorResponse == null)
            processorResponse = new HashMap<>();
        return processorResponse;
    }

    public String getExtTxnId() {
        return extTxnId;
    }

    public void setExtTxnId(String extTxnId) {
        this.extTxnId = extTxnId;
    }


    public String getAvsResponse() {
        return avsResponse;
    }

    public void setAvsResponse(String avsResponse) {
        this.avsResponse = avsResponse;
    }

    public void setCvv2Response(String cvv2Response) {
        this.cvv2Response = cvv2Response;
    }

    public String getErrorTitle() {
        return errorTitle;
    }

    public void setErrorTitle(String errorTitle) {
        this.errorTitle = errorTitle;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getStatusMsg() {
        return statusMsg;
    }

    public void setStatusMsg(String statusMsg) {
        this.statusMsg = statusMsg;
    }

    public void setTransactionTime(String transactionTime) {
        this.transactionTime = transactionTime;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * Not the exact opposite of isStatusFailed: any status other than "SUCCESS" or "FAILED" makes
     * both return false, and null counts as failed but never as success.
     */
    public boolean isStatusSuccess() {
        return status != null && status.equals("SUCCESS");
    }

    public boolean isStatusFailed() {
        return status == null || status.equals("FAILED");
    }

    public BigDecimal getBalance() {
        return balance;
    }

    public void setBalance(BigDecimal balance) {
        this.balance = balance;
    }
}
