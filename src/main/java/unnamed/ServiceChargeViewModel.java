/*
 * Holds one service charge while it is edited and sends it to the server as a create, an edit or a
 * deletion. save creates when the charge has no id and edits otherwise; delete marks the charge
 * deleted and sends an edit. Both success handlers update the shared menu's service-charge list,
 * post a MessageEvent and dismiss the dialog stored by save or delete, so that dialog must be set
 * before any callback runs. Failures post FlagHolder(false) and error dialog parameters over
 * EventBus.
 */
package unnamed;

import org.greenrobot.eventbus.EventBus;
import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.servicecharge.ServiceCharge;
import com.talnorio.androidclient.talnorio;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ServiceChargeViewModel extends AndroidViewModel {
    private final ServiceCharge serviceCharge;
    private ServiceCharge originalServiceCharge;
    private SizedDialogFragment dialog;

    public ServiceChargeViewModel(@NonNull Application application, ServiceCharge serviceCharge) {
        super(application);

        // A null charge starts a new, empty one; it has no id, so save will create it.
        if (serviceCharge == null) {
            serviceCharge = new ServiceCharge();
        }
        this.serviceCharge = serviceCharge;

        // A snapshot is kept only for existing charges, so revertChanges does nothing for a new
        // one.
        if (this.serviceCharge.getId() != null) {
            this.originalServiceCharge = this.serviceCharge.clone();
        }
    }

    public ServiceCharge getServiceCharge() {
        return this.serviceCharge;
    }

    public void save(SizedDialogFragment dialog) {
        this.dialog = dialog;

        if (serviceCharge.getId() == null) {
            createServiceCharge();
        } else {
            updateServiceCharge();
        }
    }

    public void delete(SizedDialogFragment dialog) {
        this.dialog = dialog;

        // The deleted flag is what makes deleteCallback remove the charge from the menu list, and
        // that callback clears the flag again when the server does not confirm.
        serviceCharge.setDeleted(true);
        updateServiceCharge();
    }

    private void createServiceCharge() {
        // New charges are always sent as active.
        serviceCharge.setIsActive(true);
        GratuityApi.addGratuity(serviceCharge, saveCallback);
    }

    private void updateServiceCharge() {
        GratuityApi.editGratuity(serviceCharge, deleteCallback);
    }

    private final Callback<AddCategoryResponse> saveCallback = new Callback<AddCategoryResponse>() {
        @Override
        public void onResponse(Call<AddCategoryResponse> call, Response<AddCategoryResponse> response) {
            if (response.isSuccessful()) {
                AddCategoryResponse addCategoryResponse = response.body();
                if (addCategoryResponse != null && addCategoryResponse.isResponseOK()) {
                    // The server-assigned id is stored before the charge joins the menu list, so a
                    // later save on this model edits instead of creating a second charge.
                    serviceCharge.setId(addCategoryResponse.getId());
                    talnorio.getInstance().getMenuRegistry().getMenu().getServiceCharges().add(serviceCharge);
                    EventBus.getDefault().post(new MessageEvent());
                    dialog.dismiss();
                } else if (addCategoryResponse != null) {
                    addCategoryResponse.showAlert();
                }
            }
        }

        @Override
        public void onFailure(Call<AddCategoryResponse> call, Throwable t) {
            EventBus.getDefault().post(new FlagHolder(false));
            EventBus.getDefault().post(new DialogParams(talnorio.getInstance().getString(R.string.Error), talnorio.getInstance().getString(R.string.SCh_ErrorSaveMessage)));
        }
    };

    private final Callback<AddCategoryResponse> deleteCallback = new Callback<AddCategoryResponse>() {
        @Override
        public void onResponse(Call<AddCategoryResponse> call, Response<AddCategoryResponse> response) {
            if (response.isSuccessful()) {
                AddCategoryResponse addCategoryResponse = response.body();
                if (addCategoryResponse != null && addCategoryResponse.isResponseOK()) {
                    // This callback also serves plain edits; only a charge marked deleted is
                    // removed from the menu list.
                    if (serviceCharge.isDeleted()) {
                        talnorio.getInstance().getMenuRegistry().getMenu().getServiceCharges().remove(serviceCharge);
                    }
                    EventBus.getDefault().post(new MessageEvent());
                    dialog.dismiss();
                    return;
                } else if (addCategoryResponse != null) {
                    addCategoryResponse.showAlert();
                }
            }
            // Reached when the HTTP call fails or the body is missing or rejected, so an
            // unconfirmed delete leaves the charge no longer marked deleted.
            serviceCharge.setDeleted(false);
        }

        @Override
        public void onFailure(Call<AddCategoryResponse> call, Throwable t) {
            serviceCharge.setDeleted(false);
            EventBus.getDefault().post(new FlagHolder(false));
            EventBus.getDefault().post(new DialogParams(talnorio.getInstance().getString(R.string.Error), talnorio.getInstance().getString(R.string.SCh_ErrorSaveMessage)));
        }
    };

    public void revertChanges() {
        if (this.originalServiceCharge != null) {
            // Copies the snapshot back into the working charge, undoing unsaved edits on the
            // object returned by getServiceCharge.
            this.originalServiceCharge.pasteTo(serviceCharge);
        }
    }
}
