/*
 * Request body that sends PaymentRequests under orders, built from transaction records or from
 * payment details, one request per input element appended in input order. Both add methods go
 * through getOrders, which recreates the list if Gson left it null. getTotalTipAmount sums the
 * tips across the batch.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.model.payment.PaymentDetails;
import com.talnorio.androidclient.model.report.BaseTransactionInfo;

import java.math.BigDecimal;
import java.util.ArrayList;

public class OrderBatch extends BaseRequest {
    @Expose
    @SerializedName("orders")
    private ArrayList<PaymentRequest> orders = new ArrayList<>();


    public void addTransactions(ArrayList<BaseTransactionInfo> items) {
        for (BaseTransactionInfo info : items) {
            PaymentRequest pr = new PaymentRequest(info);
            getOrders().add(pr);
        }
    }

    public void addPayments(ArrayList<PaymentDetails> payments) {
        for (PaymentDetails pd : payments) {
            PaymentRequest pr = new PaymentRequest(pd);
            getOrders().add(pr);
        }
    }


    public ArrayList<PaymentRequest> getOrders() {
        if (orders == null) {
            orders = new ArrayList<>();
        }
        return orders;
    }

    /**
     * Starts from zero, so an empty batch totals 0. Example: tips of 1.50 and 2.25 add to 3.75
     * exactly, because BigDecimal addition does no rounding.
     */
    public BigDecimal getTotalTipAmount() {
        BigDecimal tip = BigDecimal.ZERO;
        for (PaymentRequest request : orders) {
            tip = tip.add(request.getTipAmount());
        }
        return tip;
    }
}
