/*
 * Static entry points for the employee endpoints. Add, edit, delete and roles simply enqueue with
 * a WeakCallback. getAllEmployees and getEmployeeUpdates instead install their own callbacks:
 * these first update the employee cache held by the shared app component, then forward every
 * response or failure to the caller's callback, which may be null. The full load replaces the
 * stored list and records a last-update mark. The update call sends that mark and merges the
 * returned changes into the cached list in place.
 */
package unnamed;

import com.talnorio.androidclient.model.employee.Employee;
import com.talnorio.androidclient.model.employee.UserStoreAccess;
import com.talnorio.androidclient.talnorio;

import java.util.ArrayList;
import java.util.List;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.PUT;

public class EmployeeApi {
    /**
     * A new proxy is created from the current primary client on each call; nothing is cached here.
     */
    private static EmployeeApiService getApi() {
        return ApiClient.getPrimaryClient().create(EmployeeApiService.class);
    }

    interface EmployeeApiService {
        @POST("/manageemployee/getEmployeeUpdates")
        Call<EmployeeListResponse> getEmployeeUpdates(@Body EmployeeUpdatesRequest request);

        @POST("/manageemployee/getallemployees")
        Call<EmployeeListResponse> getAllEmployees(@Body BaseRequest deviceRequest);

        @PUT("/manageemployee/addemployee")
        Call<AddCategoryResponse> addEmployee(@Body EmployeeRequest request);

        @PUT("/manageemployee/editemployee")
        Call<BaseResponse> editEmployee(@Body EmployeeRequest request);

        @PUT("/manageemployee/deleteemployee")
        Call<BaseResponse> deleteEmployee(@Body CustomerIdRequest request);

        @POST("/manageemployee/role/getall")
        Call<UserRoleListResponse> getRoles(@Body BaseRequest request);
    }

    public static void getAllEmployees(final Callback<EmployeeListResponse> callback) {
        // Whole seconds since the epoch, taken before the request is sent. This value, not the
        // response time, becomes the last-update mark, so the next delta request reaches back to
        // the moment the full list was requested.
        final long startTime = System.currentTimeMillis() / 1000;
        getApi().getAllEmployees(new BaseRequest()).enqueue(new Callback<EmployeeListResponse>() {
            @Override
            public void onResponse(Call<EmployeeListResponse> call, Response<EmployeeListResponse> response) {
                // The cache changes only when the HTTP status is successful and isResponseOK
                // holds. Any other outcome leaves the stored employees and the mark as they were,
                // but still reaches the caller below.
                if (response.isSuccessful()) {
                    EmployeeListResponse res = response.body();
                    if (res.isResponseOK()) {
                        Logger.debug("employees count: " + res.getUsers().size());
                        talnorio.getInstance().getAppComponent().setLastEmployeesUpdate(startTime);
                        talnorio.getInstance().getAppComponent().saveEmployees(res.getUsers());

                        // Patches the signed-in employee in place from the fresh list so its store
                        // accesses match the server. This is skipped when there is no current
                        // employee or its id is null.
                        Employee currentEmployee = talnorio.getInstance().getAppComponent().getCurrentEmployee();
                        if (currentEmployee != null && currentEmployee.getId() != null) {
                            // Stops at the first user whose id equals the current one. If none
                            // matches, the current employee keeps its old accesses.
                            for (Employee user : res.getUsers()) {
                                // Copy stored stores accesses to current employee
                                if (user.getId().equals(currentEmployee.getId())) {
                                    currentEmployee.setStoreAccesses(user.getStoreAccesses());

                                    // If user logged in before, then update signed in store access to most recent information
                                    if (currentEmployee.getSignedInStoreAccess() != null) {
                                        // Swaps the signed-in access for the fresh entry with the
                                        // same roleId. Example: signed in with roleId 3, new
                                        // accesses have roleIds 2 and 3, so the roleId 3 entry
                                        // replaces it. If no roleId 3 entry remains, the old
                                        // signed-in access object stays.
                                        for (UserStoreAccess userStoreAccess : currentEmployee.getStoreAccesses()) {
                                            if (userStoreAccess.getRoleId().equals(currentEmployee.getSignedInStoreAccess().getRoleId())) {
                                                currentEmployee.setSignedInStoreAccess(userStoreAccess);
                                                break;
                                            }
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }

                // Forwarded for every HTTP outcome, so callers must check isSuccessful and the
                // body themselves.
                if (callback != null) {
                    callback.onResponse(call, response);
                }
            }

            @Override
            public void onFailure(Call<EmployeeListResponse> call, Throwable t) {
                // A failure only logs and forwards; the cache and the mark stay unchanged.
                Logger.debug("EmployeeAPI.getAllEmployees");
                Logger.debugThrowable(t);

                if (callback != null) {
                    callback.onFailure(call, t);
                }
            }
        });
    }

    /**
     * The add reply is parsed as AddCategoryResponse, so its id comes from JSON key "id".
     */
    public static void addEmployee(Employee employee, Callback<AddCategoryResponse> callback) {
        EmployeeRequest request = new EmployeeRequest(employee);
        getApi().addEmployee(request).enqueue(new WeakCallback<>(callback));
    }

    public static void editEmployee(Employee employee, Callback<BaseResponse> callback) {
        EmployeeRequest request = new EmployeeRequest(employee);
        getApi().editEmployee(request).enqueue(new WeakCallback<>(callback));
    }

    /**
     * The employee id travels in a CustomerIdRequest, under JSON key "id", the same body that
     * customer details uses.
     */
    public static void deleteEmployee(Long id, Callback<BaseResponse> callback) {
        CustomerIdRequest request = new CustomerIdRequest(id);
        getApi().deleteEmployee(request).enqueue(new WeakCallback<>(callback));
    }

    /**
     * Asks only for employees of the current store changed since the stored mark, then merges them
     * into the cached list instead of replacing it.
     */
    public static void getEmployeeUpdates(final Callback<EmployeeListResponse> callback) {
        // Requires merchant data with a current store, because each step is dereferenced directly.
        Long storeId = talnorio.getInstance().getAppComponent().getMerchantData().currentStore().getStoreId();
        // The stored mark is in whole seconds; DateFormats turns it into a date and formats it
        // before sending.
        String lastUpdatedTime = DateFormats
                .formatDateTime(DateFormats.fromUnixSeconds(talnorio.getInstance().getAppComponent().getLastEmployeesUpdate()));
        EmployeeUpdatesRequest request = new EmployeeUpdatesRequest(storeId, lastUpdatedTime);
        getApi().getEmployeeUpdates(request).enqueue(new Callback<EmployeeListResponse>() {
            @Override
            public void onResponse(Call<EmployeeListResponse> call,
                                   Response<EmployeeListResponse> response) {
                if (response.isSuccessful()) {
                    EmployeeListResponse res = response.body();
                    if (res.isResponseOK()) {
                        // Merging webservice data and local data
                        List<Employee> toRemove = new ArrayList<Employee>();
                        List<Employee> toAdd = new ArrayList<Employee>();

                        // Each server item is compared by id with every local item. If the server
                        // flags it deleted, each local match is queued for removal; otherwise each
                        // match is updated in place through pasteTo. An item with no local match
                        // is queued as new. Example: local ids 1 and 2, server sends 2 flagged
                        // deleted plus 3, and the result is local ids 1 and 3.
                        for (Employee serverItem : res.getUsers()) {
                            boolean isNewItem = true;
                            for (Employee localItem : talnorio.getInstance().getAppComponent().getEmployees()) {
                                if (localItem.getId().equals(serverItem.getId())) {
                                    isNewItem = false;
                                    if (serverItem.isDeleted()) {
                                        toRemove.add(localItem);
                                    } else {
                                        // update
                                        serverItem.pasteTo(localItem);
                                    }
                                }
                            }
                            if (isNewItem) {
                                toAdd.add(serverItem);
                            }
                        }

                        // Removals and additions are applied only after the loops end, because
                        // changing a standard Java collection inside its own for-each loop throws
                        // ConcurrentModificationException.
                        talnorio.getInstance().getAppComponent().getEmployees().removeAll(toRemove);
                        talnorio.getInstance().getAppComponent().getEmployees().addAll(toAdd);

                        // Here the mark is the time after the merge, whereas getAllEmployees uses
                        // the request start. The merged list is then persisted.
                        talnorio.getInstance().getAppComponent().setLastEmployeesUpdate(DateFormats.nowInSeconds());
                        talnorio.getInstance().getAppComponent().saveCurrentEmployees();
                    }
                }

                if (callback != null) {
                    callback.onResponse(call, response);
                }
            }

            @Override
            public void onFailure(Call<EmployeeListResponse> call, Throwable t) {
                // Only a message is logged here; the throwable goes to the caller, not to the log.
                Logger.debug("EmployeeAPI.getEmployeesUpdate");

                if (callback != null) {
                    callback.onFailure(call, t);
                }
            }
        });
    }

    /**
     * Roles are requested with a bare BaseRequest and no cache update.
     */
    public static void getRoles(Callback<UserRoleListResponse> callback) {
        BaseRequest request = new BaseRequest();
        getApi().getRoles(request).enqueue(new WeakCallback<>(callback));
    }
}
