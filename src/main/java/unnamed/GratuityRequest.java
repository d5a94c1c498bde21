/*
 * Request body that sends one ServiceCharge under the gratuityInfo key, the same key
 * ServiceChargeList reads the charge list from.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.model.servicecharge.ServiceCharge;

public class GratuityRequest extends BaseRequest {

    @Expose
    @SerializedName("gratuityInfo")
    private final ServiceCharge serviceCharge;

    public GratuityRequest(ServiceCharge serviceCharge) {
        this.serviceCharge = serviceCharge;
    }
}
