/*
 * Fetches the employee list and publishes a filtered, sorted copy to LiveData. loadEmployees posts
 * FlagHolder(true) on the EventBus and starts the request, and the callback posts
 * FlagHolder(false) first on every response or failure. On an OK response the list is taken from
 * the app component's employees rather than from the response body. Owners and guests are dropped,
 * and the rest is sorted by name and handed to ThreadUtil.runInBackground, which sets it on
 * employeesLiveData. Observers of getEmployees() see nothing new when the request fails or the
 * response is not OK.
 */
package unnamed;

import org.greenrobot.eventbus.EventBus;
import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.talnorio.androidclient.model.employee.Employee;
import com.talnorio.androidclient.talnorio;

import java.util.ArrayList;
import java.util.Collections;

import org.apache.commons.collections4.CollectionUtils;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EmployeeListViewModel extends AndroidViewModel {
    private final MutableLiveData<ArrayList<Employee>> employeesLiveData;
    private final Callback<EmployeeListResponse> employeesCallback;

    private static boolean isAssignableEmployee(Employee employee) {
        return !employee.isOwner() && !employee.isGuest();
    }

    /**
     * Sorts by first name and breaks ties by last name, so "Ann Lee" comes before "Ann Park",
     * which comes before "Bob Adams". Both names must be non-null, since compareTo is called on
     * them.
     */
    private static int compareEmployeeNames(Employee lhs, Employee rhs) {
        int compare = lhs.getUserFirstName().compareTo(rhs.getUserFirstName());
        return compare == 0 ? lhs.getUserLastName().compareTo(rhs.getUserLastName()) : compare;
    }

    public EmployeeListViewModel(Application application) {
        super(application);
        this.employeesLiveData = new MutableLiveData<>();
        this.employeesCallback = new Callback<EmployeeListResponse>() {
            @Override
            public void onResponse(Call<EmployeeListResponse> call, Response<EmployeeListResponse> apiResponse) {
                EventBus.getDefault().post(new FlagHolder(false));
                if (apiResponse.isSuccessful()) {
                    EmployeeListResponse response = apiResponse.body();
                    if (response != null) {
                        if (response.isResponseOK()) {
                            ArrayList<Employee> employees = new ArrayList<>(CollectionUtils.select(talnorio.getInstance().getAppComponent().getEmployees(),
                                    employee -> isAssignableEmployee(employee)));
                            Collections.sort(employees, (lhs, rhs) -> compareEmployeeNames(lhs, rhs));
                            EmployeeListViewModel.this.postEmployees(employees);
                            return;
                        }
                        // Reached only for a parsed body that is not OK; a non-successful HTTP
                        // status or a null body ends after the flag is cleared.
                        response.showAlert();
                    }
                }
            }

            @Override
            public void onFailure(Call<EmployeeListResponse> call, Throwable t) {
                // Failures are only logged, and the LiveData keeps its previous value.
                Logger.debugThrowable(t);
                EventBus.getDefault().post(new FlagHolder(false));
            }
        };
    }

    public void loadEmployees() {
        EventBus.getDefault().post(new FlagHolder(true));
        EmployeeApi.getAllEmployees(this.employeesCallback);
    }

    private void postEmployees(ArrayList<Employee> employees) {
        ThreadUtil.runInBackground(() -> publishEmployees(employees));
    }

    private void publishEmployees(ArrayList<Employee> employees) {
        this.employeesLiveData.setValue(employees);
    }

    public MutableLiveData<ArrayList<Employee>> getEmployees() {
        return this.employeesLiveData;
    }
}
