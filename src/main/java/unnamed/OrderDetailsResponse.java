/*
 * Exposes the order parsed from the Order key; getOrderDetails returns null when the response
 * lacks it.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.model.order.OrderDetails;

public class OrderDetailsResponse extends BaseResponse {

	@Expose
	@SerializedName("Order")
	private OrderDetails orderDetails;

	public OrderDetails getOrderDetails() {
		return orderDetails;
	}
}
