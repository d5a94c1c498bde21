/*
 * Request body for the add and edit cash drawer calls; it sends the whole CashDrawerInfo under the
 * key cashDrawerInfo.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.model.merchant.CashDrawerInfo;

public class CashDrawerRequest extends BaseRequest {

    @Expose
    @SerializedName("cashDrawerInfo")
    private CashDrawerInfo cashDrawerInfo;

    public CashDrawerRequest(CashDrawerInfo cashDrawer) {
        this.cashDrawerInfo = cashDrawer;
    }
}
