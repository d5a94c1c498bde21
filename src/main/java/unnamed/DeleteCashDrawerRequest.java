/*
 * Request body for deleting a cash drawer. It sends only the drawer's id, read once at
 * construction, so a null drawer throws NullPointerException.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.model.merchant.CashDrawerInfo;

public class DeleteCashDrawerRequest extends BaseRequest {
    @Expose
    @SerializedName("cashDrawerId")
    private Long cashDrawerId;

    public DeleteCashDrawerRequest(CashDrawerInfo cashDrawer) {
        this.cashDrawerId = cashDrawer.getId();
    }
}
