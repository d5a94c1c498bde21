/*
 * Drives the portrait-only order panel that sits in a bottom sheet. bind looks up the header, the
 * container, the order button, the online-orders badge and the pay button, then sets up the bottom
 * sheet after the view has been laid out. The order button has two modes: it expands the sheet, or
 * it hands off to the all-orders listener when the provider returns no order details. The back
 * button and onOrderChanged collapse the sheet again. The public entry points first check that the
 * device is in portrait and return early (nothing, null or false) otherwise, so a panel bound in
 * landscape never looks up its views or sets up its sheet.
 */
package unnamed;

import android.animation.Animator;
import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.order.OrderDetails;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.common.AlignmentTextView;
import com.talnorio.androidclient.ui.common.BaseActivity;
import com.talnorio.androidclient.ui.common.DragDisableBottomSheetBehavior;
import com.talnorio.androidclient.ui.common.OrderAlignmentTextView;

public class OrderPanelController {

    public interface OrderDetailsProvider {
        OrderDetails getOrderDetails();
    }

    public interface PayButtonListener {
        void onPayButtonClicked();
    }

    public interface AllOrdersListener {
        void openAllOrders();
    }

    private View containerView;
    private View headerView;
    private OrderAlignmentTextView orderButton;
    private AlignmentTextView payButton;
    private TextView onlineOrdersCount;

    /**
     * Stays null until the first global layout after bind. expandOrderOrShowAll, collapseOrder,
     * isExpanded and update each check for null before using it.
     */
    private DragDisableBottomSheetBehavior<View> bottomSheetBehavior;

    private final OrderDetailsProvider detailsProvider;
    private final PayButtonListener payButtonListener;
    private final AllOrdersListener allOrdersListener;

    public OrderPanelController(OrderDetailsProvider detailsProvider,
                                PayButtonListener payButtonListener,
                                AllOrdersListener allOrdersListener) {
        this.detailsProvider = detailsProvider;
        this.payButtonListener = payButtonListener;
        this.allOrdersListener = allOrdersListener;
    }

    /**
     * Returns before finding views or attaching listeners when the context is not in portrait, so
     * the view fields stay null for a panel bound in landscape.
     */
    public void bind(final View view) throws StateException {
        try {
            ensureSupported(view.getContext());
        } catch (StateException e) {
            return;
        }

        findViews(view);
        // The sheet is set up only after layout because setupBottomSheet reads
        // containerView.getHeight(), which is 0 before the first layout pass. The listener removes
        // itself so the setup runs once per bind.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                setupBottomSheet(view);
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // The back button only collapses the sheet; its boolean result is ignored here.
        view.findViewById(R.id.order_back_button).setOnClickListener(view1 -> onBackButtonClicked(view1));
    }

    private void onBackButtonClicked(View view) {
        collapseOrder(view.getContext());
    }

    /**
     * Portrait is the only supported orientation. Throwing lets each public entry point turn this
     * check into an early return.
     */
    private void ensureSupported(Context context) throws StateException {
        if (!DeviceInfo.isPortrait(context)) {
            throw new StateException();
        }
    }

    private void findViews(View view) {
        headerView = view.findViewById(R.id.order_fragment_portrait_header);
        containerView = view.findViewById(R.id.order_fragment_portrait_container);
        orderButton = (OrderAlignmentTextView) view.findViewById(R.id.order_fragment_portrait_order_button);
        orderButton.setOnClickListener(view1 -> onOrderButtonClicked(view1));
        onlineOrdersCount = (TextView) view.findViewById(R.id.order_fragment_portrait_online_orders_count);
        payButton = (AlignmentTextView) view.findViewById(R.id.order_fragment_portrait_pay_button);
        payButton.setOnClickListener(view1 -> onPayButtonClicked(view1));
    }

    private void onOrderButtonClicked(View view) {
        expandOrderOrShowAll();
    }

    private void onPayButtonClicked(View view) {
        payButtonListener.onPayButtonClicked();
    };

    /**
     * A null OrderDetails means all-orders mode, so the same button opens the order list instead
     * of expanding. If the sheet has not been set up yet (no layout since bind), the expand
     * request is logged and dropped.
     */
    public void expandOrderOrShowAll() throws StateException {
        if (isAllOrders(detailsProvider.getOrderDetails())) {
            Analytics.instance.logClick(3, "register", "main", "all_orders");
            allOrdersListener.openAllOrders();
        } else {
            Logger.debug("Expand Order");
            if (bottomSheetBehavior == null) {
                Logger.debug("Behavior is null");
                return;
            }

            Analytics.instance.logClick(3, "register", "main", "view_order");
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    private void setupBottomSheet(View outsideView) {
        bottomSheetBehavior = (DragDisableBottomSheetBehavior<View>) BottomSheetBehavior.from(outsideView);
        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                Logger.debug("OrderFragment: slide behavior state changed -" + stateName(newState));

                // Expanded hides the collapsed-state container entirely. Collapsing or starting a
                // drag brings the container and the header back, so both are visible while the
                // sheet moves.
                switch (newState) {
                    case BottomSheetBehavior.STATE_COLLAPSED:
                    case BottomSheetBehavior.STATE_DRAGGING:
                        containerView.setVisibility(View.VISIBLE);
                        headerView.setVisibility(View.VISIBLE);
                        break;
                    case BottomSheetBehavior.STATE_EXPANDED:
                        containerView.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
                // Fades the container as the sheet opens: an offset of 0 (collapsed) gives alpha
                // 1, 0.25 gives 0.75, and 1 (expanded) gives 0.
                containerView.setAlpha(1 - slideOffset);
            }

            // Used only to make the debug log readable; any state not listed prints as "Unknown".
            private String stateName(int state) {
                switch (state) {
                    case BottomSheetBehavior.STATE_COLLAPSED:
                        return "STATE_COLLAPSED";
                    case BottomSheetBehavior.STATE_EXPANDED:
                        return "STATE_EXPANDED";
                    case BottomSheetBehavior.STATE_HIDDEN:
                        return "STATE_HIDDEN";
                    case BottomSheetBehavior.STATE_SETTLING:
                        return "STATE_SETTLING";
                    case BottomSheetBehavior.STATE_DRAGGING:
                        return "STATE_DRAGGING";
                    case BottomSheetBehavior.STATE_HALF_EXPANDED:
                        return "STATE_HALF_EXPANDED";
                }
                return "Unknown";
            }
        });

        // Passes the container's laid-out height to the behavior, which is why this runs from the
        // global layout listener.
        bottomSheetBehavior.setMaxTouchY(containerView.getHeight());
    }

    /**
     * Returns true only when the sheet was expanded and a collapse was started; it returns false
     * when the sheet is missing or not expanded. The container was set GONE on expansion, so it is
     * made visible at animation start and faded back to full alpha. The soft keyboard is hidden
     * only when the context is a BaseActivity.
     */
    public boolean collapseOrder(final Context context) {
        if (bottomSheetBehavior != null) {
            if (isExpanded()) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                containerView.animate().alpha(1).setListener(new android.animation.AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        containerView.setVisibility(View.VISIBLE);
                    }
                }).start();
                if (context instanceof BaseActivity) {
                    ((BaseActivity) context).hideSoftKeyboard();
                }
                return true;
            }
        }

        return false;
    }

    private boolean isExpanded() {
        return bottomSheetBehavior != null && bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED;
    }

    /**
     * Rebuilds the order button label, then, if the sheet exists, updates the behavior's drag flag
     * from supportDragging.
     */
    public void update(Context context, boolean supportDragging) {
        try {
            ensureSupported(context);
        } catch (StateException e) {
            return;
        }

        refreshOrderButton(context);

        if (bottomSheetBehavior != null) {
            bottomSheetBehavior.setDragEnabled(!supportDragging);
        }
    }

    /**
     * The badge is hidden first and only the all-orders branch recomputes it, so a specific order
     * always leaves it hidden. In order mode the button gets a mode-specific title plus the total
     * item count as text. For example, an exchange with 4 items passes the ExchangeOrder string
     * and "4".
     */
    private void refreshOrderButton(Context context) {
        onlineOrdersCount.setVisibility(View.GONE);

        OrderDetails orderDetails = detailsProvider.getOrderDetails();
        if (isAllOrders(orderDetails)) {
            orderButton.setText(context.getString(R.string.AllOrders));
            refreshOnlineOrdersCount(context);
            return;
        }

        switch (orderDetails.getOrderMode()) {
            case Return:
                orderButton.setText(context.getString(R.string.ReturnOrder), String.valueOf(orderDetails.getTotalCountOfOrderItems()));
                break;
            case Exchange:
                orderButton.setText(context.getString(R.string.ExchangeOrder), String.valueOf(orderDetails.getTotalCountOfOrderItems()));
                break;
            default:
                orderButton.setText(context.getString(R.string.Order), String.valueOf(orderDetails.getTotalCountOfOrderItems()));
                break;
        }
    }

    /**
     * Unlike the other entry points, this one lets the StateException reach the caller. The badge
     * appears only in all-orders mode, with the online ordering feature enabled and a polled count
     * above zero. For example, a count of 3 shows "3", while a count of 0 hides the badge.
     */
    public void refreshOnlineOrdersCount(Context context) throws StateException {
        ensureSupported(context);
        int onlineOrdersSize = talnorio.getInstance().getOnlineOrderPoller().getOnlineOrderCount();

        // The counter is shown only on the all-orders button
        boolean showOnlineOrdersCounter = isAllOrders(detailsProvider.getOrderDetails())
                && talnorio.getInstance().getOnlineOrderPoller().isOnlineOrderingFeatureEnabled();
        if (showOnlineOrdersCounter && onlineOrdersSize > 0) {
            onlineOrdersCount.setText(String.format("%d", onlineOrdersSize));
            onlineOrdersCount.setVisibility(View.VISIBLE);
        } else {
            onlineOrdersCount.setVisibility(View.GONE);
        }
    }

    public void setPayButtonEnabled(Context context, boolean enabled) {
        try {
            ensureSupported(context);
        } catch (StateException e) {
            return;
        }
        payButton.setEnabled(enabled);
    }

    /**
     * Returns null outside portrait, so callers must handle a missing button.
     */
    public AlignmentTextView getPayButton(Context context) {
        try {
            ensureSupported(context);
        } catch (StateException e) {
            return null;
        }
        return payButton;
    }

    /**
     * Returns false only when the orientation check fails, and true otherwise. Switching to
     * all-orders mode (null details) with a non-null context collapses the sheet.
     */
    public boolean onOrderChanged(Context context, OrderDetails newOrderDetails) {
        try {
            ensureSupported(context);
        } catch (StateException e) {
            return false;
        }

        if (isAllOrders(newOrderDetails) && context != null) {
            collapseOrder(context);
        }
        return true;
    }

    /**
     * All-orders mode is encoded solely as the absence of order details.
     */
    private boolean isAllOrders(OrderDetails orderDetails) {
        return orderDetails == null;
    }
}
