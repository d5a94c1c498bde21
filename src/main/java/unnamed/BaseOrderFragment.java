/*
 * Base for fragments that follow the active order: onCreate subscribes the fragment, bound to its
 * own lifecycle, to active-order changes, and each change flows through onChanged and
 * updateOrderDetails to the subclass's onOrderUpdated.
 */
package unnamed;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.talnorio.androidclient.model.order.OrderDetails;
import com.talnorio.androidclient.talnorio;

public abstract class BaseOrderFragment extends BaseFragment implements Observer {
    public OrderDetails orderDetails;

    @Override
    public void onChanged(Object o) {
        updateOrderDetails((OrderDetails) o);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        talnorio.getInstance().getOrderManager().observeActiveOrderChanges(this, this);
    }

    public void updateOrderDetails(OrderDetails orderDetails) {
        // Updates that arrive while the fragment is detached, not added or being removed are only
        // logged, and orderDetails keeps its previous value.
        if (isDetached() || !isAdded() || isRemoving()) {
            Logger.warn("OnOrderChanged when BaseOrderFragment is not visible.");
        } else {
            this.orderDetails = orderDetails;
            onOrderUpdated(orderDetails);
        }
    }

    protected abstract void onOrderUpdated(OrderDetails orderDetails);
}
