/*
 * Result of a transaction request: Gson parses it from replies, and GiftCardTransactionRequest
 * sends it back. Most string fields default to "", so keys missing from the JSON read as empty,
 * while balance, cardNo and transactionTime stay null. toTransactionSummary copies a subset of the
 * fields into a PaymentResponse2, and isAlreadyActivated classifies one failure case.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.math.BigDecimal;

/*
* Response for transaction requests
*/
public class PaymentResponse implements Serializable {
    /**
     * These defaults apply only when Gson builds the object through the implicit no-arg
     * constructor. An explicit JSON null still sets the field to null.
     */
    @Expose
    @SerializedName("authCode")
    private String authCode = "";

    @Expose
    @SerializedName("balance")
    private BigDecimal balance;

    @Expose
    @SerializedName("cardNo")
    private String cardNo;

    @Expose
    @SerializedName("extTxnId")
    private String extTxnId = "";

    @Expose
    @SerializedName("errorCode")
    private String errorCode = "";

    @Expose
    @SerializedName("errorMessage")
    private String errorMessage = "";

    @Expose
    @SerializedName("processorResponse")
    private String processorResponse = "";

    @Expose
    @SerializedName("status")
    private String status = "";

    @Expose
    @SerializedName("statusMsg")
    private String statusMsg = "";

    @Expose
    @SerializedName("transactionTime")
    private String transactionTime;

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public BigDecimal getBalance() {
        return balance;
    }

    public void setBalance(BigDecimal balance) {
        this.balance = balance;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getExtTxnId() {
        return extTxnId;
    }

    public void setExtTxnId(String extTxnId) {
        this.extTxnId = extTxnId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatusMsg() {
        return statusMsg;
    }

    public void setStatusMsg(String statusMsg) {
        this.statusMsg = statusMsg;
    }

    public String getTransactionTime() {
        return transactionTime;
    }

    public void setTransactionTime(String transactionTime) {
        this.transactionTime = transactionTime;
    }

    /**
     * processorResponse has a setter but no getter, so it is only written and then serialized, and
     * toTransactionSummary leaves it out.
     */
    public void setProcessorResponse(String processorResponse) {
        this.processorResponse = processorResponse;
    }

    /**
     * Copies authCode, errorCode, errorMessage, extTxnId, status, transactionTime and balance;
     * cardNo and processorResponse are not carried over.
     */
    public PaymentResponse2 toTransactionSummary() {
        PaymentResponse2 summary = new PaymentResponse2();
        summary.setAuthCode(getAuthCode());
        summary.setErrorCode(getErrorCode());
        summary.setErrorMessage(getErrorMessage());
        summary.setExtTxnId(getExtTxnId());
        summary.setStatus(getStatus());
        summary.setTransactionTime(getTransactionTime());
        summary.setBalance(getBalance());
        return summary;
    }

    /**
     * True only when status is exactly "FAILED" (case-sensitive) and errorCode, not errorMessage,
     * contains "already activated". Example: FAILED with errorCode "Card already activated" gives
     * true, while "failed", or a match only in errorMessage, gives false. A null status or
     * errorCode throws.
     */
    public boolean isAlreadyActivated() {
        return
                getStatus().equals("FAILED") && getErrorCode().contains("already activated");
    }
}
