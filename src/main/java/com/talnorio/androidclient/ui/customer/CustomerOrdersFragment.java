/*
 * Shows one customer's orders as an open or a closed list, and a receipt for the order tapped.
 * loadOrders fetches the orders once, and its callback splits them by isOpen and switches to the
 * closed list. A tap looks up the order at that position in the shown list, fetches its details by
 * id, and showReceipt sorts and renders them. Each request posts BooleanHolder(true) to the
 * EventBus before it starts and BooleanHolder(false) when it ends, whatever the outcome.
 * setCustomer must come before loadOrders, and print and email act on the order last shown by
 * showReceipt.
 */
package com.talnorio.androidclient.ui.customer;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.customer.Customer;
import com.talnorio.androidclient.model.order.OrderDetails;
import com.talnorio.androidclient.model.order.OrderItem;
import com.talnorio.androidclient.talnorio;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.BaseFragment;
import unnamed.BooleanHolder;
import unnamed.CustomerApi;
import unnamed.DeviceInfo;
import unnamed.DividerItemDecoration2;
import org.greenrobot.eventbus.EventBus;
import unnamed.NavDialogFragment;
import unnamed.OrderDetailsAdapter;
import unnamed.OrderDetailsResponse;
import unnamed.OrderListResponse;
import unnamed.OrderManager;
import unnamed.OrderService;
import unnamed.PrintOptions;
import unnamed.ReceiptPrinter;
import unnamed.SendEmailDialog;
import unnamed.ThemeResources;
import unnamed.ThreadUtil;
import unnamed.UiEnums;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CustomerOrdersFragment extends BaseFragment {

    @BindView(R.id.customer_orders_orderlist_layout)
    LinearLayout orderLayout;

    @BindView(R.id.customer_orders_open_button)
    TextView openButton;

    @BindView(R.id.customer_orders_close_button)
    TextView closedButton;

    @BindView(R.id.customer_orders_recyclerview)
    RecyclerView orderRecyclerView;

    @BindView(R.id.customer_orders_receipt_layout)
    LinearLayout receiptLayout;

    @BindView(R.id.customer_orders_receipt_back)
    ImageView receiptBackButton;

    @BindView(R.id.customer_orders_receipt_order_num)
    TextView receiptNum;

    @BindView(R.id.customer_orders_receipt_view)
    LinearLayout receiptView;

    private Customer customer;

    private OrderDetailsAdapter orderAdapter;

    /**
     * Null until the first successful load; loadOrders treats that null as its only sign that no
     * orders are held, so a failed or non-OK request leaves it null and allows another fetch.
     */
    private List<OrderDetails> allOrders;
    /**
     * Both lists are replaced by new ones on each load, and the adapter is handed whichever one
     * the filter picks; requestOrderDetails indexes the same list, so a tapped position matches
     * the row shown.
     */
    private List<OrderDetails> openOrders = new ArrayList<>();
    private List<OrderDetails> closedOrders = new ArrayList<>();

    /**
     * Which list is shown; NONE until a list is first chosen.
     */
    private OrderFilter filter;

    /**
     * Set by showReceipt and read by the print and email handlers; it stays null until a receipt
     * has been shown.
     */
    private OrderDetails selectedOrder;

    /**
     * On an HTTP success with an OK status the split lists are rebuilt and the closed ones shown,
     * on a non-OK status the server's alert is shown, and on an HTTP error only the loading state
     * ends.
     */
    private final Callback<OrderListResponse> ordersCallback = new Callback<OrderListResponse>() {
        @Override
        public void onResponse(Call<OrderListResponse> request, Response<OrderListResponse> response) {
            if (response.isSuccessful()) {
                OrderListResponse result = response.body();
                if (result.isResponseOK()) {
                    allOrders = result.getSearchResult();
                    openOrders = new ArrayList<>();
                    closedOrders = new ArrayList<>();
                    // Each order goes to exactly one list by isOpen, so 5 orders with 2 open give
                    // 2 open and 3 closed.
                    for (OrderDetails order : allOrders) {
                        if (order.isOpen()) {
                            openOrders.add(order);
                        } else {
                            closedOrders.add(order);
                        }
                    }

                    ThreadUtil.runInBackground(() -> showClosedOrdersOnUi());
                } else {
                    result.showAlert();
                }
            }

            // Reached on every response path, success or not, to end the loading state begun in
            // loadOrders.
            EventBus.getDefault().post(new BooleanHolder(false));
        }

        private void showClosedOrdersOnUi() {
            // Resetting the filter first keeps showClosedOrders from returning early when CLOSE is
            // already selected, so a reload still pushes the new closed list to the adapter.
            filter = OrderFilter.NONE;
            showClosedOrders();
        }

        @Override
        public void onFailure(Call<OrderListResponse> call, Throwable t) {
            EventBus.getDefault().post(new BooleanHolder(false));
        }
    };

    /**
     * Handles the details of one tapped order, which are prepared by OrderManager and calculated
     * before being rendered.
     */
    private final Callback<OrderDetailsResponse> orderDetailsCallback = new Callback<OrderDetailsResponse>() {
        @Override
        public void onResponse(Call<OrderDetailsResponse> request, Response<OrderDetailsResponse> response) {
            if (response.isSuccessful()) {
                OrderDetailsResponse result = response.body();
                if (result.isResponseOK()) {
                    OrderDetails order = result.getOrderDetails();
                    // Both calls happen before the order is handed to showReceipt.
                    OrderManager.prepareOrder(order);
                    order.calculateOrder();

                    ThreadUtil.runInBackground(() -> showReceiptOnUi(order));
                } else {
                    result.showAlert();
                }
            }

            EventBus.getDefault().post(new BooleanHolder(false));
        }

        private void showReceiptOnUi(OrderDetails order) {
            showReceipt(order);
        }

        @Override
        public void onFailure(Call<OrderDetailsResponse> call, Throwable t) {
            EventBus.getDefault().post(new BooleanHolder(false));
        }
    };

    public static CustomerOrdersFragment newInstance() {
        return new CustomerOrdersFragment();
    }

    /**
     * Must be called before loadOrders and tappedEmail, which both read the customer.
     */
    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.customer_orders_fragment, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupViews();

        // NONE means neither list is chosen yet, so the first showOpenOrders or showClosedOrders
        // call is never skipped.
        filter = OrderFilter.NONE;
    }

    private void setupViews() {
        orderAdapter = new OrderDetailsAdapter();
        // Vertical list with a divider in the dark placeholder colour between rows.
        orderRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        DividerItemDecoration2 dividerItemDecoration = new DividerItemDecoration2(1);
        dividerItemDecoration.setColor(getResources().getColor(R.color.talnorioDarkPlaceholder));
        orderRecyclerView.addItemDecoration(dividerItemDecoration);
        orderRecyclerView.setAdapter(orderAdapter);
        // The click position refers to the list the adapter currently holds, which
        // requestOrderDetails picks again from the filter.
        orderAdapter.setItemClickListener((View view, int position) -> onOrderClicked(view, position));

        // Sets the starting panes: in portrait only the list shows, in landscape the receipt area
        // keeps its space but is invisible.
        updateReceiptVisibility();
    }

    private void onOrderClicked(View view, int position) {
        requestOrderDetails(position);
    }

    public void loadOrders() {
        // Once allOrders is set, later calls do nothing, so the list is not refetched while this
        // fragment keeps its result.
        if (allOrders == null) {
            EventBus.getDefault().post(new BooleanHolder(true));
            CustomerApi.getCustomerOrders(customer.getCustomerId(), ordersCallback);
        }
    }

    private void showOpenOrders() {
        // Nothing to do when the open list is already shown.
        if (filter == OrderFilter.OPEN) {
            return;
        }

        filter = OrderFilter.OPEN;
        // The pressed button gets the on background with white text, the other the off background
        // with blue text.
        openButton.setBackgroundResource(R.drawable.talnorio_blue_button_on);
        openButton.setTextColor(ThemeResources.getWhite());
        closedButton.setBackgroundResource(R.drawable.talnorio_blue_button_off);
        closedButton.setTextColor(ThemeResources.getTalnorioBlue());

        orderAdapter.setOrders(openOrders);
        orderRecyclerView.getAdapter().notifyDataSetChanged();

        // Switching lists also hides any shown receipt, returning portrait to the list pane.
        updateReceiptVisibility();
    }

    private void showClosedOrders() {
        if (filter == OrderFilter.CLOSE) {
            return;
        }

        filter = OrderFilter.CLOSE;
        closedButton.setBackgroundResource(R.drawable.talnorio_blue_button_on);
        closedButton.setTextColor(ThemeResources.getWhite());
        openButton.setBackgroundResource(R.drawable.talnorio_blue_button_off);
        openButton.setTextColor(ThemeResources.getTalnorioBlue());

        orderAdapter.setOrders(closedOrders);
        orderRecyclerView.getAdapter().notifyDataSetChanged();

        updateReceiptVisibility();
    }

    private void showReceipt(OrderDetails order) {
        // The emoji conversion and both sorts change the order from the response in place.
        order.convertEmojiToUnicode();

        // Items and discounts are each put in ascending sequence order, so the receipt lists them
        // by sequence rather than in response order.
        Collections.sort(order.getOrderItems(), (OrderItem lhs, OrderItem rhs) -> compareItems(lhs, rhs));
        Collections.sort(order.getOrderDiscounts(), (OrderItem lhs, OrderItem rhs) -> compareDiscounts(lhs, rhs));

        Context context = requireContext();
        ReceiptPrinter receiptPrinter = ReceiptPrinter.createForDefaultPrinter(context);
        // The receipt is built at the current width of receiptView, so it is sized to the pane it
        // goes into.
        LinearLayout linearLayout = receiptPrinter.buildReceiptView(context, order, order.getPaymentDetails(), receiptView.getWidth(), true);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        linearLayout.setLayoutParams(params);

        String header = getString(R.string.ReceiptNumberFormatText);
        String headerText = String.format(header, order.getTransactionCode());
        receiptNum.setText(headerText);

        // Clearing first leaves only the newest receipt in the pane.
        receiptView.removeAllViewsInLayout();
        receiptView.addView(linearLayout);

        // Portrait shows one pane at a time, so the list is hidden and the back button shown; in
        // landscape the list stays beside the receipt.
        if (DeviceInfo.isPortrait(getContext())) {
            orderLayout.setVisibility(View.GONE);
            receiptBackButton.setVisibility(View.VISIBLE);
        }

        receiptLayout.setVisibility(View.VISIBLE);

        selectedOrder = order;
    }

    /**
     * Orders items by sequence, ascending: an item with sequence 1 sorts before one with 3 because
     * compareTo returns a negative number.
     */
    private static int compareItems(OrderItem lhs, OrderItem rhs) {
        return lhs.getSequence().compareTo(rhs.getSequence());
    }

    /**
     * Same ascending sequence order, applied to discount lines.
     */
    private static int compareDiscounts(OrderItem lhs, OrderItem rhs) {
        return lhs.getSequence().compareTo(rhs.getSequence());
    }

    /**
     * In portrait, shows the list and removes the receipt from the layout; in landscape only the
     * receipt is hidden, as INVISIBLE, so it still takes its space and the list does not resize.
     */
    private void updateReceiptVisibility() {
        if (DeviceInfo.isPortrait(getContext())) {
            orderLayout.setVisibility(View.VISIBLE);
            receiptLayout.setVisibility(View.GONE);
        } else {
            receiptLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The view ids for these handlers are wired in CustomerOrdersFragment_ViewBinding, with the same
     * ids as in the annotations.
     */
    @OnClick(R.id.customer_orders_open_button)
    void tappedOpen() {
        showOpenOrders();
    }

    @OnClick(R.id.customer_orders_close_button)
    void tappedClosed() {
        showClosedOrders();
    }

    @OnClick(R.id.customer_orders_receipt_back)
    void tappedOrderBack() {
        // Back hides the receipt and, in portrait, brings the list back.
        updateReceiptVisibility();
    }

    @OnClick(R.id.customer_orders_receipt_print)
    void tappedPrint() {
        // Does nothing when printing is turned off in the app's printer manager.
        if (talnorio.getInstance().getPrinterManager().isPrintingEnabled()) {
            Context context = requireContext();
            ReceiptPrinter receiptPrinter = ReceiptPrinter.createForDefaultPrinter(context);
            PrintOptions printOptions = new PrintOptions();
            // Prints the shown order with its payments using default print options.
            receiptPrinter.printReceiptWithPayments(context, selectedOrder, selectedOrder.getPaymentDetails(), printOptions);
        }
    }

    @OnClick(R.id.customer_orders_receipt_email)
    void tappedEmail() {
        // The customer's email pre-fills the dialog; the dialog is created with the Dark theme
        // while the extras carry the LightAccent colour scheme.
        String email = customer.getEmail();

        Bundle extras = new Bundle();
        extras.putSerializable("colorScheme", UiEnums.ThemeMode.LightAccent);
        extras.putString("email", email);
        // The whole order is passed as a Serializable extra under the orderDetails key.
        extras.putSerializable("orderDetails", selectedOrder);

        NavDialogFragment dialogFragment = NavDialogFragment.create(UiEnums.ThemeMode.Dark, SendEmailDialog.class, extras);
        dialogFragment.show(getActivity().getSupportFragmentManager(),
                NavDialogFragment.class.getSimpleName());
    }

    private void requestOrderDetails(int position) {
        // Any filter but OPEN picks the closed list, which is the one shown after a load; with
        // OPEN and position 2 the third open order is fetched.
        List<OrderDetails> orders = filter == OrderFilter.OPEN ? openOrders : closedOrders;
        OrderDetails order = orders.get(position);

        EventBus.getDefault().post(new BooleanHolder(true));
        // Only the id is sent; the full details come back through orderDetailsCallback.
        OrderService.getOrderById(order.getId(), orderDetailsCallback);
    }

    /**
     * NONE is the state before any list is chosen, and it is set again before a reload so the
     * closed list is redrawn.
     */
    enum OrderFilter {
        NONE,
        OPEN,
        CLOSE
    }
}
