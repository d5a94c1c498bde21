/*
 * Add-customer response that adds the new customer's id, read from JSON key "customerId" and null
 * when the key is absent.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CustomerAddResponse extends BaseResponse {
    @Expose
    @SerializedName("customerId")
    private Long customerId;

    public Long getCustomerId() {
        return customerId;
    }
}
