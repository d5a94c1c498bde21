/*
 * Request body for settling all payments. It sends an empty map under settleAllRequest and a
 * capture-and-settle flag that stays null until its setter is called.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class SettleAllRequest extends BaseRequest {

    @Expose
    @SerializedName("settleAllRequest")
    private HashMap settleAllMap;

    @Expose
    @SerializedName("doCaptureAndSettle")
    private Boolean captureAndSettle;

    public SettleAllRequest() {
        this.settleAllMap = new HashMap();
    }

    public void setCaptureAndSettle(Boolean captureAndSettle) {
        this.captureAndSettle = captureAndSettle;
    }
}
