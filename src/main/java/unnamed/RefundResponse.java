/*
 * Returns both sides of a refund: the refund details from refundOrderDetails, and the order they
 * belong to, read from the Order key. Each getter returns null when its key is absent.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.model.order.OrderDetails;
import com.talnorio.androidclient.model.order.RefundedOrderDetails;

public class RefundResponse extends BaseResponse {

	@Expose
	@SerializedName("refundOrderDetails")
	private RefundedOrderDetails refundOrderDetails;

	@Expose
	@SerializedName("Order")
	private OrderDetails originalOrderDetails;

	public OrderDetails getOriginalOrderDetails() {
		return originalOrderDetails;
	}

	public RefundedOrderDetails getRefundOrderDetails() {
		return refundOrderDetails;
	}
}
