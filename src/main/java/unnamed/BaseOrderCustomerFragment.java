/*
 * Links a customer to the inherited orderDetails of an order screen. The flow starts in
 * showEditCustomerDialog, and the dialog reports back through onResult. A saved or updated
 * customer is looked up again with CustomerApi, and customerLookupCallback passes the fetched
 * record to setOrderCustomer. That method stores it on the order, refreshes, and for an order that
 * is not open also associates it on the server through customerCallback. A deleted customer is
 * removed from the order instead. refreshOrder, onOrderUpdated and onOrderChanged do nothing here;
 * they are the hooks subclasses fill in to redraw.
 */
package unnamed;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.customer.Customer;
import com.talnorio.androidclient.model.order.OrderDetails;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.customer.EditCustomerDialog;
import com.talnorio.androidclient.ui.order.OrderFragment;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class BaseOrderCustomerFragment extends BaseOrderFragment implements CustomerEditDialog.ResultListener
{
    protected OrderFragment orderFragment;

    /**
     * Handles the reply to OrderService.associateCustomer: an OK body refreshes the order, a
     * non-OK body shows its alert, and an unsuccessful HTTP status does nothing.
     */
    private final Callback<BaseResponse> customerCallback = new Callback<BaseResponse>() {
        @Override
        public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
            if (response.isSuccessful()) {
                BaseResponse responseData = response.body();
                if (responseData.isResponseOK()) {
                    refreshOrder();
                } else {
                    responseData.showAlert();
                }
            }
        }

        @Override
        public void onFailure(Call<BaseResponse> call, Throwable t) {
            showRequestFailure(t);
        }
    };

    private final Callback<CustomerResponse> customerLookupCallback = new Callback<CustomerResponse>() {
        @Override
        public void onResponse(Call<CustomerResponse> call, Response<CustomerResponse> response) {
            if (response.isSuccessful()) {
                final CustomerResponse responseData = response.body();
                if (responseData.isResponseOK()) {
                    // The fetched customer is applied through ThreadUtil.runInBackground instead
                    // of directly inside the Retrofit callback.
                    ThreadUtil.runInBackground(() -> applyCustomer(responseData));
                } else {
                    responseData.showAlert();
                }
            }
        }

        @Override
        public void onFailure(Call<CustomerResponse> call, Throwable t) {
            showRequestFailure(t);
        }

        private void applyCustomer(CustomerResponse responseData)
        {
            setOrderCustomer(responseData.getCustomer());
        }
    };

    private void showRequestFailure(Throwable t)
    {
        showMessageWithTitle(talnorio.getInstance().getString(R.string.Error), t.getMessage());
    }

    protected void removeCustomerFromOrder()
    {
        if (orderDetails != null) {
            orderDetails.removeCustomer();
        }

        onOrderChanged();
    }

    protected void setOrderCustomer(Customer selectedCustomer) {
        // A customer without an id is ignored, because the server association needs that id.
        if (selectedCustomer == null || selectedCustomer.getCustomerId() == null) {
            return;
        }

        if (orderDetails != null)
        {
            orderDetails.setCustomer(selectedCustomer);

            // The local order is updated and refreshed before the server call, so the screen does
            // not wait for the association reply.
            refreshOrder();

            // Only orders that are not open are associated on the server here; an open order just
            // keeps the customer locally and is marked dirty below.
            if (!orderDetails.isOpen())
            {
                OrderService.associateCustomer(orderDetails.getId(), selectedCustomer.getCustomerId(), true, customerCallback);
            }

            if (orderFragment != null) {
                orderFragment.applyOrderChange(orderDetails, OrderDetails.DirtyFlag.Yes);
            }
        }
    }

    protected void showEditCustomerDialog() {
        EditCustomerDialog dialog = new EditCustomerDialog();
        dialog.setCustomer(null);
        dialog.setListener(this);
        dialog.show(getChildFragmentManager(), EditCustomerDialog.class.getSimpleName());
    }

    @Override
    public void onResult(Customer customer, CustomerEditDialog.SaveResult result) {
        // Saved and Updated both fetch the customer's details again rather than using the dialog's
        // object, so the order receives the server copy; any other result is ignored.
        switch (result)
        {
            case EditCustomerResult_Saved:
            case EditCustomerResult_Updated:
            {
                CustomerApi.getCustomerDetails(customer.getCustomerId(), customerLookupCallback);
                break;
            }
            case EditCustomerResult_Deleted: {
                removeCustomerFromOrder();
                break;
            }
            default:
                break;
        }
    }

    protected void refreshOrder()
    {

    }

    @Override
    protected void onOrderUpdated(OrderDetails orderDetails)
    {

    }

    protected void onOrderChanged()
    {

    }

}
