/*
 * Serializable holder for the ids of payments to be settled. The JSON key is paymentToBeSettled,
 * in the singular, while the field and its accessors use the plural.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PaymentsToSettle implements java.io.Serializable{
    @Expose
    @SerializedName("paymentToBeSettled")
    private ArrayList<Long> paymentsToBeSettled;

    public ArrayList<Long> getPaymentsToBeSettled() {
        return paymentsToBeSettled;
    }

    public void setPaymentsToBeSettled(ArrayList<Long> paymentsToBeSettled) {
        this.paymentsToBeSettled = paymentsToBeSettled;
    }

}
