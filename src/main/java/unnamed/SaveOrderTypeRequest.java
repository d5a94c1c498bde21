/*
 * Request body carrying one OrderType under orderType, set once in the constructor;
 * OrderTypeService.saveOrderType sends it.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.model.order.OrderType;

public class SaveOrderTypeRequest extends BaseRequest {

    @Expose
    @SerializedName("orderType")
    private final OrderType orderType;

    public SaveOrderTypeRequest(OrderType orderType) {
        this.orderType = orderType;
    }
}
