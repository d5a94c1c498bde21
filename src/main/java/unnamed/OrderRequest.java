/*
 * Identifies one order by its id, serialized as orderId, for calls that need only the id.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OrderRequest extends BaseRequest {

	@Expose
	@SerializedName("orderId")
	private final Long orderId;

	public OrderRequest(Long orderId) {
		this.orderId = orderId;
	}
}
