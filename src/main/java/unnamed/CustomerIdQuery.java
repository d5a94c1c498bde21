/*
 * Request body sending one customer id under JSON key "customerId". It is used for customer delete
 * and for the order lookup.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CustomerIdQuery extends BaseRequest {
    @Expose
    @SerializedName("customerId")
    private final Long customerId;

    public CustomerIdQuery(Long customerId) {
        this.customerId = customerId;
    }
}
