/*
 * Response carrying the order type list from the orderTypes field; the getter returns it as
 * parsed, or null if absent.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.model.order.OrderType;

import java.util.ArrayList;

public class OrderTypesResponse extends BaseResponse {

    @Expose
    @SerializedName("orderTypes")
    private ArrayList<OrderType> orderTypes;

    public ArrayList<OrderType> getOrderTypes() {
        return orderTypes;
    }
}
