/*
 * Holds one employee's profile, credentials and per-store role accesses as a Gson model, where
 * each @Expose field maps to the JSON key in its @SerializedName. Unannotated fields hold
 * client-side state: sign-in time, a read-once temp value, clock-in status, a role-changed flag
 * and the store access chosen at sign-in. Role and permission queries scan the UserStoreAccess
 * list, which getStoreAccesses creates on demand so it is never null. getPermission reads the
 * signed-in access, so setSignedInStoreAccess must run first. pasteTo copies this employee into
 * another instance, reusing that instance's access objects when the list sizes match.
 */
package com.talnorio.androidclient.model.employee;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.talnorio;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Objects;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.IterableUtils;

public class Employee implements Serializable, Cloneable
{
    /**
     * isOwner and isGuest compare each access's role name to these constants with a case-sensitive
     * equals.
     */
    public static final String USER_TYPE_OWNER = "Owner";
    public static final String USER_TYPE_GUEST = "Guest";

    @Expose
    @SerializedName("id")
    private Long id;

    @Expose
    @SerializedName("userFirstName")
    private String userFirstName;

    @Expose
    @SerializedName("userLastName")
    private String userLastName;

    @Expose
    @SerializedName("email")
    private String email;

    @Expose
    @SerializedName("phoneNumber")
    private String phoneNumber;

    @Expose
    @SerializedName("description")
    private String jobDescription;

    @Expose
    @SerializedName("employeeNumber")
    private String employeeNumber;

    @Expose
    @SerializedName("accessPin")
    private String accessPin;

    @Expose
    @SerializedName("password")
    private String password;

    @Expose
    @SerializedName("hPin")
    private String hPin;

    @Expose
    @SerializedName("employeePhoto")
    private String employeePhoto;

    @Expose
    @SerializedName("changePasswordOnLogin")
    private Boolean changePasswordOnLogin;

    @Expose
    @SerializedName("isActive")
    private Integer isActive; // 0 or 1

    @Expose
    @SerializedName("deleted")
    private boolean deleted;

    @Expose
    @SerializedName("hasPin")
    private Integer hasPin; // 0 or 1

    @Expose
    @SerializedName("userPreferences")
    private UserPreferences userPreferences;

    /**
     * These fields have no Gson annotations, unlike the fields above.
     */
    private Long signInTime;
    private String temp;

    private boolean roleChangedManually;

    public String getEmployeeNumber() {
        return employeeNumber;
    }

    public void setEmployeeNumber(String employeeNumber) {
        this.employeeNumber = employeeNumber;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getJobDescription() {
        return jobDescription;
    }

    public void setJobDescription(String jobDescription) {
        this.jobDescription = jobDescription;
    }

    public String getHashPin() {
        return hPin;
    }

    public void setHashPin(String hashPin) {
        this.hPin = hashPin;
    }

    public String getAccessPin() {
        return accessPin;
    }

    public void setAccessPin(String accessPin) {
        this.accessPin = accessPin;
    }

    public String getEmployeePhoto() {
        return employeePhoto;
    }

    public void setEmployeePhoto(String employeePhoto) {
        this.employeePhoto = employeePhoto;
    }

    /**
     * Starts null, so until setClockedIn or setClockedInUnknown runs, both notClockedIn and
     * isClockedIn return false.
     */
    private ClockedInStatus clockedInStatus; // used internally

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserFirstName() {
        return userFirstName;
    }

    public void setUserFirstName(String userFirstName) {
        this.userFirstName = userFirstName;
    }

    public String getUserLastName() {
        return userLastName;
    }

    public void setUserLastName(String userLastName) {
        this.userLastName = userLastName;
    }

    /**
     * A null or non-positive isActive counts as inactive; the setter below stores only 1 or 0.
     */
    public boolean isActive()
    {
        return isActive != null && isActive > 0;
    }

    public void setIsActive(boolean isActive) {
        this.isActive = isActive ? 1 : 0;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setTemp(String temp) {
        this.temp = temp;
    }

    /**
     * Read-once: the stored value is returned and cleared, so a second call returns null until
     * setTemp runs again.
     */
    public String getTemp() {
        String saved = temp;
        temp = null;
        return saved;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public boolean isRoleChangedManually() {
        return roleChangedManually;
    }

    public void setRoleChangedManually(boolean roleChangedManually) {
        this.roleChangedManually = roleChangedManually;
    }

    public Boolean getChangePasswordOnLogin() {
        return changePasswordOnLogin;
    }

    public void setChangePasswordOnLogin(Boolean changePasswordOnLogin) {
        this.changePasswordOnLogin = changePasswordOnLogin;
    }

    /**
     * Same rule as isActive: null or a value of 0 or less means no pin.
     */
    public boolean hasPin() {
        return hasPin != null && hasPin > 0;
    }

    public void setHasPin(boolean hasPin) {
        this.hasPin = hasPin ? 1 : 0;
    }

    public Long getSignInTime() {
        return signInTime;
    }

    public void setSignInTime(Long signInTime) {
        this.signInTime = signInTime;
    }

    /**
     * Example: "Ann" and "Lee" give "Ann L."; with no first name the builder holds " L.", which
     * trim turns into "L."; with both names missing the result is "".
     */
    public String getFirstNameLastInitial()
    {
        StringBuilder builder = new StringBuilder();
        if (userFirstName != null && userFirstName.length() > 0)
            builder.append(userFirstName);
        if (userLastName != null && userLastName.length() > 0) {
            builder.append(" ");
            builder.append(userLastName.substring(0, 1));
            builder.append(".");
        }
        return builder.toString().trim();
    }

    /**
     * trim drops the leading space left when only the last name is present, so "" and "Lee" give
     * "Lee".
     */
    public String getUserName()
    {
        StringBuilder builder = new StringBuilder();
        if (userFirstName != null && userFirstName.length() > 0)
            builder.append(userFirstName);
        if (userLastName != null && userLastName.length() > 0)
        {
            builder.append(" ");
            builder.append(userLastName);
        }
        return builder.toString().trim();
    }

    public boolean isLoggedInUser()
    {
        Employee loggedInEmployee = talnorio.getInstance().getAppComponent().getCurrentEmployee();
        // Matches on id rather than object identity, so a copy made with pasteTo also counts as
        // the logged-in user.
        return loggedInEmployee != null && Objects.equals(id, loggedInEmployee.getId());
    }

    public boolean isOwner()
    {
        // Scans every access, including ones flagged deleted, unlike numRoles and hasAdminAccess.
        return IterableUtils.find(getStoreAccesses(), it -> it.getRole().getName().equals(USER_TYPE_OWNER)) != null;
    }

    public boolean isGuest()
    {
        return IterableUtils.find(getStoreAccesses(), it -> it.getRole().getName().equals(USER_TYPE_GUEST)) != null;
    }

    public boolean isCashier()
    {
        return false;
    }

    public boolean getPermission(EmployeePermissions.Permission permission) {
        // Depends on the access chosen at sign-in; isClockInRequired null-checks it, this method
        // does not.
        return getSignedInStoreAccess().getPermission(permission);
    }

    public boolean notClockedIn() {
        return clockedInStatus == ClockedInStatus.No;
    }

    public boolean isClockedIn() {
        return clockedInStatus == ClockedInStatus.Yes;
    }

    public void setClockedInUnknown() {
        clockedInStatus = ClockedInStatus.Unknown;
    }

    public void setClockedIn(boolean clockedIn) {
        clockedInStatus = clockedIn ? ClockedInStatus.Yes : ClockedInStatus.No;
    }

    /**
     * Unknown is an explicit state set by setClockedInUnknown and differs from the initial null.
     */
    enum ClockedInStatus {
        No,
        Yes,
        Unknown
    }

    public String getPassword() {
        return password;
    }

    public ArrayList<UserStoreAccess> getStoreAccesses() {
        // Gson leaves the field null when the JSON has no merchantStoreAccess key; creating the
        // list here lets callers iterate without null checks.
        if (storeAccesses == null) {
            storeAccesses = new ArrayList<>();
        }
        return storeAccesses;
    }

    public void setStoreAccesses(ArrayList<UserStoreAccess> storeAccesses) {
        this.storeAccesses = storeAccesses;
    }

    @Expose
    @SerializedName("merchantStoreAccess")
    private ArrayList<UserStoreAccess> storeAccesses;

    private UserStoreAccess signedInStoreAccess;

    public void setSignedInStoreAccess(UserStoreAccess storeAccess) {
        signedInStoreAccess = storeAccess;
    }

    public UserStoreAccess getSignedInStoreAccess() {
        return signedInStoreAccess;
    }

    /**
     * Joins the names of non-deleted accesses that have a role, using ", ". Example: roles Manager
     * and Cashier give "Manager, Cashier". Accesses with a null role are skipped.
     */
    public String getRolesNames() {
        StringBuilder result = new StringBuilder();
        for (UserStoreAccess storeAccess : getStoreAccesses()) {
            if (storeAccess.getRole() != null && !storeAccess.isDeleted()) {
                result.append(result.length() == 0 ? "" : ", ");
                result.append(storeAccess.getRole().getName());
            }
        }
        return result.toString();
    }

    public UserStoreAccess getStoreAccessByRoleId(Long roleId) {
        // Returns the first access whose role id equals roleId, or null when none matches.
        int index = IterableUtils.indexOf(getStoreAccesses(), it -> it.getRoleId().equals(roleId));
        if (index >= 0) {
            return getStoreAccesses().get(index);
        }
        return null;
    }

    public int numRoles() {
        // Counts only accesses not flagged deleted, by building a filtered copy of the list.
        return CollectionUtils.select(getStoreAccesses(), it -> !it.isDeleted()).size();
    }

    public boolean hasAdminAccess() {
        // True when any non-deleted access grants StoreAdminAccess.
        return IterableUtils.find(getStoreAccesses(), it -> !it.isDeleted() && it.getPermission(EmployeePermissions.Permission.StoreAdminAccess)) != null;
    }

    /**
     * Copies the profile fields onto the target. isActive is normalized on the way, so a null
     * source value becomes 0 on the target. The target gets this instance's UserPreferences
     * object, which the getter creates first if it is null.
     */
    public void pasteTo(Employee employee)
    {
        employee.setId(getId());
        employee.setAccessPin(getAccessPin());
        employee.setUserFirstName(getUserFirstName());
        employee.setUserLastName(getUserLastName());
        employee.setEmail(getEmail());
        employee.setJobDescription(getJobDescription());
        employee.setEmployeeNumber(getEmployeeNumber());
        employee.setPassword(getPassword());
        employee.setHashPin(getHashPin());
        employee.setIsActive(isActive());
        employee.setEmployeePhoto(getEmployeePhoto());
        employee.setChangePasswordOnLogin(getChangePasswordOnLogin());
        employee.setDeleted(isDeleted());

        employee.setUserPreferences(getUserPreferences());

        // With equal sizes, each access is pasted into the target's access at the same position,
        // keeping the target's objects. Otherwise the target gets a new list of clones. Example: a
        // target with 2 accesses copied from a source with 3 ends up with 3 cloned accesses.
        if (employee.getStoreAccesses().size() == getStoreAccesses().size())
        {
            for (int ii = 0; ii < getStoreAccesses().size(); ++ii)
            {
                getStoreAccesses().get(ii).pasteTo(employee.getStoreAccesses().get(ii));
            }
        }
        else
        {
            employee.setStoreAccesses(new ArrayList<>(getStoreAccesses().size()));
            for(UserStoreAccess storeAccess : getStoreAccesses())
            {
                employee.getStoreAccesses().add(storeAccess.clone());
            }
        }
    }

    public UserStoreAccess getDefaultStoreAccess()
    {
        // Prefers the access flagged default. Without one it takes the first access with register
        // access; for a guest, isGuest is true on every iteration, so the first access is taken.
        // The result is null when the list is empty or nothing qualifies.
        UserStoreAccess userStoreAccess = IterableUtils.find(getStoreAccesses(), it -> it.isDefault());
        if (userStoreAccess == null)
        {
            for (UserStoreAccess storeAccess: getStoreAccesses())
            {
                if (isGuest() || storeAccess.hasRegisterAccess())
                {
                    userStoreAccess = storeAccess;
                    break;
                }
            }
        }
        return userStoreAccess;
    }

    public UserStoreAccess getAdminLoginStoreAccess()
    {
        UserStoreAccess defaultStoreAccess = getDefaultStoreAccess();
        // Order of choice: the default access if it grants admin access, then the first access
        // that grants it, then the default access, which may be null.
        if(defaultStoreAccess != null && defaultStoreAccess.getPermission(EmployeePermissions.Permission.StoreAdminAccess)) {
            return defaultStoreAccess;
        }

        UserStoreAccess userStoreAccess = null;

        for (UserStoreAccess loopStoreAccess :  getStoreAccesses()) {
            if(loopStoreAccess.getPermission(EmployeePermissions.Permission.StoreAdminAccess)) {
                userStoreAccess = loopStoreAccess;
                break;
            }
        }

        if(userStoreAccess == null) {
            userStoreAccess = defaultStoreAccess;
        }

        return userStoreAccess;
    }

    /**
     * Returns true for an empty list, since no access grants register access.
     */
    public boolean hasNoRegisterAccessForAllRoles() {
        for(UserStoreAccess loopStoreAccess : getStoreAccesses()) {
            if(loopStoreAccess.hasRegisterAccess()) {
                return false;
            }
        }

        return true;
    }

    public boolean isClockInRequired()
    {
        // Returns false before a signed-in access is set, instead of dereferencing null.
        return getSignedInStoreAccess() != null && getSignedInStoreAccess().getPermission(EmployeePermissions.Permission.RequireClockInForRegister);
    }

    public UserPreferences getUserPreferences() {
        // Created on demand so callers and pasteTo always get a non-null preferences object.
        if(userPreferences == null) {
            userPreferences = new UserPreferences();
        }
        return userPreferences;
    }

    public void setUserPreferences(UserPreferences userPreferences) {
        this.userPreferences = userPreferences;
    }

    /**
     * True as soon as one access can schedule the service; false for an empty list.
     */
    public boolean offersService(Long serviceId){
        for(UserStoreAccess loopStoreAccess : getStoreAccesses()) {
            if(loopStoreAccess.canScheduleService(serviceId)){
                return true;
            }
        }

        return false;
    }
}
