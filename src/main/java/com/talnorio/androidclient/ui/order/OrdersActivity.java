/*
 * Shows a three-tab order screen (open, closed and online orders) on a pager that can't be swiped,
 * and sends a chosen order to the register, the closed-order screen or an online-order dialog. A
 * tab click sets the current tab here and on the shared order manager, then updates the action
 * buttons, the tab colors and the visible list. The tab enum's ordinal is used as both the pager
 * page and the adapter's fragment index, so the enum order must match the page order. Popups set
 * list filters or send a store-wide delay for online orders. Event-bus handlers open selected
 * orders and drive the online-order poll timer, which runs between onStart and onStop.
 */
package com.talnorio.androidclient.ui.order;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.employee.Employee;
import com.talnorio.androidclient.model.employee.EmployeePermissions;
import com.talnorio.androidclient.model.merchant.AppSetting;
import com.talnorio.androidclient.model.order.OnlineOrderPollTimer;
import com.talnorio.androidclient.model.order.OrderDetails;
import com.talnorio.androidclient.model.setting.OnlineOrderSettings;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.common.BaseActivity;
import com.talnorio.androidclient.ui.common.NonSwipeViewPager;
import com.talnorio.androidclient.ui.common.TitleLayout;
import com.talnorio.androidclient.ui.order.onlineorder.OnlineOrderFragment;
import com.talnorio.androidclient.ui.register.RegisterActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

import unnamed.ThemeResources;
import unnamed.DialogButton;
import unnamed.NavDialogFragment;
import unnamed.OrdersPagerAdapter;
import unnamed.Logger;
import unnamed.ThreadUtil;
import unnamed.ViewUtil;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import unnamed.AppData;
import unnamed.UiEnums;
import unnamed.DialogParams;
import unnamed.NewOnlineOrdersAlertEvent;
import unnamed.NewOnlineOrdersEvent;
import unnamed.OrderDetailsHolder;
import unnamed.OrderDetailsWrapper;
import unnamed.OrderDetailsFlagHolder;
import unnamed.OnlineOrderPollStartEvent;
import unnamed.OrderManager;
import unnamed.BaseResponse;
import unnamed.OrderApi;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Keeps no order data of its own: the active order, filters, search text, employee and merchant
 * settings are all read from and written to the app-wide talnorio singleton, so other screens see
 * the same values.
 */
public class OrdersActivity extends BaseActivity {
    private TextView openTabText;
    private TextView closedTabText;
    private TextView onlineTabText;
    private View openIndicatorView;
    private View closedIndicatorView;
    private View onlineIndicatorView;
    private ImageView filterButton;
    private ImageView returnWithoutReceiptButton;
    private ImageView searchButton;
    private ImageView addDelayButton;
    private SearchView searchView;

    private RelativeLayout titleTabsLayout;
    private RelativeLayout searchLayout;

    private NonSwipeViewPager orderPager;

    private OrdersPagerAdapter orderPagerAdapter;

    /**
     * The tab now shown; it stays null until onCreate calls setOrdersViewType, and its ordinal
     * selects both the pager page and the list fragment.
     */
    private OrderManager.OrderTab ordersViewType;

    /**
     * Each addDelay call replaces this with a fresh callback tied to that request's minutes.
     */
    private Callback<BaseResponse> delayRequestCallback;

    private TextView onlineOrdersCount;
    /**
     * Created lazily by getOnlineOrderPollTimer so that onStart, onStop and the poll-start event
     * all act on the same instance.
     */
    private OnlineOrderPollTimer onlineOrderPollTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.orders_activity);

        titleTabsLayout = (RelativeLayout) findViewById(R.id.orders_title_tabs_layout);
        searchLayout = (RelativeLayout) findViewById(R.id.orders_search_layout);

        TitleLayout titleLayout = (TitleLayout) findViewById(R.id.orders_title_layout);
        TextView titleTextView = titleLayout.getTitleTextView();
        titleTextView.setText(getString(R.string.Orders));
        titleLayout.setColorScheme(UiEnums.ThemeMode.Dark);

        titleLayout.setDelegate(this::onBackPressed);

        addDelayButton = (ImageView) findViewById(R.id.add_delay_button);
        addDelayButton.setOnClickListener(v -> {
            showDelayPopup(v);
        });

        filterButton = (ImageView) findViewById(R.id.orders_filter_button);
        filterButton.setOnClickListener(v -> {
            showFilterPopup(v);
        });

        searchButton = (ImageView) findViewById(R.id.orders_search_button);
        searchButton.setOnClickListener(this::onSearchClick);

        returnWithoutReceiptButton = (ImageView) findViewById(R.id.orders_return_without_receipt_button);
        returnWithoutReceiptButton.setOnClickListener(this::onReturnWithoutReceiptClick);

        TextView searchCancelView = (TextView) findViewById(R.id.orders_search_cancel);
        searchCancelView.setOnClickListener(this::onSearchCancelClick);

        searchView = (SearchView) findViewById(R.id.orders_search_view);

        openTabText = (TextView) findViewById(R.id.orders_pager_open_text);
        closedTabText = (TextView) findViewById(R.id.orders_pager_close_text);
        onlineTabText = (TextView) findViewById(R.id.orders_pager_online_text);
        openIndicatorView = findViewById(R.id.orders_pager_open_indicate_view);
        closedIndicatorView = findViewById(R.id.orders_pager_close_indicate_view);
        onlineIndicatorView = findViewById(R.id.orders_pager_online_indicate_view);

        onlineOrdersCount = (TextView) findViewById(R.id.orders_online_orders_count);

        orderPager = (NonSwipeViewPager) findViewById(R.id.orders_pager_view);

        // These run only after every view above is found, since they use the tab texts,
        // indicators, search view and pager.
        initSearchView();
        initViewPager();
        // Must come before updateActionButtons, which switches on ordersViewType and would throw
        // on a null enum. updateTabColors is not called here, so the first tab colors are whatever
        // the layout defines.
        setOrdersViewType(OrderManager.OrderTab.Open);

        // Besides button visibility, this also resets the filters and clears the manager's search
        // text, so each visit starts unfiltered.
        updateActionButtons();
    }

    private void onSearchClick(View sender) { toggleSearch(true); }

    private void onReturnWithoutReceiptClick(View sender) {
        startRefund();
    }

    private void onSearchCancelClick(View sender) {
        toggleSearch(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // 1001 is the request code that showClosedOrder uses, so only a return from the
        // closed-order screen reloads the list.
        super.onActivityResult(requestCode, resultCode, intent);

        // refresh the orders after returning from the closed order screen
        if (requestCode == 1001)
            refreshOrders();
    }

    public OnlineOrderPollTimer getOnlineOrderPollTimer() {
        // Lazy creation: the timer exists only after the first call, and later calls return the
        // same object, so a stop always reaches the timer that was started.
        if (onlineOrderPollTimer == null) {
            onlineOrderPollTimer = new OnlineOrderPollTimer();
        }

        return onlineOrderPollTimer;
    }

    @Override
    public void onStart() {
        super.onStart();
        getOnlineOrderPollTimer().start();
    }

    @Override
    public void onStop() {
        super.onStop();
        getOnlineOrderPollTimer().stop();
    }

    public void setOrdersViewType(OrderManager.OrderTab ordersViewType) {
        // Keeps the local field and the order manager's current tab in step; both the pager index
        // and the manager's view of the screen depend on it.
        this.ordersViewType = ordersViewType;
        talnorio.getInstance().getOrderManager().setCurrentTab(ordersViewType);
    }

    private void initSearchView() {
        // The hint starts as the open-orders text to match the first tab; updateTabColors swaps it
        // when the tab changes.
        this.searchView.setQueryHint(getString(R.string.OpenOrdersSearchHint));
        this.searchView.setIconifiedByDefault(false);
        EditText searchEditText = (EditText) searchView.findViewById(R.id.search_src_text);
        searchEditText.setTextColor(ThemeResources.getWhite());
        searchEditText.setHintTextColor(getResources().getColor(R.color.talnorioDarkPlaceholder));
        ImageView searchImageView = (ImageView) searchView.findViewById(R.id.search_mag_icon);
        searchImageView.setImageResource(R.drawable.shape);
        searchEditText.setOnEditorActionListener(this::onSearchEditorAction);

    }

    /**
     * Handles only the keyboard search action. It hides the keyboard, then searches with the
     * trimmed text, so input of only spaces becomes an empty query and reloads the list. It
     * returns false in every case, so the editor's default action handling still runs.
     */
    private boolean onSearchEditorAction(TextView textView, int actionId, KeyEvent event) {
        if(actionId == EditorInfo.IME_ACTION_SEARCH) {
            InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
            }
            this.searchOrders(textView.getText().toString().trim());
        }
        return false;
    }

    private void initViewPager() {
        //If online orders disabled, hide the Online tab/button.
        if(!talnorio.getInstance().getOnlineOrderPoller().isOnlineOrderingFeatureEnabled()) {
            onlineTabText.setVisibility(View.GONE);
            onlineIndicatorView.setVisibility(View.GONE);
        }

        // The indexes 0, 1 and 2 are both pager positions and ordinals into OrderManager.OrderTab,
        // so they must match the enum's declaration order.
        openTabText.setOnClickListener(new PagerTabClickListener(0));
        closedTabText.setOnClickListener(new PagerTabClickListener(1));
        onlineTabText.setOnClickListener(new PagerTabClickListener(2));

        orderPagerAdapter = new OrdersPagerAdapter(getSupportFragmentManager());

        orderPager.setSwipeEnabled(false);
        orderPager.setAdapter(orderPagerAdapter);
        // Page 0 matches the Open tab that onCreate sets right after this.
        orderPager.setCurrentItem(0, false);
    }

    /**
     * Restarts the refresh of the fragment for the current tab. It logs and returns when the tab
     * is unset or the adapter has no fragment at that index, so it is harmless when called early.
     */
    private void refreshOrders() {
        if (ordersViewType == null) {
            Logger.debug("Try to refresh orders when ordersViewType == null");
            return;
        }
        OrdersListFragment fragment = orderPagerAdapter.getFragment(ordersViewType.ordinal());
        if (fragment == null) {
            Logger.debug("Fragment is null with type: " + ordersViewType.name());
            return;
        }
        fragment.startRefreshing();
    }

    /**
     * Store admins get the All employee filter and everyone else gets Mine; the status filter goes
     * back to AllOpen. With no current employee it logs and leaves every filter unchanged.
     */
    private void resetOrderFilter() {
        talnorio app = talnorio.getInstance();
        Employee currentEmployee = app.getAppComponent().getCurrentEmployee();
        OrderManager orderManager = app.getOrderManager();

        if (currentEmployee == null) {
            Logger.debug("User is null");
            return;
        }

        if (currentEmployee.getPermission(EmployeePermissions.Permission.StoreAdminAccess))
            orderManager.setOrderFilter(OrderManager.EmployeeFilter.All);
        else
            orderManager.setOrderFilter(OrderManager.EmployeeFilter.Mine);
        orderManager.setStatusFilter(OrderManager.OrderStatusFilter.AllOpen);
    }

    /**
     * Sets the toolbar buttons for the current tab from the employee's permissions, and returns
     * without changes when no employee is signed in. On Open and Online the refund button is
     * INVISIBLE so it keeps its space, while on Closed it is GONE when the employee lacks the
     * refund permission.
     */
    private void updateActionButtons() {
        AppData appData = talnorio.getInstance().getAppComponent();
        Employee currentEmployee = appData.getCurrentEmployee();
        if (currentEmployee == null) {
            return;
        }
        boolean viewOtherEmployeeOrders = currentEmployee.getPermission(EmployeePermissions.Permission.ViewOtherEmployeeOrders);
        switch(ordersViewType) {
            case Open:
                this.searchButton.setVisibility(View.VISIBLE);
                this.returnWithoutReceiptButton.setVisibility(View.INVISIBLE);
                this.filterButton.setVisibility(viewOtherEmployeeOrders ? View.VISIBLE : View.GONE);
                this.addDelayButton.setVisibility(View.GONE);
                break;
            case Closed:
                this.searchButton.setVisibility(View.VISIBLE);
                boolean canRefund = currentEmployee.getPermission(EmployeePermissions.Permission.ReturnWithoutReceipt);
                this.returnWithoutReceiptButton.setVisibility(canRefund ? View.VISIBLE : View.GONE);
                this.filterButton.setVisibility(viewOtherEmployeeOrders ? View.VISIBLE : View.GONE);
                this.addDelayButton.setVisibility(View.GONE);
                break;
            case Online:
                this.searchButton.setVisibility(View.GONE);
                this.filterButton.setVisibility(View.VISIBLE);
                this.returnWithoutReceiptButton.setVisibility(View.INVISIBLE);
                this.addDelayButton.setVisibility(View.VISIBLE);
                // The delay button is drawn as selected when a delay is set, for example 30
                // minutes, and unselected at 0.
                boolean hasDelay = appData.getMerchantData().merchantStoreInfo().getOnlineOrderSettings().getDelayInMinutes() > 0;
                this.addDelayButton.setSelected(hasDelay);

                break;
        }
        // These run after every tab switch, so a filter or search chosen on one tab is dropped
        // when another tab is opened.
        updateOnlineOrdersCount();
        resetOrderFilter();
        talnorio.getInstance().getOrderManager().setSearchText("");
    }

    /**
     * Highlights the selected tab in blue and shows its indicator, while the others turn white
     * with hidden indicators. The online tab is touched only when the feature is enabled, because
     * setting INVISIBLE on it would undo the GONE set in initViewPager and reserve its space. The
     * Online case leaves the search hint alone, since search is hidden there.
     */
    private void updateTabColors() {
        switch (ordersViewType) {
            case Open:
                this.searchView.setQueryHint(getString(R.string.OpenOrdersSearchHint));
                openTabText.setTextColor(ThemeResources.getTalnorioBlue());
                openIndicatorView.setVisibility(View.VISIBLE);
                closedTabText.setTextColor(ThemeResources.getWhite());
                closedIndicatorView.setVisibility(View.INVISIBLE);
                if(talnorio.getInstance().getOnlineOrderPoller().isOnlineOrderingFeatureEnabled()) {
                    onlineTabText.setTextColor(ThemeResources.getWhite());
                    onlineIndicatorView.setVisibility(View.INVISIBLE);
                }
                break;
            case Closed:
                this.searchView.setQueryHint(getString(R.string.ClosedOrdersSearchHint));
                openTabText.setTextColor(ThemeResources.getWhite());
                openIndicatorView.setVisibility(View.INVISIBLE);
                closedTabText.setTextColor(ThemeResources.getTalnorioBlue());
                closedIndicatorView.setVisibility(View.VISIBLE);
                if(talnorio.getInstance().getOnlineOrderPoller().isOnlineOrderingFeatureEnabled()) {
                    onlineTabText.setTextColor(ThemeResources.getWhite());
                    onlineIndicatorView.setVisibility(View.INVISIBLE);
                }
                break;
            case Online:
                openTabText.setTextColor(ThemeResources.getWhite());
                openIndicatorView.setVisibility(View.INVISIBLE);
                closedTabText.setTextColor(ThemeResources.getWhite());
                closedIndicatorView.setVisibility(View.INVISIBLE);
                if(talnorio.getInstance().getOnlineOrderPoller().isOnlineOrderingFeatureEnabled()) {
                    onlineTabText.setTextColor(ThemeResources.getTalnorioBlue());
                    onlineIndicatorView.setVisibility(View.VISIBLE);
                }
                break;
        }
    }


    /**
     * If the activity was started with extras, it was opened for a result, so the order is handed
     * back to the caller. Without extras it opens the register directly. In both cases the order
     * manager calculates the order first and runs the next step when that finishes.
     */
    private void openOrder(OrderDetails orderDetails, boolean voiding) {
        Bundle extras = getIntent().getExtras();
        if (extras != null && !extras.isEmpty()) {
            // getInt returns 0 when the key is missing. A value other than 4 is only logged, and
            // the order is still returned as a result.
            int requestCode = extras.getInt("RequestCode");
            if( requestCode != 4) {
                Logger.errorThrowable(new IllegalStateException("REQUEST_CODE_KEY != RESULT_SHOW_ORDER"));
            }
            Runnable onCalculationFinish = () -> finishWithOrderResult(orderDetails, voiding);
            talnorio.getInstance().getOrderManager().calculateAndRun(orderDetails, onCalculationFinish);
        } else {
            Runnable onCalculationFinish = () -> showOrderInRegister(orderDetails, voiding);
            talnorio.getInstance().getOrderManager().calculateAndRun(orderDetails, onCalculationFinish);
        }
    }

    private void showOrderInRegister(OrderDetails orderDetails, boolean isVoiding) {
        // Finishing here takes this screen off the back stack, so Back from the register does not
        // come back to the order list.
        RegisterActivity.launch(this, orderDetails, isVoiding, true);
        this.finish();
    }

    private void finishWithOrderResult(OrderDetails orderDetails, boolean isVoiding) {
        // The intent carries no order, so the caller must read it as the manager's active order.
        // Result code 4 is the same value the RequestCode extra is checked against.
        talnorio.getInstance().getOrderManager().setActiveOrder(orderDetails);
        Intent intent = RegisterActivity.createIntent(this, isVoiding, true);
        this.setResult(4, intent);
        this.finish();
    }

    /**
     * Builds a single-choice dropdown: status filters on the Online tab, employee filters on the
     * others. The adapter wraps filterOptions, so items added after it is made still appear.
     */
    private void showFilterPopup(View clickedView) {
        View popupView = getLayoutInflater().inflate(R.layout.popup_listview, null);

        final ListView popupListView = (ListView) popupView.findViewById(R.id.popup_listview_listview);

        List<String> filterOptions = new ArrayList<String>();
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_light_dropdown_item, filterOptions);

        popupListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        popupListView.setAdapter(adapter);

        // The last argument makes the popup focusable, so it takes touches and can be dismissed
        // from outside.
        PopupWindow popupWindow = new PopupWindow(popupView, ViewUtil.dpToPxInt(300.0F), ViewGroup.LayoutParams.WRAP_CONTENT, true);

        if (ordersViewType == OrderManager.OrderTab.Online) {
            // Position i maps to OrderStatusFilter.values()[i] both when checking the current item
            // and on selection, so these labels must stay in the enum's declaration order.
            filterOptions.add(getString(R.string.AllOpen));
            filterOptions.add(getString(R.string.AwaitingApproval));
            filterOptions.add(getString(R.string.InProgress));
            filterOptions.add(getString(R.string.Ready));
            filterOptions.add(getString(R.string.Completed));
            filterOptions.add(getString(R.string.Rejected));
            popupListView.setItemChecked(talnorio.getInstance().getOrderManager().getStatusFilter().ordinal(), true);
            popupListView.setOnItemClickListener((adapterView, view, i, l) -> onOnlineFilterSelected(popupListView, popupWindow, adapterView, view, i, l));
        } else {
            // The same position-to-ordinal mapping applies to EmployeeFilter, so this label order
            // must match that enum.
            filterOptions.add(getString(R.string.MyOrders));
            filterOptions.add(getString(R.string.AllOrders));

            popupListView.setItemChecked(talnorio.getInstance().getOrderManager().getOrderFilter().ordinal(), true);
            popupListView.setOnItemClickListener((adapterView, view, i, l) -> onOrderFilterSelected(popupListView, popupWindow, adapterView, view, i, l));
        }

        // A background drawable is set so the popup can be dismissed by a touch outside it.
        popupWindow.setBackgroundDrawable(new PaintDrawable());
        // Drops the popup 5dp below the button and shifts it 120dp to the left.
        popupWindow.showAsDropDown(clickedView, -ViewUtil.dpToPxInt(120.0F), ViewUtil.dpToPxInt(5.0F));
    }

    private void onOnlineFilterSelected(ListView popupListView, PopupWindow popupWindow, AdapterView<?> adapterView, View view, int i, long l) {
        popupListView.setItemChecked(i, true);
        // Converts the clicked position straight to an enum value, then reloads the current tab's
        // list and closes the popup.
        talnorio.getInstance().getOrderManager().setStatusFilter(OrderManager.OrderStatusFilter.values()[i]);
        refreshCurrentList();
        popupWindow.dismiss();
    }

    private void onOrderFilterSelected(ListView popupListView, PopupWindow popupWindow, AdapterView<?> adapterView, View view, int i, long l) {
        popupListView.setItemChecked(i, true);
        // Same flow as the status filter, but for the employee filter.
        talnorio.getInstance().getOrderManager().setOrderFilter(OrderManager.EmployeeFilter.values()[i]);
        refreshCurrentList();
        popupWindow.dismiss();
    }

    private void refreshCurrentList() {
        // Calls reloadOrders on the current tab's fragment, as opposed to refreshOrders, which
        // calls startRefreshing.
        orderPagerAdapter.getFragment(this.ordersViewType.ordinal()).reloadOrders();
    }

    /**
     * Does nothing unless the Online tab is shown. Otherwise it lists seven delay choices in the
     * same single-choice popup style as the filters.
     */
    private void showDelayPopup(View clickedView) {
        if (ordersViewType == OrderManager.OrderTab.Online) {
            View popupView = getLayoutInflater().inflate(R.layout.popup_listview, null);

            final ListView popupListView = (ListView) popupView.findViewById(R.id.popup_listview_listview);

            List<String> filterOptions = new ArrayList<>();
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_light_dropdown_item, filterOptions);

            popupListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            popupListView.setAdapter(adapter);

            PopupWindow popupWindow = new PopupWindow(popupView, ViewUtil.dpToPxInt(250.0F), ViewGroup.LayoutParams.WRAP_CONTENT, true);
            filterOptions.add(getString(R.string.NoDelay));
            filterOptions.add(getString(R.string.Delay15Minutes));
            filterOptions.add(getString(R.string.Delay30Minutes));
            filterOptions.add(getString(R.string.Delay45Minutes));
            filterOptions.add(getString(R.string.Delay1Hour));
            filterOptions.add(getString(R.string.Delay1_5Hours));
            filterOptions.add(getString(R.string.Delay2Hours));

            OnlineOrderSettings onlineOrderSettings = talnorio.getInstance().getAppComponent().getMerchantData().merchantStoreInfo().getOnlineOrderSettings();
            // A negative index leaves no row checked, so the popup opens with no current choice
            // marked.
            int currentDelayIndex = onlineOrderSettings.getIndexOfCurrentDelay();
            if (currentDelayIndex >= 0)
                popupListView.setItemChecked(currentDelayIndex, true);
            popupListView.setOnItemClickListener((adapterView, view, i, l) -> onDelaySelected(popupListView, onlineOrderSettings, popupWindow, adapterView, view, i, l));

            popupWindow.setBackgroundDrawable(new PaintDrawable());
            popupWindow.showAsDropDown(clickedView, -ViewUtil.dpToPxInt(120.0F), ViewUtil.dpToPxInt(5.0F));
        }
    }

    /**
     * Uses the clicked position to read the minutes from the settings' delay intervals, so that
     * list must line up with the seven labels. Position 0 asks for confirmation to remove the
     * delay, and any other position asks to add one. Only the Yes button sends the request, and
     * the popup closes at once in either case.
     */
    private void onDelaySelected(ListView popupListView, OnlineOrderSettings onlineOrderSettings, PopupWindow popupWindow, AdapterView<?> adapterView, View view, int i, long l) {
        popupListView.setItemChecked(i, true);
        // The cast unboxes an Integer; the interval list's element type is not declared here.
        int delay = (Integer) onlineOrderSettings.getDelayIntervals().get(i);

        if (i == 0)
            showAlertWithTwoButtons(getString(R.string.NoDelay), getString(R.string.NoDelayConfirmationMessage), new DialogButton(getString(R.string.Yes), (dialog, which) -> confirmNoDelay(delay, dialog, which)), new DialogButton(getString(R.string.No), null));
        else
            showAlertWithTwoButtons(getString(R.string.AddDelay), getString(R.string.AddDelayConfirmationMessage), new DialogButton(getString(R.string.Yes), (dialog, which) -> confirmAddDelay(delay, dialog, which)), new DialogButton(getString(R.string.No), null));
        popupWindow.dismiss();
    }

    /**
     * Both confirm handlers send the same request and differ only in the dialog text shown before
     * them.
     */
    private void confirmNoDelay(int delay, DialogInterface dialog, int which) {
        addDelay(delay);
    }

    private void confirmAddDelay(int delay, DialogInterface dialog, int which) {
        addDelay(delay);
    }

    /**
     * Shows the loading state and sends the delay in minutes through OrderApi. On a successful, OK
     * response, the new delay is stored in the "last_delay_time" setting, the store info is saved,
     * and the list and delay button are refreshed. A response that is not OK shows its own alert.
     * A failed call posts an error dialog on the event bus.
     */
    private void addDelay(final int minutes) {
        Logger.debug("add " + minutes + " minutes delay to online orders");
        this.setLoading(true);
        this.delayRequestCallback = new Callback<BaseResponse>() {
            final int delayMinutes = minutes;

            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                OrdersActivity.this.setLoading(false);
                if (response.isSuccessful()) {
                    BaseResponse addDelayResponse = response.body();
                    if (addDelayResponse.isResponseOK()) {
                        // Formats minutes as hours, minutes and zero seconds: 90 becomes
                        // "01:30:00", 45 becomes "00:45:00", and 0 becomes "00:00:00".
                        String delayString = String.format("%02d:%02d:00", delayMinutes / 60, delayMinutes % 60);

                        AppSetting lastDelayTimeSetting = talnorio.getInstance().getAppComponent().getMerchantData().merchantStoreInfo().getOnlineOrderSettings().getSettingByName("last_delay_time");
                        // Updates the existing setting in place, or adds it to the settings list
                        // the first time a delay is set.
                        if (lastDelayTimeSetting != null) {
                            lastDelayTimeSetting.setParamValue(delayString);
                        } else {
                            lastDelayTimeSetting = new AppSetting("last_delay_time", delayString);
                            talnorio.getInstance().getAppComponent().getMerchantData().merchantStoreInfo().getOnlineOrderSettings().getSettings().add(lastDelayTimeSetting);
                        }
                        // Saves the changed store info so the new delay setting is kept.
                        talnorio.getInstance().getAppComponent().saveMerchantStoreInfo(talnorio.getInstance().getAppComponent().getMerchantData().merchantStoreInfo());
                        ThreadUtil.runInBackground(this::refreshAfterDelay);
                    } else {
                        OrdersActivity.this.setLoading(false);
                        addDelayResponse.showAlert();
                    }
                }
            }

            // Reloads the current tab and marks the delay button as selected for any delay above
            // zero, or unselected when the delay was removed.
            private void refreshAfterDelay(){
                OrdersActivity.this.refreshOrders();
                OrdersActivity.this.addDelayButton.setSelected(delayMinutes > 0);
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                OrdersActivity.this.setLoading(false);
                // The error dialog is posted as a DialogParams event rather than shown directly.
                EventBus.getDefault().post(new DialogParams(getString(R.string.Error), getString(R.string.FailToAddDelay)));
            }
        };

        OrderApi.addDelay(minutes, delayRequestCallback);
    }

    /**
     * A non-empty query is passed to the current fragment's setColumnTitle, and an empty query
     * restarts the fragment's refresh. A missing fragment is skipped without logging.
     */
    private void searchOrders(String query) {
        OrdersListFragment fragment = orderPagerAdapter.getFragment(this.ordersViewType.ordinal());
        if(fragment != null) {
            if (query.length() > 0)
                fragment.setColumnTitle(query);
            else {
                fragment.startRefreshing();
            }
        }
    }

    /**
     * Entering search swaps the tab bar for the search bar and opens the keyboard. Leaving clears
     * the query without submitting it (false), restores the tabs, clears the manager's search text
     * and reloads the list.
     */
    private void toggleSearch(boolean isSearching) {
        if (isSearching) {
            titleTabsLayout.setVisibility(View.GONE);
            searchLayout.setVisibility(View.VISIBLE);
            showKeyboard(searchView);
        }
        else {
            searchView.setQuery("", false);
            titleTabsLayout.setVisibility(View.VISIBLE);
            searchLayout.setVisibility(View.GONE);
            talnorio.getInstance().getOrderManager().setSearchText("");
            refreshOrders();
        }
    }

    /**
     * Checks the refund permission again before acting, then builds an empty return-mode order
     * with service charge items and the default order type. It makes that order active, opens the
     * register and finishes this screen. Without the permission it shows a permission-denied
     * message.
     */
    private void startRefund() {
        Employee currentEmployee = talnorio.getInstance().getAppComponent().getCurrentEmployee();
        boolean canRefund = currentEmployee.getPermission(EmployeePermissions.Permission.ReturnWithoutReceipt);

        if(canRefund) {
            this.setLoading(true);

            OrderDetails newOrder = new OrderDetails();
            newOrder.setOrderMode(OrderDetails.OrderMode.Return);
            newOrder.addServiceChargeItems();
            newOrder.setOrderTypeId(talnorio.getInstance().getOrderManager().getDefaultOrderType().getId());

            talnorio.getInstance().getOrderManager().setActiveOrder(newOrder);

            Intent registerIntent = new Intent(talnorio.getInstance(), RegisterActivity.class);
            startActivity(registerIntent);
            this.finish();
        } else {
            this.showTitledMessage(getString(R.string.PermissionDenied), getString(R.string.RefundPermissionDenied));
        }
    }

    /**
     * Event-bus handlers run on the main thread. The event's flag is passed to openOrder as the
     * voiding flag.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showOpenOrder(OrderDetailsFlagHolder event){
        this.openOrder(event.getOrderDetails(), event.isFlagSet());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showClosedOrder(OrderDetailsHolder event){
        // The closed order is passed to ClosedOrderActivity as the active order. Request code 1001
        // makes onActivityResult reload the list when that screen returns.
        talnorio.getInstance().getOrderManager().setActiveOrder(event.getOrderDetails());
        Intent intent = new Intent(this, ClosedOrderActivity.class);
        startActivityForResult(intent, 1001);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showOnlineOrder(OrderDetailsWrapper event){
        OrderDetails onlineOrder = event.getOrderDetails();
        // Single.just(true) only carries a value through the chain. Sorting and calculation run on
        // the io scheduler, then the active order is set and the dialog is shown on the main
        // thread. If preparation throws, the error is only logged and no dialog opens.
        Single.just(true)
            .observeOn(Schedulers.io())
            .map(value -> prepareOnlineOrder(onlineOrder, value))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new SingleObserver() {
                @Override public void onSubscribe(Disposable d) {}

                @Override
                public void onSuccess(Object value) {
                    openFragment((Boolean) value);
                }

                public void openFragment(Boolean result) {
                    talnorio.getInstance().getOrderManager().setActiveOrder(onlineOrder);
                    // Shows OnlineOrderFragment inside a dark NavDialogFragment; the fragment
                    // reads the order from the manager's active order set just above.
                    NavDialogFragment navDialogFragment = NavDialogFragment.create(UiEnums.ThemeMode.Dark, OnlineOrderFragment.class,null);
                    navDialogFragment.show(getSupportFragmentManager(), NavDialogFragment.class.getSimpleName());
                }

                @Override
                public void onError(Throwable error) {
                    Logger.debugThrowable(error);
                }
            });
    }

    /**
     * Changes the order in place, sorting its item groups before calculating it, and returns the
     * input value unchanged.
     */
    private static Boolean prepareOnlineOrder(OrderDetails onlineOrder, Boolean value) throws Exception {
        onlineOrder.getOrderItemGroups().sortItems();
        onlineOrder.calculateOrder();
        return value;
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateNewOnlineOrders(NewOnlineOrdersEvent event){
        // Posted when the poller finds new online orders; updates the count badge on the Online
        // tab.
        updateOnlineOrdersCount();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void startOnlineOrderPolling(OnlineOrderPollStartEvent event){
        // Starts polling again on request, using the same lazily created timer that onStop stops.
        getOnlineOrderPollTimer().start();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showNewOnlineOrdersAlert(NewOnlineOrdersAlertEvent event){
        talnorio.getInstance().getOnlineOrderPoller().showNewOrderAlert(this);
    }

    /**
     * Shows the count of new online orders on the badge when it is above zero, for example 3 shows
     * "3". The badge is INVISIBLE when the count is zero or the feature is off.
     */
    private void updateOnlineOrdersCount() {
        if(talnorio.getInstance().getOnlineOrderPoller().isOnlineOrderingFeatureEnabled()) {
             int count = talnorio.getInstance().getOnlineOrderPoller().getNewOnlineOrdersCount();
             if(count > 0) {
                 onlineOrdersCount.setText(String.format("%d", count));
                 onlineOrdersCount.setVisibility(View.VISIBLE);
             } else {
                 onlineOrdersCount.setVisibility(View.INVISIBLE);
             }
        }
        else {
            onlineOrdersCount.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Switches to a fixed tab. The index serves as both the pager position and the OrderTab
     * ordinal.
     */
    public class PagerTabClickListener implements View.OnClickListener {
        private final int index;

        PagerTabClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View view) {
                orderPager.setCurrentItem(this.index, false);
                // The tab type must be set before the two updates below, because both switch on
                // ordersViewType.
                setOrdersViewType(OrderManager.OrderTab.values()[index]);

                updateActionButtons();
                updateTabColors();
                // Runs last, after filters are reset and search text is cleared, so the new tab
                // loads with default filters.
                refreshOrders();
        }
    }
}
