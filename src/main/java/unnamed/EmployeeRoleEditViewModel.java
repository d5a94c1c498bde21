/*
 * Edits which roles an employee holds and which one is the default. The constructor takes the
 * employee from the bundle and pastes it into originalEmployee so reset can paste it back. It
 * keeps the merchant's assignable roles sorted by name; these are the same role objects as in
 * merchant data, so their selected and default flags change there too. loadSelection marks roles
 * from the employee's store accesses and snapshots that selection. After the UI toggles flags,
 * saveSelection compares against the snapshot to add store accesses or mark them deleted, so
 * loadSelection must run first, since selectedStates is null until then.
 */
package unnamed;

import org.greenrobot.eventbus.EventBus;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.AndroidViewModel;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.employee.Employee;
import com.talnorio.androidclient.model.employee.UserRole;
import com.talnorio.androidclient.model.employee.UserStoreAccess;
import com.talnorio.androidclient.talnorio;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.IterableUtils;

public class EmployeeRoleEditViewModel extends AndroidViewModel {
    private final Employee employee;
    private final Employee originalEmployee;
    private ArrayList<UserRole> allRoles;
    /**
     * Index into allRoles of the role the signed-in employee is using; stays -1 unless
     * loadSelection finds it while editing that same employee.
     */
    private int signedInRoleIndex;
    private boolean dirty;
    private boolean pendingChange;
    /**
     * Each role's selected flag as loadSelection left it, at the same index as in allRoles.
     */
    private ArrayList<Boolean> selectedStates;

    /**
     * Names are compared exactly, so "owner" in lowercase would pass; deleted roles are excluded
     * as well.
     */
    private static boolean isAssignable(UserRole role) {
        return !role.getName().equals("Owner") && !role.getName().equals("Guest") && !role.isDeleted();
    }

    private static int compareRoleNames(UserRole lhs, UserRole rhs) {
        return lhs.getName().compareTo(rhs.getName());
    }

    public EmployeeRoleEditViewModel(Application application, Bundle bundle) {
        super(application);
        if (bundle != null) {
            this.employee = (Employee) bundle.getSerializable("employee");
        } else {
            this.employee = new Employee();
            this.employee.setIsActive(true);
        }
        this.originalEmployee = new Employee();
        this.employee.pasteTo(this.originalEmployee);
        this.signedInRoleIndex = -1;
        this.allRoles = new ArrayList<>(CollectionUtils.select(talnorio.getInstance().getAppComponent().getMerchantData().getAllRoles(),
                role -> isAssignable(role)));
        Collections.sort(this.allRoles, (lhs, rhs) -> compareRoleNames(lhs, rhs));
        this.dirty = false;
        this.pendingChange = false;
    }

    public ArrayList<UserRole> getAllRoles() {
        if (this.allRoles == null) {
            this.allRoles = new ArrayList<>();
        }
        return this.allRoles;
    }

    public boolean isDirty() {
        return this.dirty;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean hasPendingChanges() {
        return this.pendingChange || this.dirty;
    }

    public void setPendingChange(boolean changed) {
        this.pendingChange = changed;
    }

    public int getSignedInRoleIndex() {
        return this.signedInRoleIndex;
    }

    public Employee getEmployee() {
        return this.employee;
    }

    /**
     * Clears dirty and every role's flags first, so roles absent from the employee's accesses end
     * up unselected and not default.
     */
    public void loadSelection() {
        boolean hasDefault = false;
        this.dirty = false;
        for (UserRole role : getAllRoles()) {
            role.setSelected(false);
            role.setDefault(false);
        }
        // Runs only when editing the signed-in employee; signedInRoleIndex is not reset here, so
        // otherwise it keeps its earlier value.
        if (this.employee.getId() != null && this.employee.getId().equals(talnorio.getInstance().getAppComponent().getCurrentEmployee().getId())) {
            for (int i = 0; i < getAllRoles().size(); i++) {
                if (talnorio.getInstance().getAppComponent().getCurrentEmployee().getSignedInStoreAccess() != null && getAllRoles().get(i).getId().equals(talnorio.getInstance().getAppComponent().getCurrentEmployee().getSignedInStoreAccess().getRoleId())) {
                    this.signedInRoleIndex = i;
                    break;
                }
            }
        }
        for (UserStoreAccess access : this.employee.getStoreAccesses()) {
            if (!access.isDeleted()) {
                // Roles filtered out of allRoles (Owner, Guest, deleted) give index -1 and are
                // skipped.
                int roleIndex = IterableUtils.indexOf(getAllRoles(), role -> matchesRole(access, role));
                if (roleIndex >= 0) {
                    UserRole role = getAllRoles().get(roleIndex);
                    role.setSelected(true);
                    if (access.isDefault()) {
                        role.setDefault(true);
                        hasDefault = true;
                    }
                }
            }
        }
        // The size counts deleted accesses too. Example: a single access for "Cashier" with no
        // default flag makes Cashier the default, while two accesses with no default leave none.
        if (!hasDefault && this.employee.getStoreAccesses().size() == 1) {
            int index = IterableUtils.indexOf(getAllRoles(), UserRole::isSelected);
            if (index >= 0) {
                getAllRoles().get(index).setDefault(true);
            }
        }
        this.selectedStates = new ArrayList<>();
        for (UserRole role : getAllRoles()) {
            this.selectedStates.add(Boolean.valueOf(role.isSelected()));
        }
    }

    private static boolean matchesRole(UserStoreAccess access, UserRole role) {
        return role.getId().equals(access.getRoleId());
    }

    public boolean validateRoleSelected() {
        boolean anySelected = false;
        Iterator<UserRole> it = getAllRoles().iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            } else if (it.next().isSelected()) {
                anySelected = true;
                break;
            }
        }
        if (!anySelected) {
            EventBus.getDefault().post(new DialogParams(talnorio.getInstance().getString(R.string.NoRoleSelectedErrorMessage)));
        }
        return anySelected;
    }

    /**
     * Walks the snapshot by index, so allRoles must keep its order and size since loadSelection. A
     * newly selected role without an access gets a new UserStoreAccess with the role's
     * permissions, and its role summary is cleared through access.getRole(). A deselected role's
     * access is marked deleted rather than removed. Example: snapshot [true, false] with current
     * [false, true] marks the first role's access deleted and adds one for the second.
     */
    public void saveSelection() {
        for (int i = 0; i < this.selectedStates.size(); i++) {
            UserRole role = getAllRoles().get(i);
            boolean wasSelected = this.selectedStates.get(i).booleanValue();
            boolean isNowSelected = role.isSelected();
            Long roleId = role.getId();
            if (isNowSelected) {
                if (this.employee.getStoreAccessByRoleId(roleId) == null) {
                    UserStoreAccess access = new UserStoreAccess();
                    access.setRoleId(roleId);
                    access.setAllowedOp(role.getRolePermissions());
                    access.setRole(role);
                    access.getRole().setRoleSummary(null);
                    this.employee.getStoreAccesses().add(access);
                }
            } else if (wasSelected) {
                UserStoreAccess access = this.employee.getStoreAccessByRoleId(roleId);
                if (access != null) {
                    access.setDeleted(true);
                }
            }
        }
        // The first default role in name order makes its matching access the only default one,
        // deleted accesses included. With no default role, the accesses' flags are left as they
        // are.
        UserRole defaultRole = IterableUtils.find(getAllRoles(), UserRole::isDefault);
        if (defaultRole != null) {
            for (UserStoreAccess access : this.employee.getStoreAccesses()) {
                if (access.getRoleId().equals(defaultRole.getId())) {
                    access.setDefault(true);
                } else {
                    access.setDefault(false);
                }
            }
        }
    }

    /**
     * Returns true only when it assigns a default: at least one role is selected and none is
     * default, so the first selected role in name order becomes default. Returns false for an
     * empty selection or an existing default.
     */
    public boolean ensureDefaultRole() {
        ArrayList<UserRole> selected = new ArrayList<>(CollectionUtils.select(getAllRoles(), UserRole::isSelected));
        if (selected.size() <= 0 || IterableUtils.indexOf(getAllRoles(), UserRole::isDefault) >= 0) {
            return false;
        }
        selected.get(0).setDefault(true);
        return true;
    }

    public void reset() {
        this.originalEmployee.pasteTo(this.employee);
    }
}
