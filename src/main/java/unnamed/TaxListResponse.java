/*
 * Response carrying a list of taxes; getTaxes replaces a missing list with a stored empty one, so
 * callers can call size() or iterate without a null check.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.model.tax.Tax;

import java.util.ArrayList;

public class TaxListResponse extends BaseResponse {
    
    // region Response Properties
    @Expose
    @SerializedName("taxes")
    ArrayList<Tax> taxes;
    // endregion Response Properties
    
    public ArrayList<Tax> getTaxes() {
        if (taxes == null) {
            taxes = new ArrayList<>();
        }
        return taxes;
    }
    
}
