/*
 * Builds TaxViewModel instances that carry the Tax given at construction; a null Tax makes the
 * model start a new tax.
 */
package unnamed;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.talnorio.androidclient.model.tax.Tax;
import com.talnorio.androidclient.talnorio;

public class TaxViewModelFactory extends ViewModelProvider.AndroidViewModelFactory {
    /**
     * Reused by every model this factory creates, so each TaxViewModel edits the same Tax object.
     */
    private final Tax tax;

    public TaxViewModelFactory(@NonNull Application application, Tax tax) {
        super(application);

        this.tax = tax;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // Any other ViewModel class throws. The model is built with talnorio.getInstance() as its
        // Application.
        if (modelClass.isAssignableFrom(TaxViewModel.class)) {
            //noinspection unchecked
            return (T) new TaxViewModel(talnorio.getInstance(), tax);
        }
        throw new IllegalArgumentException("Unknown ViewModel class");
    }
}
