/*
 * Request body for moving an order to an employee: orderId and ownedBy are both fixed at
 * construction and sent as given.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TransferOrderRequest extends BaseRequest {

    @Expose
    @SerializedName("orderId")
    private final Long orderId;

    @Expose
    @SerializedName("ownedBy")
    private final Long ownedBy;

    public TransferOrderRequest(Long orderId, Long ownedBy) {
        this.orderId = orderId;
        this.ownedBy = ownedBy;
    }

}
