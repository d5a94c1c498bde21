/*
 * Holds the role and optional store access shown on the permissions screen. The mode is Override
 * when the bundle carries a "store_access" entry and Edit otherwise. The chosen PermissionGroup
 * picks one list of permission ids from EmployeePermissions.getPermissionGroups by its ordinal.
 * clearOverriddenRates resets wage rates that match the role's own rates.
 */
package unnamed;

import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.AndroidViewModel;

import com.talnorio.androidclient.model.employee.EmployeePermissions;
import com.talnorio.androidclient.model.employee.EmployeePermissions.PermissionGroup;
import com.talnorio.androidclient.model.employee.UserRole;
import com.talnorio.androidclient.model.employee.UserRoleWage;
import com.talnorio.androidclient.model.employee.UserStoreAccess;

import java.math.BigDecimal;
import java.util.ArrayList;

public class UserRolePermissionsViewModel extends AndroidViewModel {
    /**
     * Indexed by PermissionGroup ordinal, so the outer list's order must follow the enum's
     * declaration order.
     */
    private final ArrayList<ArrayList<Integer>> permissionGroups;
    private UserRole role;
    private UserStoreAccess storeAccess;
    private EditMode editMode;
    private PermissionGroup permissionGroup;

    public enum EditMode {
        Edit,
        Override
    }

    public UserRolePermissionsViewModel(Application application, Bundle bundle) {
        super(application);
        this.editMode = EditMode.Edit;
        this.permissionGroup = PermissionGroup.Register;
        if (bundle != null) {
            this.role = (UserRole) bundle.getSerializable("user_role");
            this.storeAccess = (UserStoreAccess) bundle.getSerializable("store_access");
            if (this.storeAccess != null) {
                this.editMode = EditMode.Override;
            }
        }
        this.permissionGroups = EmployeePermissions.getPermissionGroups();
    }

    public void setPermissionGroup(PermissionGroup group) {
        this.permissionGroup = group;
    }

    public PermissionGroup getPermissionGroup() {
        return this.permissionGroup;
    }

    /**
     * Example: a group whose ordinal is 2 returns the third inner list; an outer list with fewer
     * entries throws IndexOutOfBoundsException.
     */
    public ArrayList<Integer> getPermissionIds() {
        return this.permissionGroups.get(this.permissionGroup.ordinal());
    }

    public UserRole getRole() {
        return this.role;
    }

    public UserStoreAccess getStoreAccess() {
        return this.storeAccess;
    }

    public EditMode getMode() {
        return this.editMode;
    }

    /**
     * Needs a store access with a wage, so it only applies in Override mode. Each rate is compared
     * with compareTo, so 10.0 and 10.00 count as equal and are set to -1, while rates that differ
     * stay.
     */
    public void clearOverriddenRates() {
        UserRoleWage wage = getStoreAccess().getWage();
        if (wage.getRegularRate().compareTo(this.role.getRegularRate()) == 0) {
            wage.setRegularRate(BigDecimal.ONE.negate());
        }
        if (wage.getOverTimeRate().compareTo(this.role.getOverTimeRate()) == 0) {
            wage.setOverTimeRate(BigDecimal.ONE.negate());
        }
        if (wage.getDoubleTimeRate().compareTo(this.role.getDoubleTimeRate()) == 0) {
            wage.setDoubleTimeRate(BigDecimal.ONE.negate());
        }
    }
}
