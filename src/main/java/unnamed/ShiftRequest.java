/*
 * Wraps a CashDrawerShiftInfo under the key cashDrawerShiftInfo; open, close and save shift all
 * post this body.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.model.cashdrawer.CashDrawerShiftInfo;

public class ShiftRequest extends BaseRequest {
    @Expose
    @SerializedName("cashDrawerShiftInfo")
    private CashDrawerShiftInfo cashDrawerShiftInfo;

    public ShiftRequest(CashDrawerShiftInfo info) {
        cashDrawerShiftInfo = info;
    }
}
