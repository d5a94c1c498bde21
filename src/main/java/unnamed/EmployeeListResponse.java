/*
 * Employee list read from JSON key "users". getUsers stores and returns an empty list when the key
 * is missing, so the loops in EmployeeApi can iterate without a null check.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.model.employee.Employee;

import java.util.ArrayList;

/**
 * Employee list response
 */

public class EmployeeListResponse extends BaseResponse {
    @Expose
    @SerializedName("users")
    private ArrayList<Employee> users;

    public ArrayList<Employee> getUsers() {
        if (users == null) {
            users = new ArrayList<>();
        }

        return users;
    }
}
