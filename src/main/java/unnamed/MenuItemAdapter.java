/*
 * RecyclerView adapter for the register menu grid. Each item's type supplies a layout id that
 * serves as the view type; onCreateViewHolder inflates that layout and picks the matching holder,
 * and binding passes the current order details along with the item. The adapter is both click
 * listener and long-click listener for its holders, and it maps their positions back to items for
 * the ItemActionListener. setItems swaps the list in and uses a DiffUtil result to notify changes.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.talnorio.androidclient.model.menu.RegisterItem;
import com.talnorio.androidclient.model.order.OrderDetails;
import com.talnorio.androidclient.ui.menu.BaseMenuViewHolder;
import com.talnorio.androidclient.ui.menu.ProductViewHolder;

import java.util.ArrayList;
import java.util.Objects;

public class MenuItemAdapter extends RecyclerView.Adapter implements ItemClickListener2, ItemLongClickListener {
    /**
     * Replaced as a whole by setItems and never changed in place, so the diff can compare the old
     * and new lists safely.
     */
    protected ArrayList<RegisterItem> data = new ArrayList<>();
    private final ItemActionListener itemListener;
    private OrderDetails orderDetails;

    public MenuItemAdapter(ItemActionListener actionListener) {
        super();
        itemListener = actionListener;
    }

    @Override
    public BaseMenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type is the layout resource id returned by getItemViewType, so it is inflated
        // directly and also mapped back to a RegisterItem type.
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent,
                false);

        RegisterItem.Type menuType = RegisterItem.Type.fromLayoutId(viewType);
        switch (menuType) {
        case Product: return new ProductViewHolder(view, this, this);
        case Category: return new CategoryViewHolder(view, this, this);
        case Discount: return new DiscountViewHolder(view, this, this);
        case GiftCard: return new GiftCardViewHolder(view, this, this);
        case Tag: return new TagViewHolder(view, this, this);
        }

        // Reached only for a type with no case above; the exception carries that type's name.
        throw new AppException(menuType.name());
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((BaseMenuViewHolder)holder, position);
    }

    public void bindViewHolder(BaseMenuViewHolder vh, int position) {
        vh.bindRegisterItem(orderDetails, data.get(position));
    }

    @Override
    public int getItemViewType(int position) {
        return data.get(position).getType().getLayoutId();
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void setItems(OrderDetails orderDetails,
                         ArrayList<RegisterItem> items) {
        // A null list leaves the current items and order details unchanged.
        if (items == null) {
            return; // early out
        }
        Logger.debug("Number of filteredItems - " + items.size());

        // The diff is computed against the current data before it is replaced. The new list is
        // copied, so later changes to the caller's list do not affect the adapter.
        ListDiffCallback itemDiffCallback =
                new ListDiffCallback(
                data, items);
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(itemDiffCallback);

        data = new ArrayList<>(items);
        // The order details are stored before the updates are dispatched, so any rebinding caused
        // by the updates reads the new order.
        this.orderDetails = orderDetails;
        diffResult.dispatchUpdatesTo(MenuItemAdapter.this);
    }

    @Override
    public void onItemClick(View view, int position) {
        // NO_POSITION is sent for a row that is being removed.
        if (position == RecyclerView.NO_POSITION) {
            return; // early out
        }
        RegisterItem item = data.get(position);
        itemListener.onItemSelected(item);
    }

    @Override
    public boolean onItemLongClick(View view, int position) {
        if (position == RecyclerView.NO_POSITION) {
            return false;
        }
        // The listener's return value tells the holder whether the long press was consumed.
        RegisterItem item = data.get(position);
        return itemListener.onItemLongPressed(item);
    }

    /**
     * Searches only the visible range, clipped to the list size, and compares with Objects.equals.
     * For example, with 10 items and a range of 8 to 12, only positions 8 and 9 are checked; no
     * match returns NO_POSITION.
     */
    public int findItemPosition(RegisterItem target,
                                 int firstVisibleItemPosition, int lastVisibleItemPosition) {

        for (int i = firstVisibleItemPosition; i < Math.min(data.size(), lastVisibleItemPosition+1); ++i) {
            RegisterItem item = data.get(i);
            if (Objects.equals(item, target)) {
                return i;
            }
        }
        Logger.debug("getViewHolderPosition: item off screen: " + target);
        return RecyclerView.NO_POSITION;
    }

    public interface ItemActionListener {
        void onItemSelected(RegisterItem item);
        boolean onItemLongPressed(RegisterItem item);
    }
}
