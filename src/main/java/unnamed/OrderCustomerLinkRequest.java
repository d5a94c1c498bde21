/*
 * Links a customer to an order, or unlinks them when delink is true, with forceEdit passed through
 * as given. All four values are fixed at construction and serialized under their own names.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OrderCustomerLinkRequest extends BaseRequest {

	@Expose
	@SerializedName("orderId")
	private final Long orderId;

	@Expose
	@SerializedName("customerId")
	private final Long customerId;

	@Expose
	@SerializedName("forceEdit")
	private final boolean forceEdit;

	@Expose
	@SerializedName("delink")
	private final boolean delink;

	public OrderCustomerLinkRequest(Long orderId, Long customerId, boolean forceEdit, boolean delink) {
		this.orderId = orderId;
		this.customerId = customerId;
		this.forceEdit = forceEdit;
		this.delink = delink;
	}
}
