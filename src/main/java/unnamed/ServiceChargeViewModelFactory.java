package unnamed;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.talnorio.androidclient.model.servicecharge.ServiceCharge;
import com.talnorio.androidclient.talnorio;

/**
 * Builds ServiceChargeViewModel with the given charge, which may be null to create a new one.
 */
public class ServiceChargeViewModelFactory extends ViewModelProvider.AndroidViewModelFactory {
    private final ServiceCharge serviceCharge;

    public ServiceChargeViewModelFactory(@NonNull Application application, ServiceCharge serviceCharge) {
        super(application);

        this.serviceCharge = serviceCharge;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // Any other ViewModel class throws. The model is built with talnorio.getInstance() as its
        // Application, not the one passed in here.
        if (modelClass.isAssignableFrom(ServiceChargeViewModel.class)) {
            //noinspection unchecked
            return (T) new ServiceChargeViewModel(talnorio.getInstance(), this.serviceCharge);
        }
        throw new IllegalArgumentException("Unknown ViewModel class");
    }
}
