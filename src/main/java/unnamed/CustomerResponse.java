/*
 * Single-customer response used by both the details lookup and the identity lookup. getCustomer
 * returns null when the "customer" key is absent.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.model.customer.Customer;

public class CustomerResponse extends BaseResponse {
    @Expose
    @SerializedName("customer")
    private Customer customer;

    public Customer getCustomer() {
        return customer;
    }
}
