/*
 * Sends the refund id under the JSON key refundNumber, which differs from the field name.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RefundRequest extends BaseRequest {

	@Expose
	@SerializedName("refundNumber")
	private final Long refundId;

	public RefundRequest(Long refundId) {
		this.refundId = refundId;
	}
}
