/*
 * Home dashboard screen that shows the store, the signed-in employee, a role switcher, a network
 * icon and a grid of menu cards, and sends card taps to other screens or to cash drawer dialogs.
 * onCreate attaches the grid to homeCards. onResume and employee-update events call updateView,
 * which rebuilds homeCards from the current employee and the merchant type and then notifies the
 * adapter. The online order poll timer is started in onStart and stopped in onStop, and
 * main-thread event handlers refresh the new-orders label or show the alert. Leaving by back or by
 * the logout button also runs the PIN logout.
 */
package com.talnorio.androidclient.ui.dashboard;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.employee.Employee;
import com.talnorio.androidclient.model.employee.EmployeePermissions;
import com.talnorio.androidclient.model.merchant.MerchantData;
import com.talnorio.androidclient.model.order.OnlineOrderPollTimer;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.common.AppVersionView;
import com.talnorio.androidclient.ui.common.BaseActivity;
import com.talnorio.androidclient.ui.common.TextViewButton;
import com.talnorio.androidclient.ui.customer.CustomersActivity;
import com.talnorio.androidclient.ui.order.OrdersActivity;
import com.talnorio.androidclient.ui.register.RegisterActivity;
import com.talnorio.androidclient.ui.reports.ReportsActivity;
import com.talnorio.androidclient.ui.table.TableActivity;

import java.util.ArrayList;

import org.greenrobot.eventbus.ThreadMode;

import unnamed.Analytics;
import unnamed.AppData;
import unnamed.AppException;
import unnamed.AuthenticationApi;
import unnamed.ClockInHelperKt;
import unnamed.CashDrawerChooserFragment;
import unnamed.EdgeSpacingDecoration;
import unnamed.HomeMenuAdapter;
import unnamed.CardItem;
import unnamed.ItemClickListener;
import unnamed.Logger;
import unnamed.NetworkStatusDialog;
import unnamed.NetworkStatusDialogFactory;
import unnamed.NewOnlineOrdersAlertEvent;
import unnamed.NewOnlineOrdersEvent;
import unnamed.OfflineQueueManager;
import unnamed.OnlineOrderPollStartEvent;
import unnamed.EmployeeUpdateEvent;
import unnamed.PinLogout;
import unnamed.PrivacyLinks;
import unnamed.ShiftFragmentFactory;
import unnamed.ShiftOpeningBalanceFragment;
import unnamed.StepTypeHolder;
import org.greenrobot.eventbus.Subscribe;
import unnamed.WebActivityArgs;

/**
 * Implements ItemClickListener so the card adapter reports taps by position, and
 * OnRoleChangedListener so the role dialog can report its result.
 */
public class HomeActivity extends BaseActivity implements ItemClickListener, ChangeUserRoleFragment.OnRoleChangedListener {

    @BindView(R.id.home_employee_name)
    TextView employeeNameView;
    @BindView(R.id.home_store_name)
    TextView storeNameView;
    @BindView(R.id.home_user_role)
    TextViewButton userRoleButton;
    @BindView(R.id.home_online_orders_count)
    TextView onlineOrdersCount;
    @BindView(R.id.home_recycler)
    RecyclerView recycler;
    @BindView(R.id.network_status_button)
    ImageView networkStatusButton;
    /**
     * Card list given to the adapter in onCreate; onItemClick looks positions up here, and
     * updateView calls notifyDataSetChanged after each rebuild.
     */
    private ArrayList<CardItem> homeCards;
    private HomeMenuAdapter cardAdapter;
    /**
     * Created lazily by getOrderPollTimer, so onStart, onStop and the poll-start event all work on
     * one instance.
     */
    private OnlineOrderPollTimer orderPollTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_activity);
        ButterKnife.bind(this);

        // The clock-in flag is read from the launching intent; when it is absent it defaults to
        // false and no message is shown.
        if (getIntent().getBooleanExtra("extra_clockin_key", false)) {
            ClockInHelperKt.showClockedInMessage(talnorio.getInstance().getAppComponent().getCurrentEmployee(), this);
        }

        final MerchantData merchantData = talnorio.getInstance().getAppComponent().getMerchantData();
        storeNameView.setText(merchantData.currentStore().getBusinessName());

        homeCards = new ArrayList<>();

        // The column count comes from a resource, so it can differ between screen configurations.
        int columns = getResources().getInteger(R.integer.home_card_columns);

        RecyclerView.LayoutManager layout = new GridLayoutManager(this, columns);
        recycler.setLayoutManager(layout);

        recycler.addItemDecoration(new EdgeSpacingDecoration(this, R.dimen.home_card_inside_space, 3));
        // The adapter receives homeCards while it is still empty; updateView fills it later, from
        // onResume.
        cardAdapter = new HomeMenuAdapter(homeCards, this);
        recycler.setAdapter(cardAdapter);

        final AppVersionView debugVersionView = findViewById(R.id.home_login_debug_view);
        debugVersionView.setup();
    }

    /**
     * Rebuilds the cards in display order: Register, Orders, the business-type cards, Reports,
     * BackOffice. With no signed-in employee the list is left empty. Example: a retail employee
     * with CashDrawer permission but without Reports permission gets Register, Orders, CashDrawer,
     * Customers, BackOffice.
     */
    private void populateCards() {
        homeCards.clear();

        final Employee employee = talnorio.getInstance().getAppComponent().getCurrentEmployee();
        if (employee == null) {
            return;
        }

        // register
        addCard(CardItem.MenuItemType.Register);

        // orders
        addCard(CardItem.MenuItemType.Orders);

        final MerchantData merchantData = talnorio.getInstance().getAppComponent().getMerchantData();
        // Retail and restaurant merchants get different middle cards; the retail branch checks the
        // CashDrawer permission on the employee passed in.
        if (merchantData.merchantDetails().isRetail()) {
            addRetailCards(employee);
        } else {
            addRestaurantCards(merchantData);
        }

        // reports
        addCard(CardItem.MenuItemType.Reports, employee.getPermission(EmployeePermissions.Permission.Reports));

        // backoffice
        addCard(CardItem.MenuItemType.BackOffice);
    }

    /**
     * Restaurants with the RESTAURANT_PREMIUM feature get Tables instead of Customers. The cash
     * drawer card follows, gated on the current employee's CashDrawer permission, so for
     * restaurants it comes after the Tables or Customers card, while retail puts it first.
     */
    private void addRestaurantCards(MerchantData mddata) {
        if (mddata.isFeatureEnabled("RESTAURANT_PREMIUM")) {
            addCard(CardItem.MenuItemType.Tables);
        } else {
            addCard(CardItem.MenuItemType.Customers);
        }

        // cash drawer
        addCard(CardItem.MenuItemType.CashDrawer, talnorio.getInstance().getAppComponent()
                .getCurrentEmployee().getPermission(EmployeePermissions.Permission.CashDrawer)
        );
    }

    private void addRetailCards(Employee employee) {

        addCard(CardItem.MenuItemType.CashDrawer, employee.getPermission(EmployeePermissions.Permission.CashDrawer));

        addCard(CardItem.MenuItemType.Customers);
    }

    private void addCard(CardItem.MenuItemType type) {
        addCard(type, true);
    }

    /**
     * A card that is not visible is left out entirely, so later cards move up instead of leaving a
     * gap.
     */
    private void addCard(CardItem.MenuItemType type, boolean isVisible) {

        if (isVisible) {
            homeCards.add(new CardItem(type));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        final AppData appComponent = talnorio.getInstance().getAppComponent();
        // Without a signed-in employee the screen closes instead of rendering.
        if (appComponent.getCurrentEmployee() == null) {
            finish();
        } else {
            employeeNameView.setText(appComponent.getCurrentEmployee().getUserName());
            updateView();
            updateOnlineOrdersCount();
        }
    }

    private void updateView() {
        Employee employee = talnorio.getInstance().getAppComponent().getCurrentEmployee();
        if (employee != null) {
            // The role button shows only when the employee has more than one store access and is
            // not clocked in. Example: two accesses and clocked out gives isSingleRole false, so
            // the button shows the signed-in role name. One access, or being clocked in, hides it.
            boolean isSingleRole =
                    (employee.getStoreAccesses().size() > 1 && !employee.isClockedIn()) ? false : true;

            // INVISIBLE keeps the button's layout space, so the header does not shift.
            userRoleButton.setVisibility(isSingleRole ? View.INVISIBLE : View.VISIBLE);
            if (!isSingleRole) {
                userRoleButton.setText(employee.getSignedInStoreAccess().getRole().getName());
            }
        }
        // The cards are rebuilt even without an employee, which leaves the grid empty in that
        // case.
        this.populateCards();
        this.cardAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRoleChanged(boolean changed) {
        // Nothing is refreshed when the dialog reports no change.
        if (changed) {
            this.updateView();

            if (talnorio.getInstance().getAppComponent().getCurrentEmployee() != null) {
                // The employee is flagged as having changed role by hand, and then the session is
                // recorded through AuthenticationApi.
                talnorio.getInstance().getAppComponent().getCurrentEmployee().setRoleChangedManually(true);
                AuthenticationApi.recordUserSession(0L, false, null);
            }
        }
    }

    public OnlineOrderPollTimer getOrderPollTimer() {
        if (this.orderPollTimer == null) {
            this.orderPollTimer = new OnlineOrderPollTimer();
        }

        return this.orderPollTimer;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with stop in onStop.
        this.getOrderPollTimer().start();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clears any loading indicator before the poll timer stops.
        this.setLoading(false);
        this.getOrderPollTimer().stop();
    }

    @Override
    public void applyNetworkStatus(StepTypeHolder stepStatus) {
        super.applyNetworkStatus(stepStatus);
        // Sets the header cloud icon from the step type carried by the status holder.
        networkStatusButton.setImageResource(connectionIconFor(stepStatus.stepType));
    }

    private @DrawableRes
    int connectionIconFor(OfflineQueueManager.ConnectionState connectionState) {
        // Disconnected and Corrupted share one icon and Warning has its own; every other state
        // falls through to the connected icon.
        switch (connectionState) {
            case Disconnected:
            case Corrupted:
                return R.drawable.cloud_disconnected;
            case Warning:
                return R.drawable.cloud_warning;
            default:
                return R.drawable.cloud_connected;
        }
    }

    @OnClick(R.id.home_logout)
    void logoutClicked() {
        // Logs the logout click and then takes the back path, which ends with the PIN logout.
        Analytics.tracker.logClick(
                3,
                "home",
                "dashboard",
                "pin_logout"
        );
        this.onBackPressed();
    }

    @OnClick(R.id.home_user_role)
    void userRoleClicked() {
        Logger.debug("change user role");
        // Tags the dialog with the fromHome source and has it report back through onRoleChanged.
        ChangeUserRoleFragment fragment = new ChangeUserRoleFragment();
        fragment.setSource(ChangeUserRoleFragment.RoleSource.fromHome);
        fragment.setListener(this);

        fragment.show(getSupportFragmentManager(), ChangeUserRoleFragment.class.getSimpleName());
    }

    @OnClick(R.id.network_status_button)
    public void networkStatusClicked() {
        // An IllegalStateException from building or showing the dialog is logged instead of
        // crashing the screen.
        try {
            NetworkStatusDialog dialog = NetworkStatusDialogFactory.create(
                    talnorio.getInstance().getOfflineQueueManager().getConnectionState());
            dialog.show(getSupportFragmentManager(), dialog.getClass().getSimpleName());
        } catch (IllegalStateException exception) {
            Logger.errorThrowable(exception);
        }
    }

    @OnClick(R.id.home_privacy_policy)
    void privacyPolicyClicked() {
        Logger.debug("onClick: privacy policy");
        this.showPrivacyPolicy();
    }

    private void showPrivacyPolicy() {
        // An IllegalArgumentException while building the URL or the launch arguments is shown as a
        // region-not-found error.
        try {
            final String privacyUrl = getPrivacyPolicyUrl();
            final WebActivityArgs webargs = new WebActivityArgs(privacyUrl);
            webargs.launch(this);
        } catch (IllegalArgumentException ex) {
            this.showError(ex);
        }
    }

    /**
     * The privacy URL is chosen from the current store's locale text.
     */
    private String getPrivacyPolicyUrl() {
        final String locale = talnorio.getInstance().getAppComponent().getMerchantData().currentStore().getLocaleText();
        return new PrivacyLinks().privacyUrl(locale);
    }

    private void showError(Exception ex) {
        Logger.error(ex.toString());
        // The exception detail goes only to the log; the user sees a fixed error title and
        // message.
        this.showTitledMessage(this.getString(R.string.Error), this.getString(R.string.RegionNotFound));
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first, then PinLogout runs; both the back key and the
        // logout button take this path.
        super.onBackPressed();
        PinLogout.logout(this, false);
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onItemClick(int position) {
        // The position comes from the adapter and indexes homeCards directly, so the two must hold
        // the same cards in the same order.
        CardItem item = homeCards.get(position);

        Logger.debug("onItemClick: " + item.getCardName() + ", isLocked:" + item.isLocked());

        // A locked card shows a dialog and skips both analytics and navigation.
        if (item.isLocked()) {
            showLockedDialog();
            return;
        }
        CardItem.MenuItemType type = item.getId();

        Analytics.tracker.logClick(
                3,
                "home",
                "dashboard",
                item.getCardName()
        );

        // CashDrawer opens dialogs instead of an activity. It is handled before
        // getCardTargetClass, which has no case for it and would throw.
        if (type == CardItem.MenuItemType.CashDrawer) {
            openCashDrawer();
            return;
        }
        Class<?> cls = getCardTargetClass(item.getId());
        launchActivity(cls);
    }

    private void openCashDrawer() {
        final MerchantData merchantData = talnorio.getInstance().getAppComponent().getMerchantData();

        // Without cash drawer management the user gets an alert with an empty title, and nothing
        // opens.
        if (!merchantData.isCashDrawerManagementEnabled()) {
            this.showTitledMessage("", this.getString(R.string.CashDrawerSetupAlert));
            return;
        }

        // A drawer that is already open goes to the chooser; otherwise the opening-balance dialog
        // is shown.
        if (merchantData.isCashDrawerOpened()) {
            CashDrawerChooserFragment fragment = new CashDrawerChooserFragment();
            fragment.show(getSupportFragmentManager(), CashDrawerChooserFragment.class.getSimpleName());
        } else {
            // The factory is called with null and its result is cast, so a different fragment type
            // returned here would throw ClassCastException.
            ShiftOpeningBalanceFragment fragment = (ShiftOpeningBalanceFragment) ShiftFragmentFactory.Companion.createFragment(null);
            fragment.show(getSupportFragmentManager(), ShiftOpeningBalanceFragment.class.getSimpleName());
        }
    }

    /**
     * Maps a card type to the activity it launches. Any type without a case here, CashDrawer
     * included, throws AppException, so a new card type needs a case here or its own branch in
     * onItemClick.
     */
    private Class<?> getCardTargetClass(CardItem.MenuItemType id) {
        Class<?> cls;
        switch (id) {
            case Register:
                cls = RegisterActivity.class;
                break;
            case Orders:
                cls = OrdersActivity.class;
                break;
            case Reports:
                cls = ReportsActivity.class;
                break;
            case Tables:
                cls = TableActivity.class;
                break;
            case BackOffice:
                cls = BackOfficeActivity.class;
                break;
            case Customers:
                cls = CustomersActivity.class;
                break;
            default:
                throw new AppException("CardId not implemented - " + id);
        }
        return cls;
    }

    /**
     * EventBus calls these subscribers on the main thread, so they can update views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EmployeeUpdateEvent employeeUpdate) {
        this.updateView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateNewOnlineOrders(NewOnlineOrdersEvent updateOnlineOrders) {
        this.updateOnlineOrdersCount();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showNewOnlineOrdersAlert(NewOnlineOrdersAlertEvent updateOnlineOrders) {
        talnorio.getInstance().getOnlineOrderPoller().showNewOrderAlert(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void startOnlineOrderPolling(OnlineOrderPollStartEvent pollStart) {
        // Starts the same lazily created timer that onStart uses.
        this.getOrderPollTimer().start();
    }

    /**
     * Shows the label only when the poller reports a new-orders alert and a positive count.
     * Example: a count of 1 uses the singular string, a count of 3 formats the plural string with
     * 3, and a count of 0 or no alert hides the label.
     */
    private void updateOnlineOrdersCount() {
        if (talnorio.getInstance().getOnlineOrderPoller().hasNewOrdersAlert()) {
            final int orderCount = talnorio.getInstance().getOnlineOrderPoller().getNewOnlineOrdersCount();
            if (orderCount > 0) {
                if (orderCount == 1) {
                    onlineOrdersCount.setText(this.getString(R.string.YouHaveOneNewOnlineOrder));
                } else {
                    onlineOrdersCount.setText(String.format(this.getString(R.string.YouHaveNewOnlineOrders), orderCount));
                }
                onlineOrdersCount.setVisibility(View.VISIBLE);
            } else {
                onlineOrdersCount.setVisibility(View.INVISIBLE);
            }
        } else {
            onlineOrdersCount.setVisibility(View.INVISIBLE);
        }
    }
}
