/*
 * Builds the receipt and employee-role view models for a ViewModelProvider, giving each one the
 * talnorio instance and the Bundle passed to this factory; any other class is rejected.
 */
package unnamed;

import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.talnorio.androidclient.talnorio;

public class AppViewModelFactory extends ViewModelProvider.AndroidViewModelFactory {

    /**
     * Passed unchanged to every view model this factory builds, so all of them share the same
     * arguments.
     */
    private final Bundle args;

    public AppViewModelFactory(Application application, Bundle args) {
        super(application);

        this.args = args;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // isAssignableFrom is true when the requested class is the listed class or one of its
        // supertypes, so the branches are tried in this order and the first match wins.
        if (modelClass.isAssignableFrom(EmailReceiptViewModel.class)) {
            return (T) new EmailReceiptViewModel(talnorio.getInstance(), this.args);
        } else if (modelClass.isAssignableFrom(SmsReceiptViewModel.class)) {
            return (T) new SmsReceiptViewModel(talnorio.getInstance(), this.args);
        } else if (modelClass.isAssignableFrom(EmployeeRoleEditViewModel.class)) {
            return (T) new EmployeeRoleEditViewModel(talnorio.getInstance(), this.args);
        } else if (modelClass.isAssignableFrom(UserRolePermissionsViewModel.class)) {
            return (T) new UserRolePermissionsViewModel(talnorio.getInstance(), this.args);
        } else if (modelClass.isAssignableFrom(UserRoleServicesViewModel.class)) {
            return (T) new UserRoleServicesViewModel(talnorio.getInstance(), this.args);
        } else {
            throw new IllegalArgumentException("Unknown ViewModel class");
        }
    }
}
