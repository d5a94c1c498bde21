/*
 * Response body for the online order list call; Gson fills the orders array, and getOrders returns
 * it as is, so it is null when the key is absent.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.model.order.OnlineOrderList;

import java.util.ArrayList;

public class OnlineOrderListResponse extends BaseResponse {

	@Expose
	@SerializedName("orders")
	private ArrayList<OnlineOrderList> orders;

	public ArrayList<OnlineOrderList> getOrders() {
		return orders;
	}
}
