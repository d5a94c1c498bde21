/*
 * Marks an order ready or not ready and says whether the customer should be notified. The
 * constructor's id and ready arguments become orderId and readyStatus in the JSON.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ReadyOrderRequest extends BaseRequest {

    @Expose
    @SerializedName("orderId")
    private final Long orderId;

    @Expose
    @SerializedName("readyStatus")
    private final boolean readyStatus;

    @Expose
    @SerializedName("notifyCustomer")
    private final boolean notifyCustomer;

    public ReadyOrderRequest(Long id, boolean ready, boolean notifyCustomer) {
        orderId = id;
        readyStatus = ready;
        this.notifyCustomer = notifyCustomer;
    }
}
