/*
 * Customer account statement parsed from JSON: totals for charges, payments and store credit, plus
 * the transaction list. Amounts are BigDecimal, so decimal values keep their exact digits.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.model.storecredit.StoreCreditTransaction;

import java.math.BigDecimal;
import java.util.ArrayList;

public class StoreCreditAccount {

    @SerializedName("totalChargesAmt")
    @Expose
    private BigDecimal totalCharges;

    @SerializedName("totalPaymentAmt")
    @Expose
    private BigDecimal totalPayments;

    @SerializedName("totalStoreCreditAmt")
    @Expose
    private BigDecimal totalStoreCredit;

    /**
     * Read from the short key txns; stays null if that key is absent from the response.
     */
    @SerializedName("txns")
    @Expose
    private ArrayList<StoreCreditTransaction> transactions;

    public BigDecimal getTotalCharges() {
        return totalCharges;
    }

    public BigDecimal getTotalPayments() {
        return totalPayments;
    }

    public BigDecimal getTotalStoreCredit() {
        return totalStoreCredit;
    }

    public ArrayList<StoreCreditTransaction> getTransactions() {
        return transactions;
    }

}
