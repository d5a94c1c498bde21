/*
 * Body for saving an order: the order itself under Order, its duplicate-table-number flag, and
 * asyncMode, which defaults to 1.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.model.order.OrderDetails;

public class OrderSaveRequest extends BaseRequest {

    @Expose
    @SerializedName("Order")
    private final OrderDetails orderDetails;

    @Expose
    @SerializedName("allowDuplicateTableNo")
    private final boolean allowDuplicateTableNo;

    @Expose
    @SerializedName("asyncMode")
    private Integer asyncMode = 1;

    public OrderSaveRequest(OrderDetails orderDetails) {
        this.orderDetails = orderDetails;
        // The flag is copied once here, so later changes to the order's flag do not reach this
        // request.
        allowDuplicateTableNo = orderDetails.isAllowDuplicateTableNo();
    }

}
