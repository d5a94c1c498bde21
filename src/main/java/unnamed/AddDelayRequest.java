/*
 * Serializes a delay given in whole minutes as an hours:minutes:seconds string for the delay
 * endpoint.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AddDelayRequest extends BaseRequest {

	@Expose
	@SerializedName("delayTime")
	private final String delayTime;

	public AddDelayRequest(int delayMinutes) {
		// For example, 95 minutes gives 01:35:00 and 0 gives 00:00:00; a delay of 100 hours or
		// more prints more than two hour digits.
		delayTime = String.format("%02d:%02d:00", delayMinutes / 60, delayMinutes % 60);
	}
}
