/*
 * Wraps a CustomerRequest under the JSON key "customer". CustomerApi sends this same wrapper to
 * both the add endpoint and the edit endpoint, so both get one body shape.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.model.customer.CustomerRequest;

// Request for Customer add / edit web service calls
public class CustomerAddRequest extends BaseRequest{
    @Expose
    @SerializedName("customer")
    private final CustomerRequest customer;

    public CustomerAddRequest(CustomerRequest customer) {
        this.customer=customer;
    }
}
