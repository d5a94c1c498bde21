/*
 * Fetches the merchant's roles and publishes the assignable ones sorted by name. loadRoles posts
 * FlagHolder(true) on the EventBus before the request, and the callback posts FlagHolder(false)
 * for every response or failure. On an OK response the full, unfiltered list is stored in merchant
 * data, where EmployeeRoleEditViewModel reads it. Owner, Guest and deleted roles are then dropped,
 * and the rest is sorted and handed to ThreadUtil.runInBackground, which sets it on rolesLiveData.
 */
package unnamed;

import org.greenrobot.eventbus.EventBus;
import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.talnorio.androidclient.model.employee.UserRole;
import com.talnorio.androidclient.talnorio;

import java.util.ArrayList;
import java.util.Collections;

import org.apache.commons.collections4.CollectionUtils;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserRoleListViewModel extends AndroidViewModel {
    private final Callback<UserRoleListResponse> rolesCallback;
    private final MutableLiveData<ArrayList<UserRole>> rolesLiveData;

    /**
     * Same exact-name rule as in EmployeeRoleEditViewModel, so both screens hide the same roles.
     */
    private static boolean isAssignableRole(UserRole role) {
        return !role.getName().equals("Owner") && !role.getName().equals("Guest") && !role.isDeleted();
    }

    private static int compareRoleNames(UserRole lhs, UserRole rhs) {
        return lhs.getName().compareTo(rhs.getName());
    }

    public UserRoleListViewModel(Application application) {
        super(application);
        this.rolesLiveData = new MutableLiveData<>();
        this.rolesCallback = new Callback<UserRoleListResponse>() {
            @Override
            public void onResponse(Call<UserRoleListResponse> call, Response<UserRoleListResponse> apiResponse) {
                EventBus.getDefault().post(new FlagHolder(false));
                if (apiResponse.isSuccessful()) {
                    UserRoleListResponse response = apiResponse.body();
                    // A null body ends here with only the flag cleared.
                    if (response == null) {
                        return;
                    }
                    if (response.isResponseOK()) {
                        // Saved before filtering, so merchant data keeps Owner, Guest and deleted
                        // roles as well.
                        talnorio.getInstance().getAppComponent().getMerchantData().setAllRoles(response.getUserRoles());
                        ArrayList<UserRole> externalRoles = new ArrayList<>(CollectionUtils.select(response.getUserRoles(), role -> isAssignableRole(role)));
                        Collections.sort(externalRoles, (lhs, rhs) -> compareRoleNames(lhs, rhs));
                        UserRoleListViewModel.this.postRoles(externalRoles);
                        return;
                    }
                    // A parsed response that is not OK shows its alert and leaves the LiveData as
                    // it was; a non-successful HTTP status does nothing more.
                    response.showAlert();
                }
            }

            @Override
            public void onFailure(Call<UserRoleListResponse> call, Throwable t) {
                EventBus.getDefault().post(new FlagHolder(false));
                // Failures are only logged, and observers of getRoles() get no update.
                Logger.debugThrowable(t);
            }
        };
    }

    public MutableLiveData<ArrayList<UserRole>> getRoles() {
        return this.rolesLiveData;
    }

    public void loadRoles() {
        EventBus.getDefault().post(new FlagHolder(true));
        EmployeeApi.getRoles(this.rolesCallback);
    }

    private void postRoles(ArrayList<UserRole> roles) {
        ThreadUtil.runInBackground(() -> publishRoles(roles));
    }

    private void publishRoles(ArrayList<UserRole> roles) {
        this.rolesLiveData.setValue(roles);
    }
}
