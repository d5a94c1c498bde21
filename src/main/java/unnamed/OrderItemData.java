/*
 * Settings-list item that carries an OrderItem. Two flags tell the view whether to show the
 * quantity and the price.
 */
package unnamed;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.order.OrderItem;
import com.talnorio.androidclient.ui.common.dataview.OrderItemDataView;

public class OrderItemData extends DataItem {
    public final OrderItem orderItem;
    public final boolean withQuantity;
    public final boolean withPrice;

    public OrderItemData(int id, UiEnums.ThemeMode colorScheme, OrderItem orderItem, boolean withQuantity, boolean withPrice) {
        // Fixes the layout and view class, so every instance is shown by OrderItemDataView.
        super(id, R.layout.order_item_data_view, OrderItemDataView.class, colorScheme);

        this.orderItem = orderItem;

        this.withQuantity = withQuantity;
        this.withPrice = withPrice;
    }
}
