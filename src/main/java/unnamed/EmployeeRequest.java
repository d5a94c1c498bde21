/*
 * Puts the given Employee under JSON key "user" unchanged. The field is final, so each request
 * object keeps the employee it was built with.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.model.employee.Employee;

/**
 * Request for Employee add / edit
 */

public class EmployeeRequest extends BaseRequest {
    @Expose
    @SerializedName("user")
    private final Employee user;

    public EmployeeRequest(Employee employee) {
        this.user = employee;
    }
}
