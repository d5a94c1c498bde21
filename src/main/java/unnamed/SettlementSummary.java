/*
 * Serializable summary of a settlement: how many transactions were settled, the total amount and a
 * status string, each mapped to its own JSON key.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

public class SettlementSummary implements java.io.Serializable{

    /**
     * A boxed Integer, so it is null rather than zero when the key is absent.
     */
    @Expose
    @SerializedName("noOfTxnsSettled")
    private Integer noOfTxnsSettled;

    @Expose
    @SerializedName("totalSettlementAmount")
    private BigDecimal totalSettlementAmount;

    @Expose
    @SerializedName("status")
    private String status;

    public Integer getNoOfTxnsSettled() {
        return noOfTxnsSettled;
    }

    public void setNoOfTxnsSettled(Integer noOfTxnsSettled) {
        this.noOfTxnsSettled = noOfTxnsSettled;
    }

    /**
     * Status can be set, but no accessor in this class reads it back.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public BigDecimal getTotalSettlementAmount() {
        return totalSettlementAmount;
    }

    public void setTotalSettlementAmount(BigDecimal totalSettlementAmount) {
        this.totalSettlementAmount = totalSettlementAmount;
    }
}
