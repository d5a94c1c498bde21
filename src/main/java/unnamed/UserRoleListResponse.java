/*
 * Role list read from JSON key "userRoles". getUserRoles stores and returns an empty list when the
 * key was missing, so the result is never null.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.model.employee.UserRole;

import java.util.ArrayList;

public class UserRoleListResponse extends BaseResponse {
    @Expose
    @SerializedName("userRoles")
    private ArrayList<UserRole> userRoles;

    public ArrayList<UserRole> getUserRoles() {
        if (userRoles == null) {
            userRoles = new ArrayList<>();
        }
        return userRoles;
    }
}
