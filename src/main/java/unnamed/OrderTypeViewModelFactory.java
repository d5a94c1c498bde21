/*
 * Factory that builds OrderTypeViewModel with a given order type, which a no-argument factory
 * could not supply; the view model gets the application from talnorio.getInstance().
 */
package unnamed;

import android.app.Application;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.talnorio.androidclient.model.order.OrderType;
import com.talnorio.androidclient.talnorio;

public class OrderTypeViewModelFactory extends ViewModelProvider.AndroidViewModelFactory {
    private final OrderType orderType;

    public OrderTypeViewModelFactory(Application application, OrderType orderType) {
        super(application);
        this.orderType = orderType;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // Requests for OrderTypeViewModel or any of its supertypes get a new instance; any other
        // class throws.
        if (modelClass.isAssignableFrom(OrderTypeViewModel.class)) {
            return (T) new OrderTypeViewModel(talnorio.getInstance(), orderType);
        }

        throw new IllegalArgumentException("Unknown ViewModel class");
    }
}
