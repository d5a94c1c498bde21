/*
 * Response body for store credit lookups: the BaseResponse fields plus the credits read from
 * storeCredits. The getter returns null when that key is missing.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.model.storecredit.StoreCredit;

import java.util.ArrayList;

public class StoreCreditResponse extends BaseResponse {

    @Expose
    @SerializedName("storeCredits")
    private ArrayList<StoreCredit> storeCredits = null;

    public ArrayList<StoreCredit> getStoreCredits() {
        return storeCredits;
    }

}
