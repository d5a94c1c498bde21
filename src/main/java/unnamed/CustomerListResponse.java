/*
 * Customer list read from JSON key "customers". Unlike EmployeeListResponse, the getter returns
 * null rather than an empty list when the key is missing.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.model.customer.Customer;

import java.util.ArrayList;

public class CustomerListResponse extends BaseResponse {
    @Expose
    @SerializedName("customers")
    private ArrayList<Customer> customers;

    public ArrayList<Customer> getCustomers() {
        return customers;
    }
}
