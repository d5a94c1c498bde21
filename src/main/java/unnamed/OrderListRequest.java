/*
 * Filters the order list by completion status; the constructor always sends the single status 0
 * under the key completionStatus.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class OrderListRequest extends BaseRequest {

	@Expose
	@SerializedName("completionStatus")
	private final ArrayList<Integer> completionStatuses = new ArrayList<>();

	public OrderListRequest() {
		completionStatuses.add(0);
	}

}
