/*
 * Collects one or more payments for an order under the "orders" key, always with payment mode
 * "CLIENT", and sums the tips of payments whose responses succeeded. Each instance takes an id
 * from the application's generateNextCgid when it is built. That id and transactionCode carry no
 * @Expose.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.talnorio;

import java.math.BigDecimal;
import java.util.ArrayList;

public class OrderPaymentRequest extends BaseRequest {
    private final Long id;
    @Expose
    @SerializedName("PaymentMode")
    private final String paymentMode = "CLIENT";
    private String transactionCode;
    @Expose
    @SerializedName("orders")
    private ArrayList<Payment> orders;

    public OrderPaymentRequest() {
        // The id is drawn once per instance, so every construction advances the shared generator.
        id = talnorio.getInstance().getAppComponent().generateNextCgid();
    }

    public OrderPaymentRequest(Payment createdPayment) {
        // this() runs first, so the id exists before the payment is added.
        this();
        getOrders().add(createdPayment);
    }

    public Long getId() {
        return id;
    }

    /**
     * Neither constructor creates the list, so it is made on first use here.
     */
    public ArrayList<Payment> getOrders() {
        if (orders == null) {
            orders = new ArrayList<>();
        }
        return orders;
    }

    public String getTransactionCode() {
        return transactionCode;
    }

    public void setTransactionCode(String transactionCode) {
        this.transactionCode = transactionCode;
    }

    public void addOrder(Payment payment) {
        getOrders().add(payment);
    }

    /**
     * Adds a payment's tip only when its response reports success. For tips of 2.00 (succeeded)
     * and 3.00 (failed) the result is 2.00, and an empty list gives zero.
     */
    public BigDecimal getTotalTipAmount() {
        BigDecimal tipAmount = BigDecimal.ZERO;
        for (Payment payment : getOrders()) {
            if (payment.getPaymentResponse().isStatusSuccess()) {
                tipAmount = tipAmount.add(payment.getPaymentRequest().getTipAmount());
            }
        }
        return tipAmount;
    }

}
