/*
 * Request body sending a single id under JSON key "id". It is used for customer details and for
 * employee delete.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CustomerIdRequest extends BaseRequest {
    @Expose
    @SerializedName("id")
    private final Long id;

    public CustomerIdRequest(Long id) {
        this.id = id;
    }
}
