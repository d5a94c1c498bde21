/*
 * Adds the employee read from JSON key user; without @Expose, ApiClient's Gson would leave it
 * null.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.model.employee.Employee;

public class EmployeeResponse extends BaseResponse {

    public Employee getUser() {
        return user;
    }

    @Expose
    @SerializedName("user")
    private Employee user;
}
