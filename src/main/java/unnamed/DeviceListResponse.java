/*
 * Reply to the device list call. The cashDrawerInfo key holds the list of drawers and
 * assignedCashDrawerId holds one drawer id; both arrive through fetchDevices.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.model.merchant.CashDrawerInfo;

import java.util.ArrayList;

public class DeviceListResponse extends BaseResponse {
    @Expose
    @SerializedName("cashDrawerInfo")
    private ArrayList<CashDrawerInfo> cashDrawerInfoList;

    @Expose
    @SerializedName("assignedCashDrawerId")
    private Long assignedCashDrawerId;

    public Long getAssignedCashDrawerId() {
        return assignedCashDrawerId;
    }

    public ArrayList<CashDrawerInfo> getCashDrawerInfoList() {
        return cashDrawerInfoList;
    }
}
