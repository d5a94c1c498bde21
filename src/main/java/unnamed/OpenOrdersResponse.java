/*
 * Holds the open-order list read from the OrderIdList key and widens which responses count as
 * successful.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.model.order.OpenOrderBaseInfo;

import java.util.ArrayList;

public class OpenOrdersResponse extends BaseResponse {

	@Expose
	@SerializedName("OrderIdList")
	private ArrayList<OpenOrderBaseInfo> orderIdList;

	public ArrayList<OpenOrderBaseInfo> getOrderIdList() {
		// Replaces a missing list with an empty one on first access, so callers never get null.
		if (orderIdList == null) {
			orderIdList = new ArrayList<>();
		}
		return orderIdList;
	}

	@Override
	public boolean isResponseOK() {
		// Status code 6005 also counts as OK, in addition to whatever the base check accepts.
		return super.isResponseOK() || getResponseCode().getStatusCode().equals(6005);
	}

}
