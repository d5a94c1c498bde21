/*
 * Body for the approve endpoint, which also handles rejections; the constructor chosen decides
 * approveStatus and whether the reject fields are filled.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OrderApproveRequest extends BaseRequest {

	@Expose
	@SerializedName("orderId")
	private final Long orderId;

	@Expose
	@SerializedName("approveStatus")
	private final Integer approveStatus;

	/**
	 * Left null by the approve constructor and set only when rejecting.
	 */
	@Expose
	@SerializedName("rejectReason")
	private Integer rejectReason;

	@Expose
	@SerializedName("additionalRejectInfo")
	private String additionalRejectInfo;

	public OrderApproveRequest(Long orderId) {
		this.orderId = orderId;
		approveStatus = 2; // 2 - Approve
	}

	/**
	 * Rejection form; rejectReason is boxed from an int, so it is never null on this path.
	 */
	public OrderApproveRequest(Long orderId, int rejectReason, String additionalRejectInfo) {
		this.orderId = orderId;
		approveStatus = 3; // 3 - Reject
		this.rejectReason = rejectReason;
		this.additionalRejectInfo = additionalRejectInfo;
	}
}
