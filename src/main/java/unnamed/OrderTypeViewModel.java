/*
 * View model for editing one order type in a dialog and saving it to or deleting it from the
 * server. When the type already has an id, a clone is kept so that restoreOrderType can put the
 * original values back into the edited instance. save and delete remember the dialog that started
 * them. On success the callbacks update the order manager, post a MessageEvent on the default
 * EventBus and dismiss that dialog. On failure they post FlagHolder(false) and DialogParams
 * carrying an error title and message.
 */
package unnamed;

import org.greenrobot.eventbus.EventBus;
import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.order.OrderType;
import com.talnorio.androidclient.talnorio;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderTypeViewModel extends AndroidViewModel {
    private final OrderType orderType;
    private OrderType originalOrderType;
    private SizedDialogFragment dialog;

    public OrderTypeViewModel(Application application, OrderType orderType) {
        super(application);

        // A null argument starts a new, empty order type. Only types with an id get a snapshot, so
        // restoring a new type does nothing.
        this.orderType = orderType != null ? orderType : new OrderType();
        if (this.orderType.getId() != null) {
            originalOrderType = this.orderType.clone();
        }
    }

    public OrderType getOrderType() {
        return orderType;
    }

    /**
     * The dialog is stored before the request because the callbacks dismiss it, and it stays open
     * on error.
     */
    public void save(SizedDialogFragment dialog) {
        this.dialog = dialog;
        OrderTypeService.saveOrderType(orderType, saveCallback);
    }

    public void delete(SizedDialogFragment dialog) {
        this.dialog = dialog;
        OrderTypeService.deleteOrderType(orderType.getId(), deleteCallback);
    }

    /**
     * Restores through pasteTo on the same final orderType instance rather than replacing it, so
     * holders of getOrderType() keep the same object.
     */
    public void restoreOrderType() {
        if(originalOrderType != null) {
            originalOrderType.pasteTo(orderType);
        }
    }

    /**
     * A type with a null or 0 id is new: it takes the id from the response and is added to both
     * the order manager's list and its by-id map. An existing type was edited in place, so only
     * the event and dismissal follow.
     */
    private final Callback<AddCategoryResponse> saveCallback = new Callback<AddCategoryResponse>() {
        @Override
        public void onResponse(Call<AddCategoryResponse> call, Response<AddCategoryResponse> response) {
            if (response.isSuccessful()) {
                AddCategoryResponse orderTypeResponse = response.body();

                if (orderTypeResponse != null && orderTypeResponse.isResponseOK()) {
                    if (orderType.getId() == null || orderType.getId() == 0) {
                        orderType.setId(orderTypeResponse.getId());
                        talnorio.getInstance().getOrderManager().getOrderTypes().add(orderType);
                        talnorio.getInstance().getOrderManager().getOrderTypesById().put(orderType.getId(), orderType);
                    }

                    EventBus.getDefault().post(new MessageEvent());
                    dialog.dismiss();
                } else if (orderTypeResponse != null) {
                    orderTypeResponse.showAlert();
                } else {
                    onFailure(call, null);
                }
            }
        }

        @Override
        public void onFailure(Call<AddCategoryResponse> call, Throwable t) {
            EventBus.getDefault().post(new FlagHolder(false));
            EventBus.getDefault().post(new DialogParams(talnorio.getInstance().getString(R.string.Error), talnorio.getInstance().getString(R.string.ErrorSaveOrderType)));
        }
    };

    /**
     * On success it removes the type from the order manager's list, notifies through the EventBus
     * and closes the dialog. Error handling matches saveCallback.
     */
    private final Callback<BaseResponse> deleteCallback = new Callback<BaseResponse>() {
        @Override
        public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
            if (response.isSuccessful()) {
                BaseResponse deleteResponse = response.body();

                if (deleteResponse != null && deleteResponse.isResponseOK()) {
                    talnorio.getInstance().getOrderManager().getOrderTypes().remove(orderType);
                    EventBus.getDefault().post(new MessageEvent());
                    dialog.dismiss();
                } else if (deleteResponse != null) {
                    deleteResponse.showAlert();
                } else {
                    onFailure(call, null);
                }
            }
        }

        @Override
        public void onFailure(Call<BaseResponse> call, Throwable t) {
            EventBus.getDefault().post(new FlagHolder(false));
            EventBus.getDefault().post(new DialogParams(talnorio.getInstance().getString(R.string.Error), talnorio.getInstance().getString(R.string.ErrorDeleteOrderType)));
        }
    };
}
