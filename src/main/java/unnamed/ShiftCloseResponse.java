/*
 * Reply to the shift close, shift save and transaction save calls, carrying the shift data under
 * the key closedShiftInfo.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.model.cashdrawer.CashDrawerShiftInfo;

public class ShiftCloseResponse extends BaseResponse {
	@SerializedName("closedShiftInfo") @Expose private CashDrawerShiftInfo closedShiftInfo;
	

	public CashDrawerShiftInfo getClosedShiftInfo() {
		return closedShiftInfo;
	}
}
