/*
 * Request body that carries one barcode under the barCode key, used for store credit lookups by
 * barcode.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BarcodeCreditRequest extends BaseRequest {

    @Expose
    @SerializedName("barCode")
    private String barCode;

    public BarcodeCreditRequest(String barCode) {
        this.barCode = barCode;
    }
}
