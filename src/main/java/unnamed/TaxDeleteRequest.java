/*
 * Delete request body that wraps one tax's id in a list serialized as "taxes", so the endpoint
 * receives a list even for a single tax.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.model.tax.Tax;

import java.util.ArrayList;

public class TaxDeleteRequest extends BaseRequest {

    // region Request Properties
    @Expose
    @SerializedName("taxes")
    final ArrayList<Long> taxIds;
    // endregion Request Properties

    // region Constructor
    public TaxDeleteRequest(Tax tax) {
        taxIds = new ArrayList<>();
        taxIds.add(tax.getId());
    }
    // endregion Constructor
}
