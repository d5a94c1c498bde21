package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.model.tax.Tax;

import java.util.ArrayList;

public class  TaxSaveRequest extends BaseRequest {

    // region Request Properties
    @Expose
    @SerializedName("taxes")
    final ArrayList<Tax> taxes;
    // endregion Request Properties

    // region Constructors
    public TaxSaveRequest(Tax tax) {

        // The endpoint takes a list under "taxes", so the single tax is wrapped. A null tax is
        // added as it is.
        taxes = new ArrayList<>();
        taxes.add(tax);
    }

    // endregion Constructors
}
