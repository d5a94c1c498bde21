/*
 * Shows the register menu as a grid in a RecyclerView and turns taps on its tiles into order
 * actions. The item list lives in the activity-scoped RegisterViewModel's LiveData: onCreate
 * observes it, and each new value is pushed into the adapter and the grid scrolls back to the top.
 * Between onResume and onPause the fragment is registered on the default EventBus. There it gets
 * item-flag events, which rebind one visible tile, and menu-updated events, which refresh the view
 * model. Taps are dispatched by item type: products, gift cards and discounts go through a
 * MenuItemController, while categories and tags replace the shown list.
 */
package com.talnorio.androidclient.ui.menu;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.menu.Discount;
import com.talnorio.androidclient.model.menu.GiftCard;
import com.talnorio.androidclient.model.menu.MenuCategory;
import com.talnorio.androidclient.model.menu.Product;
import com.talnorio.androidclient.model.menu.RegisterItem;
import com.talnorio.androidclient.model.menu.Tag;
import com.talnorio.androidclient.model.order.OrderDetails;
import com.talnorio.androidclient.model.order.OrderItem;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.common.SpanningGridLayoutManager;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.greenrobot.eventbus.ThreadMode;

import unnamed.Analytics;
import unnamed.BaseOrderFragment;
import unnamed.CategoryEditListener;
import unnamed.DialogButton;
import org.greenrobot.eventbus.EventBus;
import unnamed.GridSpacingItemDecoration;
import unnamed.ItemFlagHolder;
import unnamed.MenuItemController;
import unnamed.Logger;
import unnamed.MenuItemAdapter;
import unnamed.MenuUpdatedEvent;
import unnamed.RegisterViewModel;
import org.greenrobot.eventbus.Subscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class MenuFragment extends BaseOrderFragment implements MenuItemAdapter.ItemActionListener {

    @BindView(R.id.main_menu_fragment_items_recyclerview)
    public RecyclerView recycler;
    @BindView(R.id.main_menu_fragment_items_divider)
    View divider;

    /**
     * Created in setupRecyclerView, so it is null until the first view exists; onResume checks for
     * that before notifying.
     */
    public MenuItemAdapter adapter;

    /**
     * Resolves through getMenuViewModel to the base class's own value, so the cast there fails
     * unless that value is a RegisterViewModel.
     */
    @Override
    public Object getViewModel15() {
        return getMenuViewModel();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the observe call below, which reads the view model back through
        // getMenuViewModel.
        setViewModel(getActivityViewModel());
        // LiveData only delivers while the fragment is at least started, which comes after
        // onViewCreated has built the adapter.
        getMenuViewModel().getRegisterItems().observe(MenuFragment.this, MenuFragment.this::setItems);
        BaseMenuViewHolder.updateFontSize(talnorio.getInstance());
    }

    @UiThread
    private void setItems(ArrayList<RegisterItem> items) {
        // Every new list scrolls to position 0, including a category selection or a tag search
        // result.
        adapter.setItems(orderDetails, items);
        if (shouldScrollSmooth()) {
            recycler.smoothScrollToPosition(0);
        } else {
            recycler.scrollToPosition(0);
        }
    }

    private CategoryEditListener getMenuDelegate() {
        // Returns null when no delegate is set or the object it holds is not a
        // CategoryEditListener; callers check for null before clearing the selection.
        return delegate != null && delegate.get() instanceof CategoryEditListener
                ? (CategoryEditListener) delegate.get()
                : null;
    }

    public RegisterViewModel getActivityViewModel() {
        return ViewModelProviders.of(getActivity()).get(RegisterViewModel.class);
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.main_menu_fragment, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so events only arrive while the fragment is
        // resumed.
        EventBus.getDefault().register(this);
        if (adapter != null) {
            // Rebinds every tile, because no events were received while paused.
            adapter.notifyDataSetChanged();
        }
    }

    public RegisterViewModel getMenuViewModel() {
        return (RegisterViewModel) super.getViewModel15();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
        setupRecyclerView();
    }

    /**
     * Left empty, so a change to the order alone does not rebind tiles here.
     */
    @Override
    public void onOrderUpdated(OrderDetails orderDetails) {
    }

    protected void initViews() {
        // Throws when the fragment is detached, since the color is resolved from the context.
        if (getContext() == null) {
            throw new IllegalStateException();
        }
        recycler.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.talnorioDarkHighlight));
        // The divider is looked up optionally by the binding and may be null.
        if (divider != null) {
            divider.setVisibility(View.VISIBLE);
        }
    }

    private void setupRecyclerView() {
        if (getContext() == null) {
            throw new IllegalStateException();
        }

        // The same column count drives both the layout manager and the spacing decoration.
        int columnCount = getResources().getInteger(R.integer.menu_columns);
        RecyclerView.LayoutManager layoutManager = new SpanningGridLayoutManager(getContext(), columnCount);
        final GridSpacingItemDecoration itemDecoration = new GridSpacingItemDecoration(getContext(),
                columnCount, R.dimen.menu_item_decoration);

        adapter = createAdapter();

        recycler.setLayoutManager(layoutManager);
        recycler.addItemDecoration(itemDecoration);
        // Passing true removes and recycles views held for any previous adapter.
        recycler.swapAdapter(adapter, true);
        // A recreated view gets a new adapter, so fill it with the list already held.
        ArrayList<RegisterItem> current = getMenuViewModel().getRegisterItems().getValue();
        // Null until the view model has published a list; the observer fills the adapter later in
        // that case.
        if (current != null) {
            adapter.setItems(orderDetails, current);
        }
    }

    protected MenuItemAdapter createAdapter() {
        return new MenuItemAdapter(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onItemClicked(ItemFlagHolder itemFlagHolder) {
        // The cast relies on setupRecyclerView having installed a SpanningGridLayoutManager.
        final SpanningGridLayoutManager layoutManager = (SpanningGridLayoutManager) recycler.getLayoutManager();
        if (layoutManager == null) {
            Logger.warn("layoutManager is null");
            return;
        }
        final int firstVisible = layoutManager.findFirstVisibleItemPosition();
        final int lastVisible = layoutManager.findLastVisibleItemPosition();
        // NO_POSITION means nothing is laid out or the list is empty.
        if (firstVisible == RecyclerView.NO_POSITION || lastVisible == RecyclerView.NO_POSITION) {
            return;
        }
        // Only the visible range is searched. With positions 6 to 17 visible, an item at position
        // 20 gives NO_POSITION and nothing is rebound.
        final int position = adapter.findItemPosition(itemFlagHolder.getItem(), firstVisible, lastVisible);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }

        // Null when that position has no attached holder; the cast assumes each tile holder
        // extends BaseMenuViewHolder.
        BaseMenuViewHolder baseMenuViewHolder = (BaseMenuViewHolder) recycler.findViewHolderForAdapterPosition(position);
        if (baseMenuViewHolder != null) {
            baseMenuViewHolder.bindItem(orderDetails, itemFlagHolder);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MenuUpdatedEvent menuUpdatedEvent) {
        Logger.debug("reload menu event");
        // The refreshed list reaches the grid through the LiveData observer set in onCreate.
        getMenuViewModel().refresh();
    }

    @Override
    public void onItemSelected(RegisterItem item) {
        // Logs the lower-cased type name, for example Product becomes product, before dispatch.
        Analytics.instance.logClick(3,
                "register", "main", item.getType().name().toLowerCase());
        // Each case casts to the matching class, so getType must agree with the item's real class.
        switch (item.getType()) {
            case Product:
                handleProduct((Product) item);
                break;
            case Category:
                showCategory((MenuCategory) item);
                break;
            case GiftCard:
                addGiftCard((GiftCard) item);
                break;
            case Discount:
                addDiscount((Discount) item);
                break;
            case Tag:
                loadTagItems((Tag) item);
            default:
                break;
        }
    }

    @Override
    public boolean onItemLongPressed(RegisterItem item) {
        switch (item.getType()) {
            case Product:
                return addProductToOrder((Product) item);
            default:
                return false;
        }
    }

    private boolean addProductToOrder(Product product) {
        MenuItemController itemOrderFlow = createItemHelper(product);
        if (itemOrderFlow == null) {
            return false;
        }
        // The press is only consumed when the product has a description to show. It also returns
        // false for an online-paid order, after the warning has been shown.
        if (!product.getProductDescription().isEmpty()) {
            itemOrderFlow.showMenuItemInfo();
            return true;
        }
        return false;
    }

    @Nullable
    private MenuItemController createItemHelper(RegisterItem item) {
        final Context context = getContext();
        // isPaidOnline shows its warning as a side effect. Null is returned when the order is paid
        // online or the fragment is detached, and every caller stops there.
        if (!isPaidOnline() && context != null) {
            return new MenuItemController(context, getChildFragmentManager(), item);
        }
        return null;
    }

    private boolean isPaidOnline() {
        if (orderDetails != null && orderDetails.isPaidOnline()) {
            showMessageWithTitle(getString(R.string.OnlineOrdering), getString(R.string.CannotAddItemToOnlinePaidOrder));
            return true;
        }
        return false;
    }

    private void handleProduct(Product product) {
        MenuItemController itemOrderFlow = createItemHelper(product);
        if (itemOrderFlow == null) {
            return;
        }
        // Warns only when one unit is unavailable and the merchant setting asks for it; otherwise
        // the product flow starts at once.
        if (!product.hasAvailableInventory(BigDecimal.ONE) &&
                talnorio.getInstance().getAppComponent().getMerchantData().isWarnOnZeroQuantity()) {
            // Add to order runs the same steps as the direct path; Cancel only closes the dialog.
            showDialogWithTwoButtons(getString(R.string.Warning), getString(R.string.Alert_OutOfStock),
                    new DialogButton(
                            getString(R.string.AddToOrder),
                            (dialog, which) -> addProductConfirmed(itemOrderFlow, product, dialog, which)),
                    new DialogButton(getString(R.string.Cancel)));

        } else {
            if (getMenuDelegate() != null) {
                getMenuDelegate().onSelectionCleared();
            }
            itemOrderFlow.startWithProduct(product);
        }
    }

    private void addProductConfirmed(MenuItemController itemOrderFlow, Product product, DialogInterface dialog, int which) {
        if (getMenuDelegate() != null) {
            getMenuDelegate().onSelectionCleared();
        }
        itemOrderFlow.startWithProduct(product);
    }

    private void addDiscount(Discount discount) {
        addOrderItem(createItemHelper(discount), OrderItem.orderItemWithDiscount(discount));
    }

    private void addGiftCard(GiftCard giftCard) {
        addOrderItem(createItemHelper(giftCard), OrderItem.orderItemWithMenuItem(giftCard));
    }

    private void showCategory(MenuCategory menuCategory) {
        // Categories are blocked for online-paid orders too; otherwise the new list reaches
        // setItems through the view model.
        if (isPaidOnline()) {
            return;
        }
        getMenuViewModel().selectCategory(menuCategory);
    }

    private void loadTagItems(@NonNull final Tag tag) {
        // Results are collected and published in one setValue at completion, not item by item.
        talnorio.getInstance().getMenuRegistry().searchByTag(tag, new Observer<Object>() {
            private ArrayList<RegisterItem> items = new ArrayList<>();
            // The list shown before the grid was cleared, put back if the search fails.
            private ArrayList<RegisterItem> previous;

            @Override
            public void onSubscribe(Disposable d) {
                // clear the menu while the tag's items load
                previous = getMenuViewModel().getRegisterItems().getValue();
                // LiveData.setValue must run on the main thread, so these callbacks depend on
                // being delivered there.
                getMenuViewModel().getRegisterItems().setValue(new ArrayList<>());
            }

            @Override
            public void onNext(Object o) {
                items.add((RegisterItem) o);
            }

            @Override
            public void onError(Throwable t) {
                // Errors are logged and the list shown before onSubscribe is put back.
                Logger.debugThrowable(t);
                if (previous != null) {
                    getMenuViewModel().getRegisterItems().setValue(previous);
                }
            }

            @Override
            public void onComplete() {
                Logger.debug("Items loaded for tag-" + tag + ", " + items);
                // An empty search result leaves the grid empty.
                getMenuViewModel().getRegisterItems().setValue(items);
            }
        });
    }

    private void addOrderItem(MenuItemController itemOrderFlow, OrderItem orderItem) {
        if (itemOrderFlow == null) {
            return;
        }
        if (getMenuDelegate() != null) {
            getMenuDelegate().onSelectionCleared();
        }
        // Clears the category selection, then hands the item to the controller.
        itemOrderFlow.addToOrder(orderItem);
    }

    /**
     * Subclasses return false to jump to the top without animation.
     */
    protected boolean shouldScrollSmooth() {
        return true;
    }
}
