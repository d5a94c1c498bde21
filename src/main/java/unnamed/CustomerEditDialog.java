/*
 * Saves or deletes a customer through CustomerApi and reports the outcome to a ResultListener as a
 * SaveResult. onSave sends an add request when the customer has no id and an edit request
 * otherwise; each request turns on the loading state, and its callback turns it off again.
 * deleteCustomer does the same with the customer's id. The ConfirmationListener methods, which
 * AlertDialogs calls back on this dialog, lead into onSave, deleteCustomer or dismiss. On success
 * each callback dismisses only after the listener has been told, while network failures of add and
 * edit dismiss without any report.
 */
package unnamed;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.customer.Customer;
import com.talnorio.androidclient.model.customer.CustomerRequest;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CustomerEditDialog extends BaseDialogFragment3 implements AlertDialogs.ConfirmationListener {
    public Customer customer;
    public boolean confirmOnExit;
    public ResultListener resultListener;

    private final Callback<CustomerAddResponse> saveCallback = new Callback<CustomerAddResponse>() {
        @Override
        public void onResponse(Call<CustomerAddResponse> call, Response<CustomerAddResponse> response) {
            setLoading(false);

            if (response.isSuccessful()) {
                CustomerAddResponse customerResponse = response.body();

                // A successful HTTP status can still carry a failed result; then the response
                // shows its own alert and the dialog stays open for another try.
                if (customerResponse.isResponseOK()) {
                    ThreadUtil.runInBackground(() -> onSaveSucceeded(customerResponse));
                } else {
                    customerResponse.showAlert();
                }
            } else {
                showMessageWithTitle(getString(R.string.SaveError), response.message());
            }
        }

        @Override
        public void onFailure(Call<CustomerAddResponse> call, Throwable error) {
            // A network failure clears loading and closes the dialog without calling the result
            // listener.
            ThreadUtil.runInBackground(this::onFailed);
        }

        private void onFailed() {
            setLoading(false);
            dismiss();
        }

        private void onSaveSucceeded(CustomerAddResponse response) {
            // The id from the response is written into the customer before the listener sees it,
            // so the listener receives a customer with an id rather than a null one.
            customer.setCustomerId(response.getCustomerId());
            resultListener.onResult(customer, SaveResult.EditCustomerResult_Saved);
            dismiss();
        }
    };

    private final Callback<BaseResponse> editCustomerCallback = new Callback<BaseResponse>() {
        @Override
        public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
            // Loading is cleared before the response is handled, so the dialog is usable again
            // whether or not the edit succeeded.
            setLoading(false);
            ThreadUtil.runInBackground(() -> handleResponse(response));
        }

        @Override
        public void onFailure(Call<BaseResponse> call, Throwable error) {
            ThreadUtil.runInBackground(this::onFailed);
        }

        private void handleResponse(Response<BaseResponse> response) {
            if (response.isSuccessful()) {
                BaseResponse baseResponse = response.body();

                if (baseResponse.isResponseOK()) {
                    resultListener.onResult(customer, SaveResult.EditCustomerResult_Updated);
                    dismiss();
                } else {
                    baseResponse.showAlert();
                }
            } else {
                showMessageWithTitle(getString(R.string.SaveError), response.message());
            }
        }

        private void onFailed() {
            setLoading(false);
            dismiss();
        }
    };

    private final Callback<BaseResponse> deleteCallback = new Callback<BaseResponse>() {
        @Override
        public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
            ThreadUtil.runInBackground(() -> handleDeleteResponse(response));
        }

        @Override
        public void onFailure(Call<BaseResponse> call, Throwable error) {
            // A failed delete only clears loading and leaves the dialog open; a non-successful
            // HTTP status in handleDeleteResponse likewise shows no message.
            setLoading(false);
        }

        private void handleDeleteResponse(Response<BaseResponse> response) {
            setLoading(false);

            if (response.isSuccessful()) {
                BaseResponse baseResponse = response.body();

                if (baseResponse.isResponseOK()) {
                    resultListener.onResult(customer, SaveResult.EditCustomerResult_Deleted);
                    dismiss();
                } else {
                    baseResponse.showAlert();
                }
            }
        }
    };

    protected void onConfirm() {
        this.hideKeyboard();

        // With confirmOnExit set, closing first asks about unsaved changes, and the choice comes
        // back through the ConfirmationListener methods below.
        if (this.confirmOnExit) {
            AlertDialogs.showUnsavedChangesDialog(this);
        } else {
            this.dismiss();
        }
    }

    public void setListener(ResultListener listener) {
        this.resultListener = listener;
    }

    /**
     * Protected hook checked by onSave; here it always allows the save.
     */
    protected boolean canSave() {
        return true;
    }

    public void onSave() {
        this.hideKeyboard();

        if (!this.canSave()) {
            return;
        }

        // A null id means the customer has never been saved, so it is added; otherwise the
        // existing record is edited.
        if (this.customer.getCustomerId() == null) {
            this.createCustomer();
        } else {
            this.updateCustomer();
        }
    }

    protected CustomerRequest createRequest() { return new CustomerRequest(); }

    protected void createCustomer() {
        this.setLoading(true);

        CustomerApi.addCustomer(this.createRequest(), this.saveCallback);
    }

    protected void updateCustomer() {
        this.setLoading(true);

        CustomerApi.editCustomer(this.createRequest(), this.editCustomerCallback);
    }

    protected void deleteCustomer() {
        this.setLoading(true);

        CustomerApi.deleteCustomer(this.customer.getCustomerId(), this.deleteCallback);
    }

    @Override
    public void onSaveRequested() {
        this.onSave();
    }

    @Override
    public void onCancelRequested() {
        // Ignored
    }

    @Override
    public void onDeleteRequested() {
        this.deleteCustomer();
    }

    @Override
    public void onDiscardRequested() {
        this.dismiss();
    }

    @Override
    public void onDeleteCancelRequested() {
        // Ignored
    }

    public interface ResultListener {
        void onResult(Customer customer, SaveResult result);
    }

    public enum SaveResult {
        EditCustomerResult_None,
        EditCustomerResult_Saved,
        EditCustomerResult_Updated,
        EditCustomerResult_Deleted
    }
}
