package unnamed;

import com.talnorio.androidclient.model.customer.Customer;
import com.talnorio.androidclient.model.order.OrderDetails;
import com.talnorio.androidclient.ui.customer.EditCustomerDialog;
import com.talnorio.androidclient.ui.order.OrderFragment;

/**
 * Keeps an order's customer in step with customer dialog results, both locally and on the server.
 */
public abstract class BaseOrderCustomerFragment extends BaseOrderFragment implements CustomerEditDialog.ResultListener
{
    protected OrderFragment orderFragment;

    private final bjr<BaseResponse> customerCallback = new bjr<BaseResponse>() {
        @Override
        public void onResponse(bjp<BaseResponse> call, bkf<BaseResponse> response) {
            if (response.isSuccessful()) {
                BaseResponse responseData = response.afo();
                if (responseData.isResponseOK()) {
                    refreshOrder();
                } else {
                    responseData.showAlert();
                }
            }
        }

        @Override
        public void onFailure(bjp<BaseResponse> call, Throwable t) {

        }
    };

    private final bjr<CustomerResponse> customerLookupCallback = new bjr<CustomerResponse>() {
        @Override
        public void onResponse(bjp<CustomerResponse> call, bkf<CustomerResponse> response) {
            if (response.isSuccessful()) {
                final CustomerResponse responseData = response.afo();
                if (responseData.isResponseOK()) {
                    // The customer is applied through setOrderCustomer, which ignores it if its id
                    // is null.
                    ThreadUtil.runInBackground(() -> applyCustomer(responseData));
                } else {
                    responseData.showAlert();
                }
            }
        }

        @Override
        public void onFailure(bjp<CustomerResponse> call, Throwable t) {

        }

        private void applyCustomer(CustomerResponse responseData)
        {
            setOrderCustomer(responseData.getCustomer());
        }
    };

    protected void removeCustomerFromOrder()
    {
        if (orderDetails != null) {
            orderDetails.removeCustomer();
        }

        // Called even when there is no order, so subclasses are always notified.
        onOrderChanged();
    }

    protected void setOrderCustomer(Customer selectedCustomer) {
        // A customer without an id is ignored, since the server association below needs it.
        if (selectedCustomer == null || selectedCustomer.getCustomerId() == null) {
            return;
        }

        if (orderDetails != null)
        {
            // The local order changes before the server call, so the UI updates without waiting
            // for a response.
            orderDetails.setCustomer(selectedCustomer);

            refreshOrder();

            // Only orders that are not open are associated with the customer on the server.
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
        // The dialog starts with no customer set.
        dialog.setCustomer(null);
        dialog.applyTheme(this);
        dialog.show(getChildFragmentManager(), EditCustomerDialog.class.getSimpleName());
    }

    @Override
    public void onResult(Customer customer, CustomerEditDialog.SaveResult result) {
        switch (result)
        {
            case EditCustomerResult_Saved:
            case EditCustomerResult_Updated:
            {
                // Saved and updated customers are fetched again by id, then applied to the order
                // when the response arrives.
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

    /**
     * Empty by default; subclasses override these hooks.
     */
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
