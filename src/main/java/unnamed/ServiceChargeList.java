/*
 * Response body for the gratuity list: the BaseResponse fields plus the service charges read from
 * gratuityInfo. The getter returns the list itself, or null when the key was absent.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.model.servicecharge.ServiceCharge;

import java.util.ArrayList;

public class ServiceChargeList extends BaseResponse {

    @Expose
    @SerializedName("gratuityInfo")
    private ArrayList<ServiceCharge> serviceCharges;

    public ArrayList<ServiceCharge> getServiceCharges() {
        return serviceCharges;
    }
}
