/*
 * Runs the register's order panel: it shows the open order's header, item list host, action
 * buttons and pay bar, and turns taps, event-bus messages and activity results into changes on the
 * inherited orderDetails. Item adds arrive as OrderItemRef events or dialog callbacks and pass
 * through addItem and addItemToOrder into applyOrderChange, which sorts, recalculates and hands
 * the order to the order manager; the onOrderUpdated override then refreshes the view through
 * updateView. Deletions all go through deleteItem, whose admin void prompt is steered by the
 * pendingAction and voidPending fields that batch, split and merge operations set around their
 * loops. The event bus is registered in onResume and unregistered in onPause, so the subscriber
 * methods fire only while the fragment is resumed. The payment result sets refreshOnResume and
 * validateOnResume, which the next onResume reads.
 */
package com.talnorio.androidclient.ui.order;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.collection.LongSparseArray;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.cashdrawer.CashDrawerTransactionInfo;
import com.talnorio.androidclient.model.cfd.CFDFactory;
import com.talnorio.androidclient.model.employee.Employee;
import com.talnorio.androidclient.model.employee.EmployeePermissions;
import com.talnorio.androidclient.model.menu.Discount;
import com.talnorio.androidclient.model.menu.MenuCategory;
import com.talnorio.androidclient.model.menu.MenuItem;
import com.talnorio.androidclient.model.menu.Product;
import com.talnorio.androidclient.model.menu.RegisterItem;
import com.talnorio.androidclient.model.merchant.AppSetting;
import com.talnorio.androidclient.model.merchant.MerchantData;
import com.talnorio.androidclient.model.order.OrderDetails;
import com.talnorio.androidclient.model.order.OrderItem;
import com.talnorio.androidclient.model.order.VoidInfo;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.common.AlignmentTextView;
import com.talnorio.androidclient.ui.common.TextViewButton;
import com.talnorio.androidclient.ui.order.batchedit.MergeOrderFragment;
import com.talnorio.androidclient.ui.payment.PaymentActivity;
import com.talnorio.androidclient.ui.refunds.ExchangeItemsActivity;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.IterableUtils;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.AdminPinVoidDialog;
import unnamed.AppData;
import unnamed.AppSettingApi;
import unnamed.Analytics;
import unnamed.BaseOrderFragment;
import unnamed.BaseResponse;
import unnamed.BigDecimalKt;
import unnamed.BatchSendFragment;
import unnamed.CashDrawerApi;
import unnamed.PaymentListener;
import unnamed.ClearOrderEvent;
import unnamed.CurrencyFormatter;
import unnamed.DateFormats;
import unnamed.DeleteItemsDialogFragment;
import unnamed.DialogButton;
import unnamed.DirtyFlagHolder;
import unnamed.DeviceInfo;
import unnamed.EditOrderDiscountFragment;
import org.greenrobot.eventbus.EventBus;
import unnamed.ExchangeOrderDialog;
import unnamed.FragmentUtilsKt;
import unnamed.ItemFlagHolder;
import unnamed.Logger;
import unnamed.MenuUpdatedEvent;
import unnamed.NavDialogFragment;
import unnamed.NewOnlineOrdersEvent;
import unnamed.OrderEvent;
import unnamed.OrderItemEditFragment;
import unnamed.OrderItemHolder;
import unnamed.OrderItemRef;
import unnamed.OrderHeaderFragment;
import unnamed.OrderManager;
import unnamed.OrderPanelController;
import unnamed.OrderSendSelectionPopup;
import unnamed.OrderService;
import unnamed.PrintOptions;
import unnamed.PrintSelectionPopup;
import unnamed.PrinterManager;
import unnamed.ReceiptPrinter;
import unnamed.RepeatAndSendFragment;
import unnamed.RepeatItemsFragment;
import unnamed.SelectCoursePositionDialogFragment;
import unnamed.SendEmailDialog;
import unnamed.SetCourseFragment;
import unnamed.SetPositionFragment;
import unnamed.SplitAndMergeFragment;
import unnamed.StateException;
import unnamed.StoreCreditSelection;
import org.greenrobot.eventbus.Subscribe;
import unnamed.ThreadUtil;
import unnamed.UiEnums;
import unnamed.VaultHolder;
import unnamed.ViewUtil;
import unnamed.OnCompleteListener;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Order panel fragment. orderDetails, setLoading, hideKeyboard and the dialog helpers it calls are
 * inherited, not declared here. Most handlers test orderDetails for null first, because the panel
 * is also shown when no order is open.
 */
@SuppressWarnings("unused")
public final class OrderFragment extends BaseOrderFragment
        implements TextView.OnEditorActionListener, DeleteItemsDialogFragment.DeleteItemsListener,
        EditCourseGroupFragment.CourseGroupHost,
        EditPositionGroupFragment.PositionGroupHost, MergeOrderFragment.OnOrderMergedListener,
        SelectCoursePositionDialogFragment.OnSelectionClickListener {

    /**
     * Names the multi-step operation under way while items are deleted. deleteItem and
     * needsVoidConfirm read it to decide whether to prompt for a void and whether voidPending
     * survives a deletion. onVoidConfirmed reads it to decide what a confirmed void applies to,
     * then resets it to None.
     */
    public enum PendingAction {
        None,
        DeleteOrder,
        DeleteItem,
        DeleteItemsInBatchEdit,
        SplitItemsInBatchEdit,
        DeletePosition,
        SplitPosition,
        DeleteCourse,
        SplitCourse
    }

    private LinearLayout itemsContainer;
    private RelativeLayout orderTopLayout;
    private LinearLayout noOrderTopLayout;
    private ImageView sortNoteImage;
    private LinearLayout floatSortLayout;
    private TextView sortNameText;
    private Button addButton;
    private Button sendButton;
    private Button printButton;
    private Button editButton;
    private Button deleteButton;
    private TextView titleText;
    private TextViewButton saveButton;
    private TextView onlineOrdersCount;
    /**
     * Set by the payment result when the order ended fully paid or pre-authorized. The next
     * onResume clears the order view and resets the flag.
     */
    private boolean refreshOnResume = false;
    /**
     * Scroll offset from the previous scroll callback. onScrollChanged compares against it to tell
     * scrolling down from scrolling up.
     */
    private int lastScrollY = 0;
    /**
     * Cleared by the payment result so that the next onResume skips server validation once;
     * onResume sets it back to true right after its validation call.
     */
    private boolean validateOnResume = true;
    /**
     * True once a void has been confirmed or onOrderChanged asked for it, so deleteItem skips the
     * admin prompt for void-on-delete items. A plain deletion resets it, while batch, split and
     * course/position actions keep it set across their loops.
     */
    private boolean voidPending;
    /**
     * Written by canDeleteOrder as a side effect and read by confirmDeleteOrder right after that
     * call, to choose the void dialog over the plain delete confirmation.
     */
    private boolean hasVoidableItems;
    /**
     * Assigned by setOrderAction, confirmDeleteOrder and deleteItem, and reset to None by
     * onVoidConfirmed and after each batch loop.
     */
    private PendingAction pendingAction;
    private OrderHeaderFragment headerFragment;
    private ScrollView scrollView;
    /**
     * Set by updatePaySection only when the pay button is offered as No Sale. onPayClicked reads
     * it to open the cash drawer instead of starting a payment.
     */
    protected boolean noSale;
    /**
     * Default position and course handed to the choose-course dialog. onItemSelected updates them
     * from the chosen item; resetSortIndexes and resetIndexesForOrder put them back to position 0
     * and course 1.
     */
    private int positionIndex;
    private int courseIndex;
    /**
     * Callback for saving a return, built on first use by getReturnCallback and reused for every
     * later return.
     */
    private Callback<BaseResponse> orderCallback;

    private AlignmentTextView payText;
    /**
     * Pay bar controller, built in the constructor and attached to the layout in onViewCreated.
     */
    public final OrderPanelController payBarHelper;

    public OrderFragment() {
        // The controller receives the order, the pay action and the show-orders action as lambdas.
        // Each call reads the orderDetails field at that moment, so the controller never holds an
        // outdated order.
        payBarHelper = new OrderPanelController(() -> getOrderDetails(),
                () -> this.onPayClicked(),
                () -> this.showOrders());
    }

    private OrderDetails getOrderDetails() {
        return orderDetails;
    }

    /**
     * Kept in a field because updateSequentialOrderNumber receives it only inside a WeakReference;
     * this strong reference keeps the lambda reachable for as long as the fragment is.
     */
    private final OrderDetails.GetSequentialNumberCallback sequenceCallback = orderId -> refreshIfCurrent(orderId);

    private void refreshIfCurrent(Long orderId) {
        // Ignores callbacks that arrive when the fragment is not added, or that belong to another
        // order. The ids are compared with compareTo, so two equal Long values match even when
        // they are different objects.
        if (isAdded() && orderId != null && orderDetails != null && orderDetails.getId() != null) {
            if (orderId.compareTo(orderDetails.getId()) == 0) {
                ThreadUtil.runInBackground(this::updateOrderHeader);
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.order_fragment, container, false);

        noOrderTopLayout = view.findViewById(R.id.order_no_order_top_layout);
        orderTopLayout = view.findViewById(R.id.order_order_top_layout);
        TextView ordersButton = view.findViewById(R.id.order_orders_button);
        ordersButton.setOnClickListener(v -> showOrders());
        onlineOrdersCount = view.findViewById(R.id.order_top_online_orders_count);
        TextViewButton closeButton = view.findViewById(R.id.order_close_button);
        closeButton.setOnClickListener(v -> onCloseClicked());
        saveButton = view.findViewById(R.id.order_save_button);
        saveButton.setOnClickListener(v -> {
            Logger.debug("onClick - save order");
            saveOrder();
        });
        titleText = view.findViewById(R.id.order_title_text);
        payText = view.findViewById(R.id.order_fragment_pay_text);
        payText.setOnClickListener(v -> onPayClicked());

        ImageView floatAddPositionButton = view.findViewById(R.id.order_float_add_position_button);
        // With coursing on, the floating add button is hidden. On non-retail merchants,
        // setupButtons shows the bottom add button in its place.
        if (talnorio.getInstance().getAppComponent().getMerchantData().isEnableCoursing()) {
            floatAddPositionButton.setVisibility(View.GONE);
        } else {
            floatAddPositionButton.setVisibility(View.VISIBLE);
            floatAddPositionButton.setOnClickListener(v -> {
                Logger.debug("onClick - addPosition");
                addPositionOrCourse();
            });
        }
        LinearLayout floatSortNameLayout = view.findViewById(R.id.order_float_product_name_sort_layout);
        floatSortNameLayout.setOnClickListener(v -> {
            Logger.debug("onClick - sort button");
            showSortMenu(v);
        });
        LinearLayout floatSortNoteLayout = view.findViewById(R.id.order_float_product_sort_note_layout);
        floatSortNoteLayout.setOnClickListener(v -> showOrderNoteDialog());
        sortNameText = view.findViewById(R.id.order_float_product_name_sort_text);
        floatSortLayout = view.findViewById(R.id.order_float_sort_layout);
        sortNoteImage = view.findViewById(R.id.float_sort_order_note_image);
        scrollView = view.findViewById(R.id.order_fragment_scroll_view);
        scrollView.setSmoothScrollingEnabled(true);
        itemsContainer = view.findViewById(R.id.order_items_fragment_container);

        // Must run before the print and delete listeners below, because bindButtons inside it
        // assigns those button fields.
        setupButtons(view);

        // header fragment
        headerFragment = new OrderHeaderFragment();
        getChildFragmentManager().beginTransaction()
                .replace(R.id.order_fragment_order_header_container, headerFragment).commit();

        // These two replace the print and delete listeners that setupButtons just attached. The
        // replacements call the same methods but log nothing.
        printButton.setOnClickListener(v -> printOrder(requireContext()));
        deleteButton.setOnClickListener(v -> confirmDeleteOrder());
        // ADJUST_PAN pans the window to keep the focused field visible instead of resizing the
        // layout when the keyboard opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Posted to the view's queue, so it runs after the view is attached rather than during
        // inflation.
        scrollView.post(this::scrollToTop);
        return view;
    }

    /**
     * Retail merchants get an Email button in place of Send, and Delete is always visible for
     * them. Other merchants get Send, plus Add or Delete depending on coursing, and a scroll
     * listener that drives the floating sort bar.
     */
    private void setupButtons(View view) {
        Context context = view.getContext();
        Drawable sendButtonIcon;
        final View.OnClickListener onSendButtonClickListener;
        final int sendButtonTitleId;

        bindButtons(view);
        if (talnorio.getInstance().getAppComponent().getMerchantData().merchantDetails().isRetail()) {
            sendButtonTitleId = R.string.Email;
            sendButtonIcon = ContextCompat.getDrawable(context, R.drawable.order_email_button_wrapped);
            onSendButtonClickListener = createEmailListener();
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            sendButtonTitleId = R.string.Send;
            sendButtonIcon = ContextCompat.getDrawable(context, R.drawable.order_send_button_wrapped);
            onSendButtonClickListener = v -> onSendClicked(v);
            final boolean enableCoursing = talnorio.getInstance().getAppComponent().getMerchantData().isEnableCoursing();
            addButton.setVisibility(enableCoursing ? View.VISIBLE : View.GONE);
            deleteButton.setVisibility(enableCoursing ? View.GONE : View.VISIBLE);

            // Only non-retail layouts listen for scrolling. onScrollChanged is the only code here
            // that shows floatSortLayout, so for retail this code never shows the floating bar.
            scrollView.getViewTreeObserver().addOnScrollChangedListener(
                    () -> onScrollChanged(view));
        }

        sendButton.setText(sendButtonTitleId);
        sendButton.setCompoundDrawablesWithIntrinsicBounds(null, sendButtonIcon, null, null);
        sendButton.setOnClickListener(onSendButtonClickListener);

        addButton.setOnClickListener(v -> {
            Logger.debug("onClick - AddCoursePositionButton");
            addPositionOrCourse();
        });
        printButton.setOnClickListener(v -> {
            Logger.debug("onClick - PrintButton");
            printOrder(requireContext());
        });
        deleteButton.setOnClickListener(v -> {
            Logger.debug("onClick - DeleteButton");
            confirmDeleteOrder();
        });
        editButton.setOnClickListener(v -> showBatchMenu(v));
    }

    private void onScrollChanged(View view) {
        // Skips callbacks until the header fragment has a view. That fragment is added by the
        // child transaction committed in onCreateView.
        if (headerFragment.getView() == null) {
            return;
        }
        int scrollY = scrollView.getScrollY();
        // Threshold for the floating bar. Example: view height 800 and bar height 60 give 740.
        // Scrolling down from 700 to 760 shows the bar (760 > 700 and 760 > 740). Scrolling up
        // from 760 to 720 hides it (760 > 720 and 720 < 740). Movement that stays on one side of
        // the threshold changes nothing.
        int visibleTop = view.getHeight() - floatSortLayout.getHeight();
        if (floatSortLayout.getVisibility() != View.VISIBLE) {
            if (scrollY > lastScrollY && scrollY > visibleTop) {
                Logger.debug("set floating visible");
                floatSortLayout.setVisibility(View.VISIBLE);
            }
        }
        if (floatSortLayout.getVisibility() == View.VISIBLE) {
            if (lastScrollY > scrollY && scrollY < visibleTop) {
                Logger.debug("set floating invisible");
                floatSortLayout.setVisibility(View.GONE);
            }
        }
        lastScrollY = scrollY;
    }

    /**
     * Looks up the five action buttons. Every other method that touches these fields depends on
     * this running first.
     */
    private void bindButtons(View view) {
        addButton = view.findViewById(R.id.order_add_button);
        sendButton = view.findViewById(R.id.order_send_button);
        printButton = view.findViewById(R.id.order_print_button);
        editButton = view.findViewById(R.id.order_edit_button);
        deleteButton = view.findViewById(R.id.order_delete_button);
    }

    private View.OnClickListener createEmailListener() {
        return view -> onEmailClicked(view);
    }

    /**
     * A dirty order is saved first, and the dialog opens once it is, as payment does. The
     * customer's email is preferred over the email stored on the order.
     */
    private void onEmailClicked(View v) {
        Logger.debug("onClick send email");
        if (orderDetails == null) {
            return;
        }
        String email = "";
        if (null != orderDetails.getCustomer()) {
            email = orderDetails.getCustomer().getEmail();
        } else {
            email = orderDetails.getCustomerEmail();
        }
        // A final copy is needed because email is reassigned above and the save lambda can only
        // capture effectively final locals.
        final String prefillEmail = email;
        if (orderDetails.isDirty()) {
            // save order if dirty
            talnorio.getInstance().getOrderManager().saveOrder(requireContext(), orderDetails, false,
                    () -> showSendEmailDialog(prefillEmail, orderDetails));
        } else {
            showSendEmailDialog(email, orderDetails);
        }
    }

    /**
     * Wraps SendEmailDialog in a dark NavDialogFragment. The prefilled address and the order
     * itself travel in the argument bundle, with the order stored as a Serializable.
     */
    private void showSendEmailDialog(String prefillEmail, OrderDetails details) {
        final Bundle arguments = new Bundle();
        arguments.putSerializable("colorScheme", UiEnums.ThemeMode.Dark);
        arguments.putString("email", prefillEmail);
        arguments.putSerializable("orderDetails", details);
        NavDialogFragment.create(UiEnums.ThemeMode.Dark, SendEmailDialog.class, arguments)
                .show(getChildFragmentManager(), NavDialogFragment.class.getSimpleName());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Attaches the pay bar controller to the inflated layout after the base class has handled
        // the new view.
        payBarHelper.bind(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister call in onPause. The subscriber methods below use
        // ThreadMode.MAIN, so they run on the main thread while the fragment is resumed.
        EventBus.getDefault().register(this);

        updateView();

        // Validation runs before validateOnResume is reset. A payment result that cleared the flag
        // therefore suppresses exactly one validation.
        validateOrderWithServer();
        validateOnResume = true;

        // Android delivers activity results before onResume. A completed payment that set this
        // flag is therefore cleared here, on the first resume after the payment screen closes.
        if (refreshOnResume) {
            refreshOnResume = false;
            clearOrderView();
        }
        if (orderDetails != null) {
            orderDetails.reselectItemAmounts();
            // Only when coursing, hold-and-fire and course sorting are all on: the list scrolls to
            // the index from getUnFiredIndex and selects the unfired course group. An index of 0
            // or less leaves the current selection.
            if (talnorio.getInstance().getAppComponent().getMerchantData().isEnableCoursing()
                    && talnorio.getInstance().getAppComponent().getMerchantData().isAllowHoldAndFire()
                    && talnorio.getInstance().getAppComponent().getMerchantData().getSortOrderItemsBy() == OrderDetails.SortOrderItemsBy.Course) {
                getItemsFragment().scrollToPositionDelayed(orderDetails.getUnFiredIndex());

                final int index = orderDetails.getUnfiredCourseGroupIndex();
                if (index > 0) {
                    getItemsFragment().selectGroupIndex(index);
                }
            }
        }
    }

    /**
     * Exchange orders with no items open the exchange dialog on the root activity instead of being
     * validated. Other modes ask the server to validate only when the hosting activity's intent
     * carries validate_order_with_server as true, and not while validateOnResume is false.
     */
    public void validateOrderWithServer() {
        if (orderDetails == null) {
            return;
        }
        switch (orderDetails.getOrderMode()) {
            case Exchange:
                if (orderDetails.getOrderItems().size() == 0) {
                    ExchangeOrderDialog exchangeDlg = new ExchangeOrderDialog();
                    FragmentUtilsKt.showFragmentOnRoot((AppCompatActivity) getActivity(), exchangeDlg);
                }
                break;
            default:
                if (validateOnResume && getActivity() != null && getActivity().getIntent().getBooleanExtra("validate_order_with_server", false)) {
                    talnorio.getInstance().getOrderManager().validateOrderOnServer(orderDetails.getId(), orderDetails);
                }
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    ScrollView getScrollView() {
        return scrollView;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Deprecated
    public void onMessageEvent(VaultHolder vaultHolder) {
        Logger.debug("close order event");
        leaveOrder(vaultHolder.vault);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DirtyFlagHolder flagHolder) {
        Logger.debug("refresh order event");
        applyOrderChange(orderDetails, flagHolder.getFlag());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(OrderItemHolder itemHolder) {
        Logger.debug("delete order item event");
        deleteItem(itemHolder.getItem());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MenuUpdatedEvent event) {
        Logger.debug("reload menu event");
        if (orderDetails != null) {
            orderDetails.reselectItemAmounts();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(OrderEvent event) {
        Logger.debug("validate order event");
        switch (event.getType()) {
            case Closed:
                showDialogWithButton(getString(R.string.Warning),
                        getString(R.string.ThisOrderIsClosedByAnotherDevice),
                        new DialogButton(getString(R.string.OK),
                                (dlg, which) -> {
                                    clearCurrentOrder(true);
                                    checkPaymentBar();
                                }
                        ));
                break;
            case Deleted:
                showDialogWithButton(getString(R.string.Warning),
                        getString(R.string.ThisOrderIsDeletedByAnotherDevice),
                        new DialogButton(getString(R.string.OK),
                                (dlg, which) -> {
                                    clearCurrentOrder(true);
                                    checkPaymentBar();
                                }
                        ));
                break;
            default:
                final OrderDetails details = event.getDetails();
                showDialogWithButton(getString(R.string.Warning),
                        getString(R.string.RefreshOrderWithServerOrder),
                        new DialogButton(getString(R.string.OK),
                                (dlg, which) -> {
                                    clearCurrentOrder(false);
                                    if (details.isOpen()) {
                                        // apply rules again
                                        OrderManager.prepareOrder(details);
                                        details.reselectItemAmounts();
                                    }
                                    talnorio.getInstance().getOrderManager().calculateAndActivate(details);
                                }
                        ));
                break;
        }
    }

    /**
     * Loading is switched on before OrdersActivity starts with request code 4. onActivityResult
     * has no branch for code 4.
     */
    private void showOrders() {
        Logger.debug("Show Orders");
        setLoading(true);
        Intent intent = new Intent(getContext(), OrdersActivity.class);
        intent.putExtra("RequestCode", 4);
        startActivityForResult(intent, 4);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            hideKeyboard();
        }
        return false;
    }

    /**
     * Dirty open orders get Save, Discard or Cancel; Cancel keeps the order and skips vault. Clean
     * or closed orders are cleared at once. vault may be null, as onCloseClicked passes.
     */
    public void leaveOrder(OnCompleteListener vault) {
        hideKeyboard();
        if (orderDetails != null && orderDetails.isDirty() && orderDetails.isOpen()) {
            showDialogWithThreeButtons(getString(R.string.UnsavedOrder),
                    getString(R.string.DirtyOrderWarning),
                    new DialogButton(getString(R.string.Save),
                            (dialog, which) -> {
                                // saveOrder passes saveCallback, which clears the view, to the
                                // order manager. vault runs as soon as saveOrder returns.
                                saveOrder();
                                if (vault != null) {
                                    vault.onComplete();
                                }
                            }),
                    new DialogButton(getString(R.string.Discard),
                            (dialog, which) -> {
                                clearOrderView();
                                if (vault != null) {
                                    vault.onComplete();
                                }
                            }),
                    new DialogButton(getString(R.string.Cancel))
            );
        } else {
            clearOrderView();
            if (vault != null) {
                vault.onComplete();
            }
        }
    }

    private void onCloseClicked() {
        Logger.debug("onClick - close order");
        leaveOrder(null);
    }

    /**
     * Returns whatever the controller reports from collapsing the pay bar.
     */
    public boolean checkPaymentBar() {
        return payBarHelper.collapseOrder(getContext());
    }

    /**
     * The delete button is disabled while the choice is pending. Return and Exchange modes only
     * ask to cancel the return or exchange. Other orders pass through canDeleteOrder and then get
     * either the void dialog or a plain delete confirmation.
     */
    private void confirmDeleteOrder() {
        Logger.debug("clicked delete order");
        deleteButton.setEnabled(false); // disable delete
        hideKeyboard();

        if (orderDetails != null) {
            if (orderDetails.getOrderMode() == OrderDetails.OrderMode.Return) {
                showDialogWithTwoButtons(getString(R.string.CancelReturn),
                        getString(R.string.CancelReturnMsg),
                        new DialogButton(getString(R.string.YesCancel),
                                (dialogInterface, i) -> clearOrderView()),
                        new DialogButton(getString(R.string.NoContinue),
                                (dialogInterface, i) -> deleteButton.setEnabled(true)));
                // Return and Exchange leave the button disabled when they return here. Only their
                // second dialog button re-enables it; the first clears the view instead.
                return;
            } else if (orderDetails.getOrderMode() == OrderDetails.OrderMode.Exchange) {
                showDialogWithTwoButtons(getString(R.string.CancelExchange),
                        getString(R.string.CancelExchangeMsg),
                        new DialogButton(getString(R.string.Continue),
                                (dlg, which) -> clearOrderView()),
                        new DialogButton(getString(R.string.Cancel),
                                (dlg, which) -> deleteButton.setEnabled(true)));
                return;
            } else {
                // canDeleteOrder may show its own message and return false. It also recomputes
                // hasVoidableItems, which the next line reads.
                if (canDeleteOrder()) {
                    if (hasVoidableItems) {
                        pendingAction = PendingAction.DeleteOrder;
                        // Voidable items need the admin PIN void dialog. Once that is confirmed,
                        // onVoidConfirmed sees DeleteOrder and voids and deletes the whole order.
                        showVoidDialog((OrderItem) null);
                    } else {
                        showDialogWithTwoButtons(getString(R.string.DeleteOrder),
                                getString(R.string.DeleteOrderConfirmation),
                                new DialogButton(getString(R.string.Delete),
                                        (dialogInterface, i) -> voidAndDeleteOrder()),
                                new DialogButton(getString(R.string.Cancel),
                                        (dlg, which) -> deleteButton.setEnabled(true)));
                    }
                }
            }
        }

        // Reached on every path that did not return above, including right after a dialog was
        // shown, so the button is usable again while that dialog is open.
        deleteButton.setEnabled(true); // enable delete
    }

    /**
     * A dirty order is saved without its void info, then the void info is put back so the delete
     * request carries it. A clean order is deleted as it stands. Inventory is reverted and the
     * view cleared in both cases. voidPending is reset first, so later deletions prompt again.
     */
    private void voidAndDeleteOrder() {
        if (orderDetails == null) {
            return;
        }
        voidPending = false;
        VoidInfo voidInfo = null;
        if (orderDetails.isDirty()) {
            // we only want to do this if the order is already dirty
            if (null != orderDetails.getVoidInfo()) {
                voidInfo = orderDetails.getVoidInfo();
                orderDetails.setVoidInfo(null); // set back to null, set after save
            }
            OrderService.saveOrder(orderDetails);
        }
        // Restores the void info taken off before the save.
        if (null != voidInfo) {
            orderDetails.setVoidInfo(voidInfo);
        }
        OrderService.deleteOrder(orderDetails);
        orderDetails.revertInventory();
        clearOrderView();
    }

    /**
     * Checks run in a fixed order, and the first one that fails shows its own message and returns
     * false. Partly paid without refund permission is refused. Pre-auth payments are refused. A
     * local pre-authorization asks to be dropped. Partly paid with refund permission is refused
     * with a warning. Only an unpaid order with none of these passes.
     */
    private boolean canDeleteOrder() {
        hasVoidableItems = false;
        for (OrderItem orderItem : orderDetails.getOrderItems()) {
            if (orderItem.useVoidOnDelete()) {
                hasVoidableItems = true;
                break;
            }
        }
        AppData ds = talnorio.getInstance().getAppComponent();
        Employee emp = ds.getCurrentEmployee();
        boolean hasRefundPermission = emp != null && emp.getPermission(EmployeePermissions.Permission.Refund);
        if (BigDecimalKt.isPositive(orderDetails.getPaidAmount()) && !hasRefundPermission) {
            showMessageWithTitle(getString(R.string.Warning), getString(R.string.TrashPartialPaidPermissionPrompt));
            return false;
        }
        // Pre-auth payments on the order block deletion outright. A local pre-authorization can be
        // dropped by the user, after which confirmDeleteOrder starts over and every check runs
        // again.
        if (orderDetails.getPreAuthPayments() != null && orderDetails.getPreAuthPayments().size() > 0) {
            showMessageWithTitle(getString(R.string.DeleteOrderError), getString(R.string.DeleteOrderPreAuthError));
            return false;
        } else if (ds.getMerchantData().isPreAuthorizedOrder(orderDetails)) {
            showDialogWithTwoButtons(getString(R.string.Warning),
                    getString(R.string.ClearOrderLocalPreAuth),
                    new DialogButton(getString(R.string.Yes),
                            (dialog, which) -> {
                                ds.getMerchantData().removePreAuthorizedDataForOrder(orderDetails);
                                confirmDeleteOrder();
                            }),
                    new DialogButton(getString(R.string.Cancel)));
            return false;
        }

        // Even with refund permission, a partly paid order is not deleted here; the message only
        // reports how many payments it has. Example: paid amount 5.00 with two payment details
        // formats the message with 2.
        if (BigDecimalKt.isPositive(orderDetails.getPaidAmount()) && hasRefundPermission) {
            showMessageWithTitle(getString(R.string.DeleteOrderWarning),
                    String.format(getString(R.string.TrashPartialPaidMessage),
                            orderDetails.getPaymentDetails().size()));
            return false;
        }

        return true;
    }

    /**
     * Resets the panel to its no-order state: the active order is cleared, the header switches to
     * the no-order layout, the badge, pay section and pay bar refresh, and a ClearOrderEvent is
     * posted for other listeners. The floating sort bar is hidden and the list scrolls back 50 ms
     * later.
     */
    private void clearOrderView() {
        Logger.debug("clearing order");
        clearCurrentOrder(true);
        titleText.setText("");
        orderTopLayout.setVisibility(View.GONE);
        noOrderTopLayout.setVisibility(View.VISIBLE);
        refreshOnlineOrdersBadge();
        updatePaySection();
        checkPaymentBar();
        EventBus.getDefault().post(new ClearOrderEvent());
        if (floatSortLayout.getVisibility() == View.VISIBLE) {
            floatSortLayout.setVisibility(View.GONE);
        }
        ThreadUtil.runDelayed(() -> {
            scrollToTop();
        }, 50, TimeUnit.MILLISECONDS);
    }

    /**
     * Cancel discards the edit. Save trims the text and marks the order dirty only when the
     * trimmed note differs from the stored display note. An order is created first if none is
     * open, so saving a note can start an order.
     */
    private void showOrderNoteDialog() {
        Logger.debug("onClick - editOrderNote");
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View dialogLayout = inflater.inflate(R.layout.edit_order_note_dialog, null);
        final Dialog dialog = new Dialog(getActivity(), R.style.NoTitleDialog);
        dialog.setContentView(dialogLayout);

        final TextView cancel = dialogLayout.findViewById(R.id.edit_order_note_cancel_btn);
        final TextView save = dialogLayout.findViewById(R.id.edit_order_note_save_btn);
        final EditText noteEditText = dialogLayout.findViewById(R.id.edit_order_note_edittext);
        noteEditText.setText(orderDetails == null ? "" : orderDetails.getOrderNotesDisplay());
        noteEditText.setSelection(noteEditText.getText().length());

        cancel.setOnClickListener(view -> {
            Logger.debug("onClick - cancel edit order note");
            hideKeyboard();
            dialog.dismiss();
        });

        save.setOnClickListener(view -> {
            Logger.debug("onClick - save edit order note");
            hideKeyboard();
            final String note = noteEditText.getText().toString().trim();
            ensureOrderExists();
            if (!orderDetails.getOrderNotesDisplay().equals(note)) {
                orderDetails.setDirtyFlag(true);
                orderDetails.saveOrderNotesDisplay(note);
                updateNoteIcon();
            }
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * Offers the item sort options in a popup anchored 12 dp below the tapped view. Picking one
     * updates the order, the merchant default and the queued app setting, then re-sorts and
     * recalculates the order.
     */
    public void showSortMenu(View view) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        final View dialogLayout = inflater.inflate(R.layout.popup_listview, null);
        final ListView listView = dialogLayout.findViewById(R.id.popup_listview_listview);
        final List<OrderDetails.SortOrderItemsBy> options = OrderDetails.getSortOrderItemsByOptions();
        final List<String> optionNames = OrderDetails.getSortOrderItemsByOptionNames();

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_light_dropdown_item, optionNames);
        listView.setAdapter(adapter);

        final PopupWindow popupWindow = new PopupWindow(dialogLayout, (int) ViewUtil.dpToPx(200), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new PaintDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(view, 0, (int) ViewUtil.dpToPx(12));

        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // With no order open, the merchant's default sort is checked. The checked row is the one
        // whose index equals the sort's ordinal.
        final int defaultOption = orderDetails == null ?
                talnorio.getInstance().getAppComponent().getMerchantData().getSortOrderItemsBy().ordinal() :
                orderDetails.getSortOrderItemsBy().ordinal();
        listView.setItemChecked(defaultOption, true);

        listView.setOnItemClickListener((parent, view1, position, id) -> {
            listView.setItemChecked(-1, true);
            listView.setItemChecked(position, true);

            ensureOrderExists();
            // The choice is stored on the order and in the merchant data, and queued under the
            // general settings as sortItemsOfOrderBy with the ordinal as text, for example "1" for
            // ordinal 1.
            orderDetails.setSortOrderItemsBy(options.get(position));
            talnorio.getInstance().getAppComponent().getMerchantData().setSortOrderItemsBy(options.get(position));

            AppSettingApi.queueEditSetting("general", new AppSetting("sortItemsOfOrderBy",
                    options.get(position).ordinal() + "", true));

            // Items are regrouped for the new sort and hold/fire metadata is filled again.
            // Preserve then recalculates without changing the dirty flag.
            orderDetails.getOrderItemGroups().sortItems();

            orderDetails.fillMetaDataWithFireHoldData();

            onMessageEvent(new DirtyFlagHolder(OrderDetails.DirtyFlag.Preserve));
            popupWindow.dismiss();
        });
    }

    /**
     * Adds an empty group in the order's current grouping. Position sorting adds a position and
     * Course sorting adds a course, each marking the order dirty; any other sort does nothing.
     */
    public void addPositionOrCourse() {
        Logger.debug("addNewPositionOrCourse");
        ensureOrderExists();

        if (orderDetails.getSortOrderItemsBy() == OrderDetails.SortOrderItemsBy.Position) {
            orderDetails.getOrderItemGroups().addNewPosition();
            onMessageEvent(new DirtyFlagHolder(OrderDetails.DirtyFlag.Yes));
        } else if (orderDetails.getSortOrderItemsBy() == OrderDetails.SortOrderItemsBy.Course) {
            orderDetails.getOrderItemGroups().addNewCourse();
            onMessageEvent(new DirtyFlagHolder(OrderDetails.DirtyFlag.Yes));
        }
    }

    /**
     * When the merchant prints tickets after save, kitchen tickets go out before the save request
     * and only if canSaveOrder passes. Otherwise it saves directly. The save passes saveCallback,
     * which clears the view.
     */
    private void saveOrder() {
        hideKeyboard();
        if (orderDetails == null) {
            return;
        }
        final Context context = requireContext();
        // print kitchen tickets before saving, skipped if the order cannot be saved
        if (talnorio.getInstance().getAppComponent().getMerchantData().getPrintOrderTickets() == MerchantData.PrintOrderTickets.AfterSave) {

            // If the order cannot be saved, the method returns before printing and before saving.
            if (!talnorio.getInstance().getOrderManager().canSaveOrder(context, orderDetails, false, null)) {
                return;
            }
            final OrderManager.PrintOptions printOptions = new OrderManager.PrintOptions();

            // With coursing on and the order sorted by course, tickets use the regular hold/fire
            // config when hold-and-fire is allowed and fire-only when it is not. Otherwise the
            // config is left at its default.
            if (talnorio.getInstance().getAppComponent().getMerchantData().isEnableCoursing()
                && orderDetails.getSortOrderItemsBy() == OrderDetails.SortOrderItemsBy.Course) {

                printOptions.holdFireConfig =
                        talnorio.getInstance().getAppComponent().getMerchantData().isAllowHoldAndFire()
                                ? OrderManager.HoldFireConfig.HoldFireConfigRegular
                                : OrderManager.HoldFireConfig.HoldFireConfigFireOnly;
            }
            OrderManager
                    .printKitchenTickets(context, orderDetails, null, null, printOptions, null);
        }
        Logger.debug("save order " + orderDetails.getTransactionCode());
        talnorio.getInstance().getOrderManager().saveOrder(context, orderDetails, true, this.saveCallback);
    }

    /**
     * Passed by saveOrder so that the order view is cleared after the save.
     */
    private final OrderManager.SaveCallback saveCallback = () -> clearOrderView();


    /**
     * true also clears the order manager's active order; false leaves it set, as the
     * server-refresh case of the OrderEvent handler needs. Either way the customer display gets
     * onPaymentStarted. Does nothing when no order is open.
     */
    public void clearCurrentOrder(boolean clearExchangeAndReturn) {
        if (orderDetails == null) {
            return;
        }
        if (clearExchangeAndReturn) {
            talnorio.getInstance().getOrderManager().setActiveOrder((OrderDetails) null);
        }
        CFDFactory.INSTANCE.CFD().onPaymentStarted();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void addOrderItem(OrderItemRef itemRef) {
        OrderItem orderItem = itemRef.getItem();
        if (orderItem == null) {
            Logger.debug("orderItem is null!");
            return;
        } else {
            logAddToCart(orderItem);
            addItem(orderItem);
        }
    }

    /**
     * Builds the add_to_cart analytics payload from the item's quantity, category, name,
     * calculated price and id. The product id is an empty string when the item has no product.
     */
    private void logAddToCart(OrderItem orderItem) {
        HashMap<String, String> eventData = new HashMap<>();
        eventData.put("quantity", orderItem.getQuantity().toString());
        eventData.put("item_category", orderItem.categoryName());
        eventData.put("item_name", orderItem.getName());
        eventData.put("price", orderItem.getPriceCalculated().toString());
        eventData.put("order_item_id", orderItem.getId().toString());
        Product p = orderItem.getProduct();
        eventData.put("product_id", p != null ? p.getId().toString() : "");
        Analytics.tracker.log(3, "add_to_cart", eventData);
    }

    /**
     * Creates an order if none is open. When the order calls for a course choice, the dialog opens
     * and the item is added later through onItemSelected; otherwise it is added now.
     */
    public void addItem(OrderItem orderItem) {
        hideKeyboard();
        logAddItem(orderItem);
        ensureOrderExists();
        if (OrderDetails.shouldDisplayChooseCourseDialog(orderDetails, orderItem)) {
            resetSortIndexes();
            showChooseCourse(orderItem);
        } else {
            addItemToOrder(orderItem);
        }
    }

    /**
     * Applies only to the first item of an order sorted by course. Course 0 becomes course 1, and
     * with coursing enabled a course-1 item is marked to be fired. Example: first item with course
     * 0 becomes course 1 and, with coursing on, ToBeFired. A second item is left as it is.
     */
    private void applyCourseDefaults(OrderItem orderItem) {
        if (orderDetails == null) {
            return;
        }
        // only check for course if orderDetails is sorting by course and no items in order
        if (orderDetails.getSortOrderItemsBy() == OrderDetails.SortOrderItemsBy.Course
                && orderDetails.getOrderItems().size() == 0) {
            if (orderItem.getCourseNo() == 0) {
                orderItem.setCourseNo(1);
            }
            if (talnorio.getInstance().getAppComponent().getMerchantData().isEnableCoursing()
                    && orderItem.getCourseNo() == 1) {
                orderItem.setUserSetHoldFireStatus(OrderItem.UserSetHoldFireStatus.ToBeFired);
            }
        }
    }

    /**
     * In landscape only, the dialog's default on the sorted axis is reset: position 0 for position
     * sorting, course 1 for course sorting. Portrait keeps the values from the last pick.
     */
    private void resetSortIndexes() {
        if (!DeviceInfo.isPortrait(getContext())) {
            if (orderDetails != null) {
                switch (orderDetails.getSortOrderItemsBy()) {
                    case Position:
                        positionIndex = 0;
                        break;
                    case Course:
                        courseIndex = 1;
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void onItemSelected(OrderItem orderItem) {
        updateIndexesFromItem(orderItem);
        addItemToOrder(orderItem);
    }

    /**
     * Portrait records both course and position. Landscape records only the axis that is not the
     * sort axis. With course sorting in landscape, showChooseCourse takes the course from the
     * selected group instead.
     */
    private void updateIndexesFromItem(OrderItem orderItem) {
        if (DeviceInfo.isPortrait(getContext())) {
            courseIndex = orderItem.getCourseNo();
            positionIndex = orderItem.getPositionNo();
        } else {
            switch (orderDetails.getSortOrderItemsBy()) {
                case Position:
                    courseIndex = orderItem.getCourseNo();
                    break;
                case Course:
                    positionIndex = orderItem.getPositionNo();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Adds the item according to its type, recalculates the order as dirty and scrolls to it.
     * Custom and variable items then open the item editor. Finally the sequential number is
     * refreshed and an ItemFlagHolder event marks the product or discount as used.
     */
    private void addItemToOrder(OrderItem orderItem) {
        MenuItem parent;
        int pos = 0;
        switch (orderItem.getProductType()) {
            case Product:
            case Custom:
            case Bundle:
            case Assembly:
            case Service:
                applyCourseDefaults(orderItem);
                // Only these product types report an insert position; discounts and gift cards
                // leave pos at 0, so the list scrolls to the top row for them.
                pos = orderDetails.addProductOrderItem(orderItem);
                // The flag target is the base product when the product has one, otherwise the
                // product itself, which may be null.
                parent = orderItem.getProduct() != null && orderItem.getProduct().getBaseProduct() != null
                        ? orderItem.getProduct().getBaseProduct() : orderItem.getProduct();
                if (orderItem.isVariableBundle()) {
                    orderItem.setPrice(orderItem.getVariableBundlePrice());
                }
                break;
            case Discount:
                // applyDiscount raises the discount's selected amount by one only when it applies
                // the discount. An unchanged amount means a check refused it, so nothing is
                // recalculated. Example: selected 0 before and still 0 after means refused, and
                // the method returns here.
                final Discount appliedDiscount = (Discount) orderItem.getParentMenuItem();
                final BigDecimal selectedBefore = appliedDiscount.getSelectedAmount();
                applyDiscount(orderItem);
                if (appliedDiscount.getSelectedAmount().compareTo(selectedBefore) == 0) {
                    return;
                }
                parent = orderItem.getParentMenuItem();
                break;
            case GiftCard:
                applyCourseDefaults(orderItem);
                orderDetails.addGiftCardOrderItem(orderItem);
                parent = orderItem.getParentMenuItem();
                break;
            default:
                parent = null;
                break;
        }
        applyOrderChange(orderDetails, OrderDetails.DirtyFlag.Yes);

        getItemsFragment().scrollToPositionDelayed(pos);

        // show edit pop if item is custom or variable price
        if (orderItem.isCustomItem() && !orderItem.isKeypadItem()) {
            orderItem.setIsNewlyAdded(true);
            showEditItem(orderItem, true);
        } else if ((orderItem.getProduct() != null && orderItem.getProduct().isVariable()) || orderItem.isVariable() > 0) {
            if (orderItem.getProductType() != RegisterItem.Type.Discount && orderItem.getProductType() != RegisterItem.Type.Bundle) {
                orderItem.setIsNewlyAdded(true);
                showEditItem(orderItem, true);
            }
        } else if (parent instanceof Product) {
        }

        // update the sequential order number
        orderDetails.updateSequentialOrderNumber(new WeakReference<>(sequenceCallback));

        // Product-based items flag their product. Discounts are looked up by id in the menu
        // registry and flagged. Service and gift card items post nothing.
        switch (orderItem.getProductType()) {
            case Product:
            case Custom:
            case Bundle:
            case Assembly:
                ItemFlagHolder flagHolder = new ItemFlagHolder(orderItem.getProduct(), true);
                EventBus.getDefault().post(flagHolder);
                break;
            case Discount:
                final Discount discount = talnorio.getInstance().getMenuRegistry().findDiscountById(orderItem.getDiscountId());
                flagHolder = new ItemFlagHolder(discount, true);
                EventBus.getDefault().post(flagHolder);
                break;
            case Service:
            default:
                break;
        }
    }

    /**
     * Only asks the order manager for a new order; orderDetails is not assigned here, and callers
     * read it again afterwards.
     */
    private void ensureOrderExists() {
        if (orderDetails == null) {
            talnorio.getInstance().getOrderManager().createNewOrder();
        }
    }

    /**
     * Example line: "add order item Burger: Cheese(q=1), Bacon(q=2), ". The discount name is used
     * when the item has no name.
     */
    private void logAddItem(OrderItem orderItem) {
        StringBuilder logItem = new StringBuilder();
        logItem.append("add order item ");
        logItem.append(orderItem.getName() != null ? orderItem.getName() : orderItem.getDiscountName());
        logItem.append(": ");
        for (OrderItem sub : orderItem.getAddOns()) {
            logItem.append(sub.getName());
            logItem.append("(q=").append(sub.getQuantity()).append("), ");
        }

        Logger.debug(logItem.toString());
    }

    /**
     * The local courseIndex shadows the field. In landscape, with course sorting and at least one
     * course group, the dialog defaults to the selected course group instead of the remembered
     * course.
     */
    private void showChooseCourse(OrderItem orderItem) {
        if (orderDetails == null) {
            return;
        }
        int courseIndex = this.courseIndex;
        if (!DeviceInfo.isPortrait(getContext())) {
            if (orderDetails.getSortOrderItemsBy() == OrderDetails.SortOrderItemsBy.Course
                    && orderDetails.getOrderItemGroups().getItemsCourseGroups().size() > 0) {
                courseIndex = orderDetails.getOrderItemGroups().getSelectedCourse();
            }
        }

        DialogFragment dlg = SelectCoursePositionDialogFragment.Companion.newInstance(orderItem,
                courseIndex, this.positionIndex);
        dlg.show(getChildFragmentManager(), dlg.getClass().getSimpleName());
    }

    /**
     * Checks run in order and the first failure shows a warning and applies nothing: employee
     * permission, the same discount already applied, the per-order discount limit, the sales
     * channel, then the campaign window. Only then is the discount item added and its selected
     * amount raised by one.
     */
    private void applyDiscount(OrderItem orderItem) {
        Discount discount = (Discount) orderItem.getParentMenuItem();
        if (!talnorio.getInstance().getAppComponent().getCurrentEmployee().getPermission(EmployeePermissions.Permission.ApplyDiscount)) {
            showMessageWithTitle(getString(R.string.Warning), getString(R.string.Alert_ApplyDiscountPermission));
            return;
        } else if (IterableUtils.find(orderDetails.getOrderDiscounts(), item -> isSameDiscount(discount, item)) != null) {
            showMessageWithTitle(getString(R.string.Warning), getString(R.string.Alert_SameDiscountApplied, discount.getName()));
            return;
        } else if (talnorio.getInstance().getAppComponent().getMerchantData().getTotalDiscountLimitPerOrder() > 0
                && orderDetails.numberOfDiscountsApplied() >= talnorio.getInstance().getAppComponent().getMerchantData().getTotalDiscountLimitPerOrder()) {
            showMessageWithTitle(getString(R.string.Warning), getString(R.string.Alert_TotalDiscountLimitReached));
            return;
        } else if (!orderDetails.canApplyDiscountToChannel(discount)) {
            showMessageWithTitle(getString(R.string.Warning), orderDetails.isOnlineOrder() ? getString(R.string.Alert_CannotApplyDiscountToOnlineOrder, discount.getName())
                    : getString(R.string.Alert_CannotApplyDiscountToInStoreOrder, discount.getName()));
            return;
        } else if (discount.isCampaignDiscount()) {
            // A campaign whose end time is before now has expired, and one whose start time is
            // after now has not begun. Each message shows the relevant date in short form.
            if (DateFormats.parseDateTimeQuietly(discount.getEndTime()).before(new Date())) {
                showMessageWithTitle(getString(R.string.Warning), getString(R.string.CampaignExpired, discount.getName(),
                        DateFormats.formatShortDate(DateFormats.parseDateTimeQuietly(discount.getEndTime()))));
                return;
            } else if (DateFormats.parseDateTimeQuietly(discount.getStartTime()).after(new Date())) {
                showMessageWithTitle(getString(R.string.Warning), getString(R.string.CampaignNotStarted, discount.getName(),
                        DateFormats.formatShortDate(DateFormats.parseDateTimeQuietly(discount.getStartTime()))));
                return;
            }
        }

        // do the real work
        orderDetails.addDiscountItem(orderItem);
        // This increment is the signal addItemToOrder compares against to tell an applied discount
        // from a refused one.
        discount.setSelectedAmount(discount.getSelectedAmount().add(BigDecimal.ONE));
        if (orderItem.isVariable() != null && orderItem.isVariable() > 0) {
            showEditDiscount(orderItem, discount);
        }
    }

    /**
     * Matches by discount id, ignoring discount items already marked deleted, so a removed
     * discount can be applied again.
     */
    private static boolean isSameDiscount(Discount discount, OrderItem item) {
        return item.getDiscountId().compareTo(discount.getId()) == 0 && !item.isDeleted();
    }

    /**
     * Opens the discount editor on the activity's fragment manager, with focus disabled so the
     * keyboard is not raised at once.
     */
    private void showEditDiscount(OrderItem orderItem, Discount discount) {
        Logger.debug("show edit discount: " + discount.getName());
        // launch dialog fragment
        EditOrderDiscountFragment discountDialog = new EditOrderDiscountFragment();
        discountDialog.setFocusDisabled(true);
        discountDialog.initDiscount(orderItem, discount, orderDetails);
        discountDialog.show(getActivity().getSupportFragmentManager(), EditOrderDiscountFragment.class.getSimpleName());
    }

    /**
     * Wraps OrderItemEditFragment in a dark NavDialogFragment on the activity's fragment manager.
     * disableFocus is true for newly added items.
     */
    public void showEditItem(OrderItem orderItem, boolean disableFocus) {
        Logger.debug("show edit order item: " + orderItem.getName());
        OrderItemEditFragment orderItemFragment = new OrderItemEditFragment();
        orderItemFragment.setArguments(OrderItemEditFragment.createArguments(orderItem));
        final NavDialogFragment dialog = new NavDialogFragment();
        dialog.setColorScheme(UiEnums.ThemeMode.Dark);
        dialog.setFirstFragment(orderItemFragment);
        dialog.setFocusDisabled(disableFocus);
        dialog.show(getActivity().getSupportFragmentManager(),
                NavDialogFragment.class.getSimpleName());
    }

    /**
     * The parameter shadows the field; callers here pass the field. Yes and No set the dirty flag,
     * Preserve leaves it, and IfDifferent sets it only if recalculation changed the order amount.
     */
    public void applyOrderChange(OrderDetails orderDetails, OrderDetails.DirtyFlag flag) {
        if (orderDetails == null) {
            return;
        }
        final BigDecimal orderAmount = orderDetails.getOrderAmount();
        switch (flag) {
            // default falls through to Preserve, so an unknown flag leaves the dirty state alone.
            default:
            case Preserve:
                break;
            case Yes:
                orderDetails.setDirtyFlag(true);
                break;
            case No:
                orderDetails.setDirtyFlag(false);
                break;
            case IfDifferent:
                break;
        }
        // Groups are re-sorted and paid positions created for existing payments before the order
        // manager recalculates and activates the order.
        orderDetails.getOrderItemGroups().sortItems();

        orderDetails.createPaidPositionsForPayments();

        talnorio.getInstance().getOrderManager().calculateAndActivate(orderDetails);
        // The amount is captured before recalculation. Example: 10.00 before and 12.50 after leave
        // a difference of 2.50, which is non-zero, so the order becomes dirty; 10.00 both times
        // leaves the flag unchanged.
        if (flag == OrderDetails.DirtyFlag.IfDifferent
                && BigDecimalKt.isNotZero(orderDetails.getOrderAmount().subtract(orderAmount))) {
            orderDetails.setDirtyFlag(true);
        }
    }

    /**
     * Scrolls to 36 dp rather than 0, converted to pixels by ViewUtil.
     */
    public void scrollToTop() {
        scrollView.smoothScrollTo(0, ViewUtil.dpToPxInt(36));
    }

    /**
     * Only online orders refresh the sequential number here; addItemToOrder refreshes it for every
     * added item.
     */
    private void refreshSequenceNumber() {
        if (orderDetails != null && orderDetails.isOnlineOrder()) {
            orderDetails.updateSequentialOrderNumber(new WeakReference<>(sequenceCallback));
        }
    }

    /**
     * Full refresh after the order changes: sequence number, header, sort and note strip, item
     * list visibility, buttons and pay section, then the customer display handler.
     */
    public void updateView() {
        refreshSequenceNumber();
        updateOrderHeader();
        updateNoteIcon();
        updateItemsVisibility();
        updatePaySection();
        initCfd();
    }

    private void updateOrderHeader() {
        // Update both (open order visibility) and (title)
        if (orderDetails == null) {
            noOrderTopLayout.setVisibility(View.VISIBLE);
            orderTopLayout.setVisibility(View.GONE);
            refreshOnlineOrdersBadge();
        } else {
            noOrderTopLayout.setVisibility(View.GONE);
            orderTopLayout.setVisibility(View.VISIBLE);
            titleText.setText(buildTitle());
        }
        // collapse the save button for returns
        final ViewGroup.LayoutParams layoutParams = saveButton.getLayoutParams();
        // Return orders get width 0, which collapses the save button; all others wrap their
        // content.
        layoutParams.width = orderDetails == null || orderDetails.getOrderMode() != OrderDetails.OrderMode.Return
                ? ViewGroup.LayoutParams.WRAP_CONTENT : 0;
        saveButton.setLayoutParams(layoutParams);
    }


    /**
     * Online orders take precedence, so an online return still gets the online title. Returns get
     * the credit title; every other order gets the plain order title.
     */
    protected String buildTitle() {
        if (orderDetails == null) {
            return "";
        }
        if (orderDetails.isOnlineOrder()) {
            return getString(R.string.OnlineOrderValue, orderDetails.getOrderCode());
        }
        if (orderDetails.getOrderMode() == OrderDetails.OrderMode.Return) {
            return getString(R.string.CreditOrderValue, orderDetails.getOrderCode());
        }
        return getString(R.string.OrderValue, orderDetails.getOrderCode());
    }

    /**
     * The sort label follows the order's sort, or the merchant default when no order is open. The
     * note icon is blue only when the order has a non-empty note.
     */
    public void updateNoteIcon() {
        if (orderDetails == null) {
            sortNameText.setText(OrderDetails.getSortOrderItemsDisplay(
                    talnorio.getInstance().getAppComponent().getMerchantData().getSortOrderItemsBy()));
            sortNoteImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.notes_empty));
        } else {
            sortNameText.setText(OrderDetails.getSortOrderItemsDisplay(orderDetails.getSortOrderItemsBy()));
            sortNoteImage.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                    !TextUtils.isEmpty(orderDetails.getNote()) ? R.drawable.notes_blue : R.drawable.notes_empty));
        }
    }

    private void updateItemsVisibility() {
        // INVISIBLE hides the items but keeps their layout space, unlike GONE.
        final int visibility = orderDetails == null ? View.INVISIBLE : View.VISIBLE;
        itemsContainer.setVisibility(visibility);
    }

    private void setActionsEnabled(boolean enabled) {
        sendButton.setEnabled(enabled);
        addButton.setEnabled(enabled);
        printButton.setEnabled(enabled);
        editButton.setEnabled(enabled);
        deleteButton.setEnabled(enabled);
    }

    /**
     * With no employee, nothing changes. No order disables every action. An order with items
     * enables them all, except Print for returns, with coursing relabeling Add. An empty order
     * disables all but one button.
     */
    private void updateActionButtons() {
        if (talnorio.getInstance().getAppComponent().getCurrentEmployee() == null) {
            Logger.debug("No user! ");
            return;
        }
        if (orderDetails == null) {
            setActionsEnabled(false);
        } else {
            if (orderDetails.getOrderItems().size() > 0) {
                setActionsEnabled(true);
                if (talnorio.getInstance().getAppComponent().getMerchantData().isEnableCoursing()) {
                    // The label follows the merchant's default sort, not the order's own sort.
                    switch (talnorio.getInstance().getAppComponent().getMerchantData().getSortOrderItemsBy()) {
                        case Position:
                            addButton.setText(getString(R.string.AddPosition));
                            addButton.setEnabled(true);
                            break;
                        case Course:
                            addButton.setText(getString(R.string.AddCourse));
                            addButton.setEnabled(true);
                            break;
                        default:
                            addButton.setEnabled(false);
                            break;
                    }
                }
                if (orderDetails.getOrderMode() == OrderDetails.OrderMode.Return) {
                    printButton.setEnabled(false);
                }
            } else {
                // An empty order keeps one button usable: Delete when it is visible, otherwise
                // Edit. With coursing, Delete is hidden, so Edit stays on and showBatchMenu then
                // offers only Delete Order.
                setActionsEnabled(false);
                if (deleteButton.getVisibility() == View.VISIBLE) {
                    deleteButton.setEnabled(true);
                } else {
                    editButton.setEnabled(true);
                }
            }
        }
    }

    /**
     * Picks the pay label and amount from the order state. No order gives No Sale with that
     * permission, or a zero Checkout. An order with items gives Credit, Checkout or Complete by
     * mode. An empty order gives Exchange, Credit, No Sale or Checkout. noSale is true only on the
     * No Sale branches.
     */
    protected void updatePaySection() {
        final Employee employee = talnorio.getInstance().getAppComponent().getCurrentEmployee();
        if (employee == null) {
            Logger.debug("updateActionAndPaySection user is null");
            return;
        }
        updateActionButtons();
        payText.setEnabled(true);
        if (orderDetails == null) {
            noSale = false;
            setPayEnabled(false);
            if (employee.getPermission(EmployeePermissions.Permission.NoSale)) {
                noSale = true;
                setPayEnabled(true);
                setPayLabels(getString(R.string.NoSale), null);
            } else {
                setPayLabels(getString(R.string.Checkout), getPayAmountText());
            }
        } else {
            noSale = false;
            setPayEnabled(true);
            if (orderDetails.getOrderItems().size() > 0) {
                switch (orderDetails.getOrderMode()) {
                    case Exchange:
                        // Exchange orders show Credit when the remaining amount is negative,
                        // meaning money goes back to the customer, and Checkout otherwise.
                        if (BigDecimalKt.isNegative(orderDetails.getAmountRemainingToBePaid())) {
                            // we are negative
                            setPayLabels(getString(R.string.Credit), getPayAmountText());
                        } else {
                            // we are positive
                            setPayLabels(getString(R.string.Checkout), getPayAmountText());
                        }
                        break;
                    case Return:
                        setPayLabels(getString(R.string.Credit), getPayAmountText());
                        break;
                    default:
                        // if the online order is already paid online then show complete
                        if (orderDetails.isOnlineOrder() && orderDetails.getOrderStatus().equals("ONLINE_PAID")) {
                            orderDetails.setCompleteOnlineOrder(true);
                            setPayLabels(getString(R.string.Complete), null);
                            saveButton.setEnabled(false);
                        } else if (orderDetails.isOnlineOrder() && orderDetails.isOrderFullyPaid()) {
                            setPayLabels(getString(R.string.Checkout), getPayAmountText());
                            setPayEnabled(true);
                        } else {
                            setPayLabels(getString(R.string.Checkout), getPayAmountText());
                        }
                        break;
                }
            } else {
                switch (orderDetails.getOrderMode()) {
                    case Exchange:
                        setPayLabels(getString(R.string.Exchange), getPayAmountText());
                        break;
                    case Return:
                        setPayLabels(getString(R.string.Credit), getPayAmountText());
                        break;
                    case Entry:
                        if (employee.getPermission(EmployeePermissions.Permission.NoSale)) {
                            noSale = true;
                            setPayEnabled(true);
                            setPayLabels(getString(R.string.NoSale), null);
                        } else {
                            setPayLabels(getString(R.string.Checkout), getPayAmountText());
                        }
                        break;
                    default:
                        setPayLabels(getString(R.string.Checkout), getPayAmountText());
                        break;
                }
            }
        }
        // The controller is told whether the No Sale variant is showing, after the labels are set.
        payBarHelper.update(getContext(), noSale);
    }

    /**
     * Keeps the inline pay text and the pay bar's own button in the same enabled state.
     */
    protected void setPayEnabled(boolean enabled) {
        if (payText != null) {
            payText.setEnabled(enabled);
        }
        payBarHelper.setPayButtonEnabled(getContext(), enabled);
    }

    /**
     * Writes the same labels to the inline pay text and, when the controller has one, to its pay
     * button.
     */
    private void setPayLabels(String primary, String secondary) {
        setPayText(payText, primary, secondary);
        setPayLabelsInSlot(primary, secondary);
    }

    private void setPayLabelsInSlot(String primary, String secondary) {
        AlignmentTextView payButton = payBarHelper.getPayButton(getContext());
        if (payButton != null) {
            setPayText(payButton, primary, secondary);
        }
    }

    private void setPayText(AlignmentTextView payText , String primary, String secondary) {
        payText.setText(primary, secondary);
    }

    /**
     * Return amounts are negated for display. Example: a remaining amount of -15.00 is shown as
     * 15.00 formatted. No order shows zero.
     */
    protected String getPayAmountText() {
        if (orderDetails == null) {
            return CurrencyFormatter.formatCurrency(BigDecimal.ZERO);
        }
        if (orderDetails.getOrderMode() == OrderDetails.OrderMode.Return) {
            return CurrencyFormatter.formatCurrency(orderDetails.getAmountRemainingToBePaid().negate());
        }
        return CurrencyFormatter.formatCurrency(orderDetails.getAmountRemainingToBePaid());
    }

    /**
     * Selects the group first, so the position editor opens on it and the split and delete
     * callbacks act on the selected group.
     */
    public void showEditPosition(Integer position) {
        getItemsFragment().selectGroupIndex(position);

        NavDialogFragment dialog = NavDialogFragment.create(UiEnums.ThemeMode.Dark, EditPositionGroupFragment.class, null);
        dialog.show(getChildFragmentManager(),
                NavDialogFragment.class.getSimpleName());
    }

    /**
     * Deletes every item of the selected position and adjusts inventory for each. SplitPosition is
     * pending meanwhile, so needsVoidConfirm does not prompt and voidPending is kept. The group is
     * then removed unless it is position 0, and the order is re-sorted, recalculated and saved off
     * the main thread.
     */
    @Override
    public void onPositionSplit() {
        if (orderDetails == null) {
            return;
        }
        setOrderAction(PendingAction.SplitPosition);

        // Iterates a copy, because deleteItem removes items from the group being read.
        ArrayList<OrderItem> orderItemsCopy = new ArrayList<>(orderDetails.getOrderItemGroups().getSelectedGroup());
        for (int i = 0; i < orderItemsCopy.size(); i++) {
            OrderItem orderItem = orderItemsCopy.get(i);
            deleteItem(orderItem);
            talnorio.getInstance().getMenuRegistry().adjustInventory(orderItem);
        }

        if (orderDetails.getOrderItemGroups().getSelectedPosition() > 0) {
            orderDetails.getOrderItemGroups().removePositionGroup(
                    orderDetails.getOrderItemGroups().getSelectedGroupIndex());
            orderDetails.getOrderItemGroups().setSelectedGroupIndex(0);
        }
        setOrderAction(PendingAction.None);

        // Sorting, calculating and saving run on the io scheduler. The order is activated back on
        // the main thread; a failure is only logged. The boolean only passes through.
        Single.just(true)
                .subscribeOn(Schedulers.io())
                .map(paid -> recalculatePositions(paid))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(Boolean paid) {
                        onCalculated(paid);
                    }

                    public void onCalculated(Boolean paid) {
                        talnorio.getInstance().getOrderManager().setActiveOrder(orderDetails);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.debug("error in order save/calculation");
                    }
                });
    }

    /**
     * Runs on the io scheduler: re-sort, recalculate, then save. The order matters, because the
     * save goes out with the recalculated totals.
     */
    private Boolean recalculatePositions(Boolean paid) throws Exception {

        orderDetails.getOrderItemGroups().sortItems();

        orderDetails.calculateOrder();
        // save order
        OrderService.saveOrder(orderDetails);
        return paid;
    }

    @Override
    public void onOrderChanged() {
        setVoidPending(true);
    }

    /**
     * Position-group variant. When deleteSentItems is true every item in the selected group is deleted;
     * otherwise only items not yet sent to the kitchen. The group is removed only if nothing is
     * left in it, so sent items keep it alive.
     */
    @Override
    public void onPositionDeleted(boolean deleteSentItems) {
        if (orderDetails == null) {
            return;
        }
        // Items already sent to the kitchen survive unless deleteSentItems is true. Example: two
        // sent and one unsent item with false deletes one item, keeps the group and leaves two
        // items.
        ArrayList<OrderItem> orderItemsCopy = new ArrayList<>(orderDetails.getOrderItemGroups().getSelectedGroup());
        for (int i = 0; i < orderItemsCopy.size(); i++) {
            OrderItem orderItem = orderItemsCopy.get(i);
            if (deleteSentItems || !orderItem.isSentToKitchen()) {
                // delete item
                deleteItem(orderItem);
            }
        }
        if (orderDetails.getOrderItemGroups().getSelectedGroup().size() == 0) {
            orderDetails.getOrderItemGroups().removePositionGroup(
                    orderDetails.getOrderItemGroups().getSelectedGroupIndex());
            orderDetails.getOrderItemGroups().setSelectedGroupIndex(0);
        }
        applyOrderChange(orderDetails, OrderDetails.DirtyFlag.Yes);
    }

    /**
     * Selects the course first, so the course editor and its split and delete callbacks act on
     * that group.
     */
    public void showEditCourse(Integer course) {
        getItemsFragment().selectGroupIndex(course);

        NavDialogFragment dialog = NavDialogFragment.create(UiEnums.ThemeMode.Dark, EditCourseGroupFragment.class, null);
        dialog.show(getChildFragmentManager(),
                NavDialogFragment.class.getSimpleName());
    }

    /**
     * Course counterpart of onPositionSplit. Under SplitCourse, voidPending is kept across the
     * loop, but needsVoidConfirm does not skip the prompt for this action.
     */
    @Override
    public void onCourseSplit() {
        // delete all items in coursegroup, then recalculate
        if (orderDetails == null) {
            return;
        }
        // Each item is deleted and its inventory adjusted. The group is removed only when the
        // selected course is above 0, and recalculation and saving then run off the main thread as
        // for positions.
        setOrderAction(PendingAction.SplitCourse);
        ArrayList<OrderItem> orderItemsCopy = new ArrayList<>(orderDetails.getOrderItemGroups().getSelectedGroup());
        for (int i = 0; i < orderItemsCopy.size(); i++) {
            OrderItem orderItem = orderItemsCopy.get(i);
            deleteItem(orderItem);
            talnorio.getInstance().getMenuRegistry().adjustInventory(orderItem);
        }
        if (orderDetails.getOrderItemGroups().getSelectedCourse() > 0) {
            orderDetails.getOrderItemGroups().removeCourseGroup(
                    orderDetails.getOrderItemGroups().getSelectedGroupIndex());
            orderDetails.getOrderItemGroups().setSelectedGroupIndex(0);
        }

        setOrderAction(PendingAction.None);

        Single.just(true)
                .subscribeOn(Schedulers.io())
                .map(paid -> recalculateCourses(paid))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(Boolean paid) {
                        onCalculated(paid);
                    }

                    public void onCalculated(Boolean paid) {
                        talnorio.getInstance().getOrderManager().setActiveOrder(orderDetails);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.debug("error in order save/calculation");
                    }
                });
    }

    /**
     * Same steps as recalculatePositions: re-sort, recalculate, then save on the io scheduler.
     */
    private Boolean recalculateCourses(Boolean paid) throws Exception {

        orderDetails.getOrderItemGroups().sortItems();

        orderDetails.calculateOrder();
        // save order
        OrderService.saveOrder(orderDetails);
        return paid;
    }

    /**
     * Same as onPositionDeleted, but it removes a course group instead of a position group when it
     * ends up empty.
     */
    @Override
    public void onCourseDeleted(boolean deleteSentItems) {
        if (orderDetails == null) {
            return;
        }
        ArrayList<OrderItem> orderItemsCopy = new ArrayList<>(orderDetails.getOrderItemGroups().getSelectedGroup());
        for (int i = 0; i < orderItemsCopy.size(); i++) {
            OrderItem orderItem = orderItemsCopy.get(i);
            if (deleteSentItems || !orderItem.isSentToKitchen()) {
                // delete item
                deleteItem(orderItem);
            }
        }
        if (orderDetails.getOrderItemGroups().getSelectedGroup().size() == 0) {
            orderDetails.getOrderItemGroups().removeCourseGroup(
                    orderDetails.getOrderItemGroups().getSelectedGroupIndex());
            orderDetails.getOrderItemGroups().setSelectedGroupIndex(0);
        }
        applyOrderChange(orderDetails, OrderDetails.DirtyFlag.Yes);
    }

    /**
     * Items that need a void confirmation open the admin dialog and are deleted later:
     * onVoidConfirmed sets voidPending and calls this again with DeleteItem pending. Otherwise the
     * item moves to the deleted list, leaves its group and the order, its menu selection count
     * drops by its quantity, and the order is recalculated as dirty.
     */
    public void deleteItem(OrderItem orderItem) {
        if (orderItem != null) {
            Logger.debug("delete item: " + orderItem.getName() + "(" + orderItem.getId() + ")");
            if (needsVoidConfirm(orderItem)) {
                pendingAction = PendingAction.DeleteItem;
                showVoidDialog(orderItem);
            } else {
                // Unsent items trigger a save of the order before they are removed.
                if (!orderItem.isSentToKitchen()) {
                    OrderService.saveOrder(orderDetails);
                }
                // Batch and group actions keep voidPending across their loop; any other deletion
                // clears it, so the next voidable item prompts again. Example: with DeleteItem
                // pending after a confirmed void, the flag is cleared here.
                if (pendingAction == PendingAction.DeleteItemsInBatchEdit
                        || pendingAction == PendingAction.SplitItemsInBatchEdit
                        || pendingAction == PendingAction.DeletePosition
                        || pendingAction == PendingAction.SplitPosition
                        || pendingAction == PendingAction.DeleteCourse
                        || pendingAction == PendingAction.SplitCourse) {
                    // keep flag
                } else {
                    voidPending = false;
                }
                orderDetails.getDeletedItems().add(orderItem);
                if (orderItem.isLoyaltyItem()) {
                    Logger.debug("loyalty item was deleted");
                }

                orderDetails.getOrderItemGroups().removeOrderItem(orderItem);

                orderDetails.removeOrderItem(orderItem);

                // A negative quantity lowers the registry's selected amount. Example: quantity 2
                // subtracts 2.
                talnorio.getInstance().getMenuRegistry().addSelectedAmount(orderItem,
                        orderItem.getQuantity().negate());

                // Deleting the last item also removes every order discount. Each discount's
                // selected amount goes to zero and an unflag event is posted, then the discounts
                // move to the deleted list.
                if (orderDetails.getOrderItems().size() == 0 && orderDetails.getOrderDiscounts().size() > 0) {
                    // deselect discounts
                    for (OrderItem item : orderDetails.getOrderDiscounts()) {
                        final Discount discount = (Discount)
                                talnorio.getInstance().getMenuRegistry().getDiscountsById().get(item.getDiscountId());
                        if (discount != null) {
                            discount.setSelectedAmount(BigDecimal.ZERO);
                            EventBus.getDefault().post(new ItemFlagHolder(discount, false));
                        }
                    }
                    orderDetails.getDeletedOrderDiscounts().addAll(orderDetails.getOrderDiscounts());
                    orderDetails.getOrderDiscounts().clear();
                }
                applyOrderChange(orderDetails, OrderDetails.DirtyFlag.Yes);
            }
        }
    }

    /**
     * Prompts only for void-on-delete items when no void has been confirmed yet. Merging a batch
     * and splitting a position skip the prompt outright.
     */
    private boolean needsVoidConfirm(OrderItem orderItem) {
        // If item is being voided and void has not been confirmed
        return orderItem.useVoidOnDelete()
                && !voidPending
                && pendingAction != PendingAction.SplitItemsInBatchEdit
                && pendingAction != PendingAction.SplitPosition;
    }

    public void setVoidPending(boolean voidPending) {
        this.voidPending = voidPending;
    }

    private void initCfd() {
        // register an empty listener on the customer facing display
        CFDFactory.INSTANCE.CFD().registerHandler(new PaymentListener.PaymentHandler() {});
    }

    /**
     * Item list child fragment, looked up by its layout id in the child fragment manager.
     */
    private OrderItemsFragment getItemsFragment() {
        return (OrderItemsFragment) getChildFragmentManager().findFragmentById(R.id.order_items_fragment);
    }

    @Override
    public void onOrderUpdated(OrderDetails details) {
        Logger.debug("order on register changed");
        resetIndexesForOrder(details);
        updateView();
        notifyOrderChanged(details);
    }

    /**
     * Keeps the defaults when the same order id comes back. Example: order 42 replaced by order 42
     * keeps them; order 42 replaced by order 43, or either side null, resets course to 1 and
     * position to 0.
     */
    private void resetIndexesForOrder(OrderDetails details) {
        if (orderDetails == null
                || details == null
                || !orderDetails.getId().equals(details.getId())) {
            courseIndex = 1;
            positionIndex = 0;
        }
    }

    private void notifyOrderChanged(OrderDetails orderDetails) {
        payBarHelper.onOrderChanged(getContext(), orderDetails);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateNewOnlineOrders(NewOnlineOrdersEvent event) {
        refreshOnlineOrdersBadge();
    }

    /**
     * The pay bar controller updates the badge when it can. A StateException from it falls back to
     * the badge view in the header, which shows the poller's count when online ordering is on and
     * the count is above 0, and hides otherwise.
     */
    private void refreshOnlineOrdersBadge() {
        // Refresh using pay button slot
        try {
            payBarHelper.refreshOnlineOrdersCount(getContext());
            return;
        } catch (StateException ignore) {
            // Not pay button, will rollback to hard-coded method
        }
        // Rollback to hard-coded method
        if (onlineOrdersCount != null) {
            if (talnorio.getInstance().getOnlineOrderPoller().isOnlineOrderingFeatureEnabled()) {
                final int orders = talnorio.getInstance().getOnlineOrderPoller().getOnlineOrderCount();
                if (orders > 0) {
                    onlineOrdersCount.setText(String.format("%d", orders));
                    onlineOrdersCount.setVisibility(View.VISIBLE);
                } else {
                    onlineOrdersCount.setVisibility(View.GONE);
                }
            } else {
                onlineOrdersCount.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Printing runs on a pooled thread, so printer checks and order saves stay off the caller's
     * thread.
     */
    private void printOrder(final Context context) {
        ThreadUtil.runOnNewThreadPool(() -> doPrint(context));
    }

    /**
     * Nothing happens unless a receipt printer checks out. Retail prints the receipt with payments
     * straight away. Otherwise a single-position order with no payments prints directly, and
     * anything else opens a menu to pick what to print. Each direct print marks items printed,
     * saves and clears the dirty flag first.
     */
    private void doPrint(Context context) {
        Logger.debug("Print Order");
        if (talnorio.getInstance().getPrinterManager().checkReceiptPrinter()) {
            if (talnorio.getInstance().getAppComponent().getMerchantData().merchantDetails().isRetail()) {
                orderDetails.markOrderItemsPrinted();
                OrderService.saveOrder(orderDetails);
                // update flag
                orderDetails.setDirtyFlag(false);
                ReceiptPrinter.createForDefaultPrinter(context).printReceiptWithPayments(
                        context, orderDetails, orderDetails.getPaymentDetails(), new PrintOptions());

            } else {
                talnorio.getInstance().getOrderSplitCalculator().init(orderDetails, false, null);
                // Example: a positionIds list of size 1 with no payments prints directly. Two
                // positions, or any payment, opens the print selection menu.
                if (talnorio.getInstance().getOrderSplitCalculator().getPositionIds().size() <= 1 && orderDetails.getPaymentDetails().size() <= 0) {
                    orderDetails.markOrderItemsPrinted();
                    OrderService.saveOrder(orderDetails);
                    // update flag
                    orderDetails.setDirtyFlag(false);
                    ReceiptPrinter.createForDefaultPrinter(context).printReceiptWithPayments(
                            context, orderDetails, (ArrayList) null,
                            new PrintOptions());

                } else {
                    ThreadUtil.runInBackground(this::showPrintMenu);
                }
            }
        }
    }

    /**
     * The popup lists the split calculator's position ids, so doPrint must have initialised the
     * calculator for this order before this runs.
     */
    private void showPrintMenu() {
        final PrintSelectionPopup popup = new PrintSelectionPopup(getContext(),
                orderDetails, talnorio.getInstance().getOrderSplitCalculator().getPositionIds());
        popup.showAsDropDown(printButton);
    }

    /**
     * With coursing on and an empty order, only Delete Order is offered. Otherwise the order
     * manager's action list and labels are shown, their indexes lining up with each other.
     */
    private void showBatchMenu(View anchor) {
        Logger.debug("showBatchEditActions");
        final LayoutInflater inflater = LayoutInflater.from(getActivity());
        final View dialogLayout = inflater.inflate(R.layout.popup_listview_with_title, null);
        final ListView listView = dialogLayout.findViewById(R.id.popup_listview_with_title_listview);
        final TextView titleText = dialogLayout.findViewById(R.id.popup_listview_with_title_title);
        titleText.setText(getString(R.string.BatchEdit));
        final ArrayList<OrderManager.OrderAction> options;
        final ArrayList<String> optionNames;

        if (talnorio.getInstance().getAppComponent().getMerchantData().isEnableCoursing()
                && orderDetails != null && orderDetails.getOrderItems().size() == 0) {
            options = new ArrayList<>();
            options.add(OrderManager.OrderAction.DeleteOrder);

            optionNames = new ArrayList<>();
            optionNames.add(talnorio.getInstance().getString(R.string.DeleteOrder));
        } else {
            options = talnorio.getInstance().getOrderManager().getActions();
            optionNames = talnorio.getInstance().getOrderManager().getActionLabels();
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_light_dropdown_item, optionNames);
        listView.setAdapter(adapter);
        // Example: an anchor 120 px wide gives a popup 300 px wide.
        final PopupWindow popupWindow = new PopupWindow(dialogLayout, (int) (anchor.getWidth() * 2.5), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new PaintDrawable());
        popupWindow.setOutsideTouchable(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            int [] loc = new int[2];
            anchor.getLocationInWindow(loc);
            // On API 24 and up, the popup is placed above the anchor by a fixed raw-pixel step per
            // row. Example: four options give (4 + 1) * 55 = 275 px above the anchor's top. Older
            // versions drop it below the anchor instead.
            popupWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.NO_GRAVITY,
                    loc[0], loc[1] - (optionNames.size() + 1) * 55);
        } else {
            popupWindow.showAsDropDown(anchor);
        }
        listView.setOnItemClickListener((parent, view, position, id) -> {
            runBatchAction(options.get(position));
            popupWindow.dismiss();
        });
    }

    /**
     * Most actions switch the order to BatchEdit mode before opening their dialog. Send/Resend and
     * Repeat/Send also need canSaveOrder to pass. Service charges and Delete Order leave the mode
     * unchanged.
     */
    private void runBatchAction(OrderManager.OrderAction action) {
        Logger.debug("onClick batch edit with " + action.name());
        switch (action) {
            case SplitMerge:
                if (orderDetails != null) {
                    orderDetails.setOrderMode(OrderDetails.OrderMode.BatchEdit);
                }
                showBatchEditDialog(SplitAndMergeFragment.class);
                break;
            case SendResend:
                if (orderDetails != null) {
                    orderDetails.setOrderMode(OrderDetails.OrderMode.BatchEdit);
                }
                if (talnorio.getInstance().getOrderManager().canSaveOrder(
                        requireContext(), orderDetails, false, null)) {
                    showBatchEditDialog(BatchSendFragment.class);
                }
                break;
            case DeleteItems:
                if (orderDetails != null) {
                    orderDetails.setOrderMode(OrderDetails.OrderMode.BatchEdit);
                }
                showBatchEditDialog(DeleteItemsDialogFragment.class);
                break;
            case SetPosition:
                if (orderDetails != null) {
                    orderDetails.setOrderMode(OrderDetails.OrderMode.BatchEdit);
                }
                showBatchEditDialog(SetPositionFragment.class);
                break;
            case SetCourse:
                if (orderDetails != null) {
                    orderDetails.setOrderMode(OrderDetails.OrderMode.BatchEdit);
                }
                showBatchEditDialog(SetCourseFragment.class);
                break;
            case RepeatSend:
                if (orderDetails != null) {
                    orderDetails.setOrderMode(OrderDetails.OrderMode.BatchEdit);
                }
                if (talnorio.getInstance().getOrderManager().canSaveOrder(
                        requireContext(), orderDetails, false, null)) {
                    showBatchEditDialog(RepeatAndSendFragment.class);
                }
                break;
            case RepeatItems:
                if (orderDetails != null) {
                    orderDetails.setOrderMode(OrderDetails.OrderMode.BatchEdit);
                }
                showBatchEditDialog(RepeatItemsFragment.class);
                break;
            case ServiceCharges:
                showServiceCharges();
                break;
            case DeleteOrder:
                confirmDeleteOrder();
                break;
            default:
                break;
        }
    }

    /**
     * Clears the group selection before the dialog opens, so the batch dialog starts with nothing
     * selected in the list.
     */
    private void showBatchEditDialog(Class fragmentClass) {
        Logger.debug("showBatchEditDialog");
        getItemsFragment().clearGroupSelection();
        NavDialogFragment.create(UiEnums.ThemeMode.DarkAccent, fragmentClass, null)
                .show(getChildFragmentManager(), NavDialogFragment.class.getSimpleName());
    }

    private void showServiceCharges() {
        Logger.debug("showServiceChargeDialog");
        NavDialogFragment.create(UiEnums.ThemeMode.LightAccent, ServiceChargeSelectFragment.class, null)
                .show(getChildFragmentManager(), NavDialogFragment.class.getSimpleName());
    }

    @Override
    public void setOrderAction(PendingAction action) {
        pendingAction = action;
    }

    /**
     * voidMode true deletes every selected item, each voidable one still going through
     * deleteItem's prompt rules. false deletes only the selected items that do not void on delete.
     * voidPending is cleared afterwards in both cases.
     */
    @Override
    public void setVoidMode (boolean voidMode) {
        if (orderDetails == null) {
            return;
        }
        final ArrayList<OrderItem> orderItems;
        if (voidMode) {
            orderItems = orderDetails.getSelectedOrderItems();
        } else {
            orderItems = new ArrayList<>(
                    CollectionUtils.select(
                            orderDetails.getSelectedOrderItems(), OrderFragment::isNotVoidOnDelete));
        }
        if (orderItems.size() > 0) {
            // Iterates a copy, so changes to the selected list made while deleting do not disturb
            // the loop.
            for (OrderItem item : new ArrayList<>(orderItems)) {
                deleteItem(item);
            }
        }
        setVoidPending(false);
    }

    private static boolean isNotVoidOnDelete(OrderItem item) {
        return !item.useVoidOnDelete();
    }

    /**
     * orderItem is null when the whole order is being deleted. The confirmation lambda keeps it
     * for onVoidConfirmed.
     */
    public void showVoidDialog(OrderItem orderItem) {
        AdminPinVoidDialog dialog = new AdminPinVoidDialog();
        dialog.showVoidDialog(orderItem, orderDetails, v -> onVoidConfirmed(orderItem, v));
        dialog.show(
                getActivity().getSupportFragmentManager(),
                AdminPinVoidDialog.class.getSimpleName());
    }

    /**
     * Marks the void as confirmed, then acts on pendingAction. DeleteOrder reports all items
     * changed and deletes the order. DeleteItem reports the one item and deletes it, now without a
     * prompt. DeleteItemsInBatchEdit only reports the selected items. pendingAction returns to
     * None afterwards.
     */
    private void onVoidConfirmed(OrderItem orderItem, View v) {
        voidPending = true;
        switch (pendingAction) {
            case DeleteOrder:
                // void entire order
                OrderManager.handleOrderItemsChanged(
                        orderDetails, (ArrayList<OrderItem>)null);
                voidAndDeleteOrder();
                break;
            case DeleteItem:
                // just one item
                Logger.debug("void order item: " + orderItem.getName() + "("
                        + orderItem.getId() + ")");
                OrderManager.handleOrderItemsChanged(
                        orderDetails, new ArrayList<>(Arrays.asList(orderItem)));
                deleteItem(orderItem);
                break;
            case DeleteItemsInBatchEdit:
                // multiple selected items
                OrderManager.handleOrderItemsChanged(
                        orderDetails, orderDetails.getSelectedOrderItems());
                break;
            default:
                // no pending action
                break;
        }
        pendingAction = PendingAction.None;
    }

    /**
     * SplitItemsInBatchEdit is pending while the merged items are deleted, so no void prompt
     * appears. The selection is then emptied and the action reset.
     */
    @Override
    public void onOrderMerged() {
        if (orderDetails == null) {
            return;
        }
        // delete orderItem
        if (orderDetails.getSelectedOrderItems().size() > 0) {
            setOrderAction(PendingAction.SplitItemsInBatchEdit);
            for (OrderItem item : new ArrayList<>(orderDetails.getSelectedOrderItems())) {
                deleteItem(item);
            }
            orderDetails.getSelectedOrderItems().clear();
            setOrderAction(PendingAction.None);
        }
    }

    /**
     * With no order, the mode counts as Entry, so the No Sale path still works on an empty
     * register.
     */
    private void onPayClicked() {
        OrderDetails.OrderMode orderMode = orderDetails != null
                ? orderDetails.getOrderMode()
                : OrderDetails.OrderMode.Entry;
        Logger.debug("onClick pay button [mode:" + orderMode.name() + "]");
        switch (orderMode) {
            case Return:
                startReturn();
                break;
            case Exchange:
                startExchange();
                break;
            default:
                if (noSale) {
                    startNoSale();
                } else {
                    startPayment();
                }
                break;
        }
    }

    /**
     * Empty returns and returns whose amount is zero or negative are refused with a message.
     * Otherwise loading starts and the return is saved with the shared callback.
     */
    private void startReturn() {
        // start return
        if (orderDetails.getOrderItems().size() == 0) {
            showMessageWithTitle(getString(R.string.ReturnError), getString(R.string.EmptyOrder));
        } else if (BigDecimalKt.isNotPositive(orderDetails.getOrderAmount())) {
            showMessageWithTitle(getString(R.string.ReturnError), getString(R.string.ReturnForZero));
        } else {
            // start save
            setLoading(true);
            Logger.debug("return order: " + orderDetails.getId());
            OrderService.saveOrderWithCallback(orderDetails, getReturnCallback());
        }
    }

    /**
     * On a successful response the gratuity is zeroed, every item selected and the closed-order
     * screen opened. An error in the body, an unsuccessful response or a failed call shows a save
     * error. Loading is switched off in each case.
     */
    private Callback<BaseResponse> getReturnCallback() {
        if (orderCallback == null) {
            orderCallback = new Callback<BaseResponse>() {
                @Override
                public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                    setLoading(false);
                    if (response.isSuccessful()) {
                        if (response.body().isResponseOK()) {

                            // zero gratuity
                            orderDetails.setOriginalTotalGratuity(BigDecimal.ZERO);
                            orderDetails.setTotalGratuity(BigDecimal.ZERO);

                            for (OrderItem item : orderDetails.getOrderItems()) {
                                item.setSelected(true);
                            }

                            // openClosedOrder sets the active order before starting
                            // ClosedOrderActivity, so that screen starts with this order active.
                            ThreadUtil.runInBackground(() -> openClosedOrder());
                        } else {
                            showMessageWithTitle(getString(R.string.SaveOrderError), response.body().errorMessage());
                        }
                    } else {
                        showMessageWithTitle(getString(R.string.SaveOrderError), response.message());
                    }
                }

                private void openClosedOrder() {
                    talnorio.getInstance().getOrderManager().setActiveOrder(orderDetails);
                    Intent intent = new Intent(getActivity(), ClosedOrderActivity.class);
                    startActivity(intent);
                }

                @Override
                public void onFailure(Call<BaseResponse> call, Throwable t) {
                    setLoading(false);
                    showMessageWithTitle(getString(R.string.SaveOrderError), t.getLocalizedMessage());
                }
            };
        }
        return orderCallback;
    }

    /**
     * Request code 202 sends the exchange screen's result to onActivityResult, which may continue
     * to payment.
     */
    private void startExchange() {
        Logger.debug("exchange order: " + orderDetails.getId());
        startActivityForResult(new Intent(getActivity(), ExchangeItemsActivity.class), 202);
    }

    /**
     * The kitchen send runs on a pooled thread; sendToKitchen takes it from there.
     */
    private void onSendClicked(View v) {
        Logger.debug("onClick send to kitchen");
        ThreadUtil.runOnNewThreadPool(() -> sendToKitchen());
    }

    /**
     * canSaveOrder runs while the send mode is SendToKitchen. Course sorting with coursing sends
     * all, and without coursing asks for a course when there is more than one. Category sending
     * asks for a category when the unsent items span more than one. Every other case sends
     * everything.
     */
    private void sendToKitchen() {
        talnorio tdroid = talnorio.getInstance();
        final OrderManager orderManager = tdroid.getOrderManager();
        final MerchantData merchantData = tdroid.getAppComponent().getMerchantData();

        orderManager.setKitchenSendMode(OrderManager.KitchenSendMode.SendToKitchen);
        final Context context = requireContext();
        if (orderManager.canSaveOrder(
                context, orderDetails, false, null)) {
            orderManager.setKitchenSendMode(OrderManager.KitchenSendMode.None);

            if (merchantData.getSortOrderItemsBy() == OrderDetails.SortOrderItemsBy.Course) {
                if (merchantData.isEnableCoursing()) {
                    orderManager.sendItemsToKitchen(context, orderDetails, null, null, true, true);
                } else {
                    if (orderDetails.getOrderItemGroups().getItemsCourseGroups().size() > 1) {
                        ThreadUtil.runInBackground(this::showCourseSendMenu);
                    } else {
                        orderManager.sendItemsToKitchen(context, orderDetails, null, null, true, false);
                    }
                }
            } else if (merchantData.isSendOrderTicketsByCategory()) {
                // Collects the distinct known categories of unsent items. Example: unsent items in
                // categories 5, 5 and 9 give two entries, so a sorted menu is shown; items only in
                // category 5 give one entry and are sent directly.
                LongSparseArray<MenuCategory> orderCategories = new LongSparseArray<>();
                for (OrderItem item : orderDetails.getOrderItems()) {
                    if (!item.isSentToKitchen()) {
                        final MenuCategory category =
                                tdroid.getMenuRegistry().findCategoryById(item.getCategoryId());
                        if (category != null && !orderCategories.containsKey(item.getCategoryId())) {
                            orderCategories.put(item.getCategoryId(), category);
                        }
                    }
                }
                if (orderCategories.size() > 1) {
                    ArrayList<MenuCategory> categoryList = new ArrayList<>();
                    for (int i = 0; i < orderCategories.size(); i++) {
                        categoryList.add(orderCategories.valueAt(i));
                    }
                    // Categories are ordered by category type before they are offered.
                    Collections.sort(categoryList, (first, second) ->
                            compareCategories(first, second)
                    );
                    ThreadUtil.runInBackground(() -> showCategorySendMenu(categoryList));
                } else {
                    orderManager.sendItemsToKitchen(context, orderDetails, null, null, true, false);
                }
            } else {
                orderManager.sendItemsToKitchen(context, orderDetails, null, null, true, false);
            }

        }
    }

    /**
     * The popup is as wide as the fragment's view and anchored under the Send button.
     */
    private void showCourseSendMenu() {
        OrderSendSelectionPopup popup = new OrderSendSelectionPopup(getContext(),
                getView().getWidth(),
                OrderSendSelectionPopup.SelectionMode.Course,
                orderDetails, null);

        popup.showAsDropDown(sendButton);
    }

    private static int compareCategories(MenuCategory l, MenuCategory r) {
        return l.getCategoryType().compareTo(r.getCategoryType());
    }

    private void showCategorySendMenu(ArrayList<MenuCategory> categoryList) {
        OrderSendSelectionPopup popup = new OrderSendSelectionPopup(getContext(),
                getView().getWidth(),
                OrderSendSelectionPopup.SelectionMode.Category,
                orderDetails, categoryList);
        popup.showAsDropDown(sendButton);
    }

    /**
     * Checks the No Sale permission again. The cash drawer opens only when a receipt printer is
     * set. With cash drawer management on, a zero-amount NoSale transaction is recorded with no
     * completion callback.
     */
    private void startNoSale() {
        Logger.debug("No Sale Clicked");
        Analytics.tracker.logClick(3, "register", "main", "no_sale");
        Employee user = talnorio.getInstance().getAppComponent().getCurrentEmployee();
        if (user != null && user.getPermission(EmployeePermissions.Permission.NoSale)) {
            PrinterManager printerManager = talnorio.getInstance().getPrinterManager();
            if (printerManager.getReceiptPrinter() != null) {
                // open cash drawer
                printerManager.openCashDrawer();
                // track in cash drawer if management enabled
                if (talnorio.getInstance().getAppComponent().getMerchantData().isCashDrawerManagementEnabled()) {
                    CashDrawerTransactionInfo txn = new CashDrawerTransactionInfo();
                    txn.setAmount(BigDecimal.ZERO);
                    txn.setTransactionType(CashDrawerTransactionInfo.Type.NoSale);
                    CashDrawerApi.addTransaction(txn, null);
                }
            }
        }
    }

    /**
     * The order is saved first, and the payment screen opens only through paymentCallback.
     */
    private void startPayment() {
        Logger.debug("Pay Clicked");
        if (orderDetails == null) {
            return;
        }
        Logger.debug("pay order: transCode="
                + orderDetails.getTransactionCode() + ", id=" + orderDetails.getId());
        talnorio.getInstance().getOrderManager().saveOrder(requireContext(), orderDetails, false,
                this.paymentCallback);
    }

    /**
     * Passed by startPayment so that the save opens PaymentActivity with request code 101.
     */
    private final OrderManager.SaveCallback paymentCallback = () -> openPaymentActivity();

    private void openPaymentActivity() {
        Logger.debug("Open PaymentActivity");
        startActivityForResult(new Intent(getActivity(), PaymentActivity.class), 101);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK; any other result, such as a cancel, is ignored.
        if (resultCode != -1) {
            Logger.debug("Result is not OK!");
            return;
        }
        switch (requestCode) {
            case 101:
                Logger.debug("Payment Intent Result");
                Logger.debug("updating orderDetails");
                Employee user =
                        talnorio.getInstance().getAppComponent().getCurrentEmployee();
                // A fully paid or pre-authorized order with a signed-in non-guest employee is
                // cleared on the next resume. Server validation is skipped once on that resume
                // either way.
                if (user != null && !user.isGuest() && orderDetails != null
                        && (orderDetails.isOrderFullyPaid() || orderDetails.isPreAuthorized())) {
                    refreshOnResume = true;
                }
                validateOnResume = false;
                break;
            case 202:
                // continue to payment with the selected store credit
                Logger.debug("Exchange Intent Result");
                // The exchange screen returns its store credit choice under the "x" extra. Only a
                // StoreCreditSelection continues, into PaymentActivity with code 101, so its
                // result comes back through the payment branch above.
                Serializable storeCreditObj = null;
                if (data.hasExtra("x")) {
                    storeCreditObj = data.getSerializableExtra("x");
                }
                if (storeCreditObj instanceof StoreCreditSelection) {
                    Intent intent = new Intent(getActivity(), PaymentActivity.class);
                    intent.putExtra("x", storeCreditObj);
                    startActivityForResult(intent, 101);
                }
                break;
            default:
                break;
        }
    }
}
