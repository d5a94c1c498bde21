/*
 * Search results read under "customers" as CustomerSearchDetails items, a different element type
 * from CustomerListResponse. The getter may return null when the key is missing.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.model.customer.CustomerSearchDetails;

import java.util.ArrayList;

public class CustomerSearchResponse extends BaseResponse {
    @Expose
    @SerializedName("customers")
    private ArrayList<CustomerSearchDetails> customers;

    public ArrayList<CustomerSearchDetails> getCustomers() {
        return customers;
    }
}
