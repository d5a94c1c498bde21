/*
 * Asks for an order to be voided, sending the order id and its void info; asyncMode is 1 with
 * either constructor.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.model.order.OrderDetails;
import com.talnorio.androidclient.model.order.VoidInfo;

public class VoidOrderRequest extends BaseRequest {

	@Expose
	@SerializedName("asyncMode")
	private int asyncMode = 1;


	@Expose
	@SerializedName("orderId")
	private Long orderId;

	@Expose
	@SerializedName("voidInfo")
	private final VoidInfo voidInfo;

	public VoidOrderRequest(Long orderId, VoidInfo voidInfo) {
		this.orderId = orderId;
		this.voidInfo = voidInfo;
	}

	/**
	 * Copies the id and the void info from the order; a null order throws NullPointerException.
	 */
	public VoidOrderRequest(OrderDetails order) {
		orderId = order.getId();
		voidInfo = order.getVoidInfo();
	}
}
