/*
 * Carries one flag, serialized as onlineOrderEnabled, that turns online ordering on or off through
 * the settings edit endpoint.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OnlineOrderEnabledRequest extends BaseRequest {

	@Expose
	@SerializedName("onlineOrderEnabled")
	private final boolean onlineOrderEnabled;

	public OnlineOrderEnabledRequest(boolean onlineOrderEnabled) {
		this.onlineOrderEnabled = onlineOrderEnabled;
	}
}
