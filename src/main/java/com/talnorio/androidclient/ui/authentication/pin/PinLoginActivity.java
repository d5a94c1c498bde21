/*
 * The PIN-pad screen that signs employees in to the register and clocks them in or out.
 * PinCalcView hands every entered PIN to signIn or clock. Each path first syncs the merchant store
 * once if no roles are loaded, then fetches the employee list once if needed, retries itself, and
 * looks the employee up by PIN. Sign-in and clock-in both end in completeLogin, which can open
 * HomeActivity after a background cache reset. Clock-out checks the server session, may ask for
 * declared tips, then shows a time sheet. EventBus events and a poll timer that runs between
 * onStart and onStop keep the new online order count current.
 */
package com.talnorio.androidclient.ui.authentication.pin;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.snackbar.Snackbar;
import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.employee.Employee;
import com.talnorio.androidclient.model.employee.EmployeePermissions;
import com.talnorio.androidclient.model.employee.UserStoreAccess;
import com.talnorio.androidclient.model.merchant.MerchantData;
import com.talnorio.androidclient.model.order.OnlineOrderPollTimer;
import com.talnorio.androidclient.model.order.OrderDetails;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.authentication.AdminLoginActivity;
import com.talnorio.androidclient.ui.authentication.ChangeServerDialog;
import com.talnorio.androidclient.ui.authentication.CreatePinActivity;
import com.talnorio.androidclient.ui.authentication.DeclareTipsFragment;
import com.talnorio.androidclient.ui.common.AppVersionView;
import com.talnorio.androidclient.ui.common.BaseActivity;
import com.talnorio.androidclient.ui.dashboard.ChangeUserRoleFragment;
import com.talnorio.androidclient.ui.dashboard.HomeActivity;
import com.talnorio.androidclient.ui.selfsignup.FlavorSelfSignupActivity;

import java.math.BigDecimal;
import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.greenrobot.eventbus.ThreadMode;

import unnamed.AppData;
import unnamed.AuthenticationApi;
import unnamed.BaseResponse;
import unnamed.Analytics;
import unnamed.DateFormats;
import unnamed.DeviceInfo;
import unnamed.EmployeeApi;
import unnamed.EmployeeListResponse;
import unnamed.EmployeeStatus;
import unnamed.Logger;
import unnamed.NewOnlineOrdersAlertEvent;
import unnamed.NewOnlineOrdersEvent;
import unnamed.OnCompleteListener;
import unnamed.ResultCallback;
import unnamed.ResponseWarning;
import org.greenrobot.eventbus.Subscribe;
import unnamed.DialogButton;
import unnamed.TimeSheetPrintFragment;
import unnamed.ThreadUtil;
import unnamed.ViewUtil;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class PinLoginActivity extends BaseActivity implements TimeSheetPrintFragment.TimeSheetDismissListener, DeclareTipsFragment.DeclareTipsDelegate, PinCalcView.ClickHandler, ChangeUserRoleFragment.OnRoleChangedListener {
    /**
     * Server status code for a clock-out that was refused because of open orders. Its description
     * is parsed in handleClockOutResponse to get the order count and the total amount.
     */
    private static final Integer OPEN_ORDERS_STATUS_CODE = 3075;

    @BindView(R.id.pin_login_calc)
    PinCalcView calcView;
    @BindView(R.id.pin_login_datetime)
    TextView date;
    @BindView(R.id.pin_login_business)
    TextView businessName;
    @BindView(R.id.pin_login_online_orders_count)
    TextView onlineOrdersCount;
    /**
     * Set to true before the employee list request starts, so each activity instance fetches the
     * list at most once, even if that fetch fails. Later attempts go straight to the PIN lookup
     * with whatever employees are stored.
     */
    private boolean adminCheckDone = false;

    /**
     * Guards the merchant store sync that runs when no roles are loaded. It is set once in
     * beginMerchantLogin, so a retry skips the sync even if roles are still empty afterwards.
     */
    private boolean merchantLoginDone = false;
    /**
     * Holds the listener from the most recent merchant sync. Each of the three PIN flows
     * overwrites it.
     */
    private AuthenticationApi.SessionListener merchantLoginCallback;
    private Callback<EmployeeStatus> clockOutCallback;
    private Callback<BaseResponse> clockInTipsCallback;
    /**
     * Created lazily by getOrderPollTimer. It is started in onStart and stopped in onStop.
     */
    private OnlineOrderPollTimer orderPollTimer;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pin_login_activity);
        ButterKnife.bind(this);
        // Clears any active order whenever this screen is created, so no order carries over to the
        // next employee.
        talnorio.getInstance().getOrderManager().setActiveOrder((OrderDetails) null);
        // Handles the launching intent here. Intents that arrive later go through onNewIntent.
        handleIntent(getIntent());


        calcView.setClickHandler(this);
        onlineOrdersCount.setVisibility(View.INVISIBLE);

        // The clock in/out buttons stay hidden unless store info exists and the EMPLOYEE_MGMT
        // feature is enabled.
        boolean showClockButtons = false;
        AppData appData = talnorio.getInstance().getAppComponent();
        MerchantData merchantData = appData.getMerchantData();
        if ( merchantData != null && merchantData.merchantStoreInfo() != null) {
            showClockButtons = appData.getMerchantData().isFeatureEnabled("EMPLOYEE_MGMT");
        }
        calcView.setClockButtonsVisible(showClockButtons);

        // When the device has exactly one employee and that employee has no PIN, that employee
        // becomes current and is sent to create one. With two or more employees nothing is
        // launched here, even if none of them has a PIN.
        ArrayList<Employee> allEmployees = appData.getEmployees();
        if (allEmployees.size() == 1) {
            Employee employee = allEmployees.get(0);
            if (!employee.hasPin()) {
                appData.setCurrentEmployee(employee);
                launchActivity(CreatePinActivity.class);
            }
        }
        // A device with no merchant stored goes to the welcome screen, which leads to sign-in.
        if (merchantData.getAllMerchants().isEmpty()) {
            launchActivity(FlavorSelfSignupActivity.class);
        }

        // On HP devices an extra actions label is shown.
        if (DeviceInfo.isHpDevice()) {
            findViewById(R.id.pin_login_actions_textview).setVisibility(View.VISIBLE);
        }

        AppVersionView appVersionView = findViewById(R.id.pin_login_app_version);
        appVersionView.setup();

        initViews();
    }


    private void initViews() {

    }

    @Override
    public boolean isInactivityTimerEnabled(){
        return false;
    }


    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }


    private void handleIntent(Intent intent) {

        // A missing extra defaults to false. Only a true value shows the clock-in-required
        // message.
        final boolean clockOut = intent.getBooleanExtra("require_clockin_key", false);

        if (clockOut) {
            showTitledMessage(getString(R.string.ClockInRequiredTitle), getString(R.string.ClockInRequiredMessage));
        }
    }

    /**
     * Creates the timer on first use and returns the same instance afterwards, so start and stop
     * act on one timer.
     */
    public OnlineOrderPollTimer getOrderPollTimer(){
        if (orderPollTimer == null){
            orderPollTimer = new OnlineOrderPollTimer();
        }

        return orderPollTimer;
    }

    @Override
    public void onStart() {
        super.onStart();

        date.setText(DateFormats.formatNowLongDay());
        String name = "";
        if (talnorio.getInstance().getAppComponent().getMerchantData().currentStore() != null) {
            name = talnorio.getInstance().getAppComponent().getMerchantData().currentStore().getBusinessName();
        }
        businessName.setText(name);

        updateOnlineOrdersCount();

        getOrderPollTimer().start();

        observeSession();
    }

    private void observeSession() {

        ResultCallback<String, Exception> callback = new ResultCallback<String, Exception>() {

        };

        talnorio.getInstance().getTerminalFeature().connect(this, callback);
    }

    @Override
    public void onStop() {
        super.onStop();

        calcView.onClickClear();
        setLoading(false);
        clearSessionObserver();
        getOrderPollTimer().stop();

        dismissAlertDialog();
    }

    private void clearSessionObserver() {
        talnorio.getInstance().getTerminalFeature().release();
    }

    @Override
    public void signIn(final String pin) {

        // An empty PIN is rejected before any network call is made.
        if (pin.length() == 0) {
            showTitledMessage(getString(R.string.PinError), getString(R.string.PinEmpty));
            return;
        }

        setLoading(true);

        Analytics.instance.logEvent(1, "sign_in");

        final AppData appData = talnorio.getInstance().getAppComponent();

        // First gate: no roles are loaded and the merchant sync has not run yet. The sync's
        // listener later retries or reports the error.
        if (appData.getMerchantData().getAllRoles().size() == 0 && !merchantLoginDone) {
            merchantLoginCallback = new AuthenticationApi.SessionListener() {
                @Override
                public void onComplete() {
                    // Posts the retry to the UI thread, because signIn touches views and dialogs.
                    runOnUiThread(() -> retryPinSignIn(pin));
                }

                private void retryPinSignIn(String pin) {
                    signIn(pin);
                }

                @Override
                public void onStatusError(int errorCode, String errorTitle, String errorMessage) {
                    // A status error shows the server's own title and message. A plain failure
                    // only ends the loading state and shows nothing.
                    setLoading(false);
                    showTitledMessage(errorTitle, errorMessage);
                }

                @Override
                public void onFailure(Throwable e) {
                    setLoading(false);
                }
            };
            beginMerchantLogin(merchantLoginCallback);
            return;
        }

        // Second gate: the employee list is empty or hasSavedCgid is false. Employees are fetched
        // once, and the retry is posted back to the UI thread.
        if (!adminCheckDone && (appData.getEmployees().size() == 0 || !appData.hasSavedCgid())) {
            runAfterAdminCheck(() -> retryPinLoginOnUi(pin));
            return;
        }

        // The PIN is looked up only after both gates pass. An unknown PIN clears the pad and shows
        // the invalid-PIN error.
        Employee employee = appData.findEmployeeByPin(pin);
        if (employee == null) {
            handleInvalidPin();
            return;
        }

        signInEmployee(appData, employee);
    }

    private void retryPinLoginOnUi(String pin) {
        runOnUiThread(() -> retryPinLogin(pin));
    }

    private void retryPinLogin(String pin) {
        signIn(pin);
    }

    private void handleInvalidPin() {
        calcView.onClickClear();
        showTitledMessage(getString(R.string.LoginError), getString(R.string.InvalidPIN));
        setLoading(false);
    }

    private void signInEmployee(final AppData appData, final Employee employee) {
        // The employee becomes current before any check runs, so an employee rejected below stays
        // set as the current employee. After the checks it resets state, fires three requests
        // without waiting for them and calls completeLogin.
        Logger.debug("sign in employee");

        appData.setCurrentEmployee(employee);

        if (!employee.isActive()) {
            calcView.onClickClear();
            String title = getString(R.string.LoginError);
            String message = getString(R.string.ErrorInactiveUserLoginIn);
            showTitledMessage(title, message);
            setLoading(false);
            return;
        } else if (employee.getStoreAccesses().size() == 1
                || (employee.getSignedInStoreAccess() == null || employee.getSignedInStoreAccess().getRoleId() == null)) {
            employee.setSignedInStoreAccess(employee.getDefaultStoreAccess());
        } else if (employee.getSignedInStoreAccess() != null && employee.getSignedInStoreAccess().getRoleId() != null) {
            UserStoreAccess storeAccess = employee.getStoreAccessByRoleId(employee.getSignedInStoreAccess().getRoleId());
            employee.setSignedInStoreAccess(storeAccess != null ? storeAccess : employee.getDefaultStoreAccess());
        }

        // A non-guest employee whose only store access lacks register access is clock-in only and
        // may not sign in.
        if (!employee.isGuest() && employee.getStoreAccesses().size() == 1 && !employee.getSignedInStoreAccess().hasRegisterAccess()) {
            calcView.onClickClear();
            String title = getString(R.string.LoginError);
            String message = getString(R.string.ErrorClockInOnlyUserCannotSignIn);
            showTitledMessage(title, message);
            setLoading(false);
            return;
        }

        // Employees flagged RequireSwipeForPIN are refused PIN sign-in, with the swipe-required
        // message.
        if (employee.getPermission(EmployeePermissions.Permission.RequireSwipeForPIN)) {
            calcView.onClickClear();
            String title = getString(R.string.LoginError);
            String message = getString(R.string.SwipeRequiredMessage);
            showTitledMessage(title, message);
            setLoading(false);
            return;
        }

        // Sign-in starts with no manual role change, clocked-in state unknown and cash drawer
        // status unknown. The session info requested next can fill these in.
        employee.setRoleChangedManually(false);
        employee.setClockedInUnknown();

        MerchantData merchantData = appData.getMerchantData();
        merchantData.setCashDrawerStatus(MerchantData.CashDrawerStatus.Unknown);

        // These three calls pass null callbacks, so login continues without waiting for their
        // results.
        AuthenticationApi.recordUserSession(0, false, null);
        AuthenticationApi.getUserSessionInfo(false, null);
        AuthenticationApi.syncMerchantStore(false, null);

        talnorio.getInstance().getAppComponent().loadTerminalData();

        // false means no clocked-in snackbar. completeLogin decides whether the register opens.
        completeLogin(false);
    }


    private void completeLogin(boolean clockIn) {

        Employee user = talnorio.getInstance().getAppComponent().getCurrentEmployee();
        // A missing current employee is logged and ends the attempt without showing the user a
        // message.
        if (user == null) {
            setLoading(false);
            Logger.debugThrowable(new IllegalStateException("User in nul!!"));
            return;
        }

        // The role name is empty in the log when there is no signed-in store access.
        Logger.debug("complete login user: " + user.getFirstNameLastInitial() + ", id=" + user.getId() + ", role=" + (user.getSignedInStoreAccess() != null ? user.getSignedInStoreAccess().getRole().getName() : ""));

        if (clockIn) {
            Snackbar.make(getWindow().getDecorView(), String.format(getString(R.string.HasClockedIn), user.getUserFirstName()), Snackbar.LENGTH_SHORT).show();
        }


        if (user.isGuest() || user.getSignedInStoreAccess().hasRegisterAccess()) {
            if (user.notClockedIn() && user.isClockInRequired()) {
                if (user.getPermission(EmployeePermissions.Permission.Reports)) {
                    transitionToRegister(clockIn);
                } else {
                    setLoading(false);
                    String message = talnorio.getInstance().getString(R.string.LoginClockInRequired);
                    showMessage(message);
                }
            } else {
                transitionToRegister(clockIn);
            }
        } else if (!clockIn) {
            setLoading(false);
            Snackbar.make(getWindow().getDecorView(), R.string.HasSignedIn, Snackbar.LENGTH_SHORT).show();
        }

    }

    private  void transitionToRegister(boolean clockIn){
        // Resets the menu registry on an io thread, then starts the next screens on the main
        // thread. The subscription goes into the inherited disposables collection.
        Logger.debug("transition to register with clockIn=" + clockIn);
        // Do this in the background.
        Single.create(emitter -> {
            clearCacheAndNotify(emitter);

        }).subscribeOn(Schedulers.io())              // starts in background
                .observeOn(AndroidSchedulers.mainThread())                           // and finishes here.
                .subscribe(new SingleObserver<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onSuccess(Object data) {
                        Intent intent = new Intent(PinLoginActivity.this, HomeActivity.class);

                        // Launch the default app view on top of home if one is set.
                        MerchantData merchantData = talnorio.getInstance().getAppComponent().getMerchantData();
                        Intent viewIntent  = merchantData.getParentDefaultViewIntent(PinLoginActivity.this);
                        // When a default app view is set and resolves to an intent,
                        // startActivities puts Home on the back stack below that view, so going
                        // back from the view lands on Home. The clock-in extra is put only on the
                        // view intent.
                        if (merchantData.hasDefaultAppView() && viewIntent != null) {
                            if(clockIn){
                                viewIntent.putExtra("extra_clockin_key", true);
                            }
                            startActivities(new Intent[]{intent, viewIntent});

                        } else {
                            startActivity(intent);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // A failure is only logged, and no screen is started.
                        Logger.debugThrowable(throwable);
                    }
                });
    }


    private void clearCacheAndNotify(SingleEmitter emitter) throws Exception{
        // clearCache runs first and true is emitted only after it. Anything it throws reaches
        // onError through Single.create instead.
        clearCache();
        emitter.onSuccess(true);
    }


    private void clearCache(){
        // Logs when called on the main thread. transitionToRegister always calls this on an io
        // thread.
        ThreadUtil.logIfMainThread();

        talnorio.getInstance().getMenuRegistry().resetSelectedAmount();
    }

    @Override
    public void clock(String pin, boolean in) {
        if (pin.length() == 0) {
            Logger.debug("Empty pin");
            showTitledMessage(getString(R.string.PinError), getString(R.string.PinEmpty));
            return;
        }

        if (in) {
            clockInWithPin(pin);
        } else {
            clockOutWithPin(pin);
        }
    }

    private void clockOutWithPin(final String pin) {
        // Uses the same two gates as signIn. For a known PIN it makes that employee current and
        // asks the server for session info. The response, not local state, decides which role is
        // clocked out.
        Logger.debug("clock out");

        Analytics.instance.logEvent(2, "clock_out");

        final AppData appData = talnorio.getInstance().getAppComponent();

        if (appData.getMerchantData().getAllRoles().size() == 0 && !merchantLoginDone) {
            merchantLoginCallback = new AuthenticationApi.SessionListener() {
                @Override
                public void onComplete() {
                    runOnUiThread(() -> retryClockOutPin(pin));
                }

                // Loading is cleared first because beginMerchantLogin turned it on. The retried
                // call turns it on again when its request starts.
                private void retryClockOutPin(String pin) {
                    setLoading(false);
                    clockOutWithPin(pin);
                }

                @Override
                public void onStatusError(int errorCode, String errorTitle, String errorMessage) {
                    setLoading(false);
                    showTitledMessage(errorTitle, errorMessage);

                }

                @Override
                public void onFailure(Throwable e) {
                    setLoading(false);
                }
            };
            beginMerchantLogin(merchantLoginCallback);
            return;
        }

        if (!adminCheckDone && (appData.getEmployees().size() == 0 || !appData.hasSavedCgid())) {
            runAfterAdminCheck(() -> retryClockOutOnUi(pin));
            return;
        }

        final Employee user = talnorio.getInstance().getAppComponent().findEmployeeByPin(pin);
        clockOutCallback = new Callback<EmployeeStatus>() {
            @Override
            public void onResponse(Call<EmployeeStatus> call, Response<EmployeeStatus> response) {
                // Loading is cleared first. An unsuccessful HTTP response ends here with no
                // message shown.
                setLoading(false);
                if (response.isSuccessful()) {
                    EmployeeStatus status = response.body();
                    runOnUiThread(() -> handleClockOutStatus(status, user, pin));
                }
            }

            // A clock-out goes ahead only when the status is OK and reports the user as clocked
            // in. Example: the server reports clocked-in role 12, so the user's access for role 12
            // becomes the signed-in access before finishClockOut. A role the user does not have,
            // or a user not clocked in, gets a specific error.
            private void handleClockOutStatus(EmployeeStatus status, Employee user, String pin) {
                if (status != null && status.isResponseOK()) {
                    if (status.isClockedIn()) {
                        UserStoreAccess userStoreAccess = user.getStoreAccessByRoleId(status.getClockedInRoleId());
                        if (userStoreAccess != null) {
                            user.setSignedInStoreAccess(userStoreAccess);
                            finishClockOut(pin);
                        } else {
                            calcView.onClickClear();
                            String message = getString(R.string.ErrorClockOutCannotFindRole);
                            showTitledMessage(getString(R.string.ErrorClockOut), message);
                        }
                    } else {
                        calcView.onClickClear();
                        String message = getString(R.string.ErrorClockOutNotClockedIn);
                        showTitledMessage(getString(R.string.ErrorClockOut), message);
                    }
                } else {
                    calcView.onClickClear();
                    // With no response body the error is shown with an empty message.
                    String message = status != null ? status.errorMessage() : "";
                    showTitledMessage(getString(R.string.ErrorClockOut), message);
                }
            }

            @Override
            public void onFailure(Call<EmployeeStatus> call, Throwable t) {
                runOnUiThread(() -> showClockOutFailure());
            }

            private void showClockOutFailure() {
                setLoading(false);
                calcView.onClickClear();
                String message = getString(R.string.ErrorClockOut);
                showMessage(message);
            }
        };
        if (user != null) {
            talnorio.getInstance().getAppComponent().setCurrentEmployee(user);
            setLoading(true);
            AuthenticationApi.getUserSessionInfo(true, clockOutCallback);
        } else {
            handleInvalidPin();
        }

    }

    private void retryClockOutOnUi(String pin) {
        runOnUiThread(() -> retryClockOut(pin));
    }

    private void retryClockOut(String pin) {
        clockOutWithPin(pin);
    }

    // Only call this from clockOutCallback in UI thread!!
    private void finishClockOut(String pin) {
        Employee user = talnorio.getInstance().getAppComponent().getCurrentEmployee();
        if (user != null && user.getPermission(EmployeePermissions.Permission.RequireSwipeForPIN)) {
            calcView.onClickClear();
            String title = getString(R.string.SwipeRequired);
            String message = getString(R.string.SwipeRequiredMessage);
            showTitledMessage(title, message);
            return;
        }

        if (talnorio.getInstance().getAppComponent().getMerchantData().isDeclareTipsOnClockOut() && (user == null || user.getSignedInStoreAccess().hasRegisterAccess())) {
                showDeclareTipsFragment(pin);
        } else {
            clockOutWithTips(null, pin);
        }
    }


    private void clockInWithPin(final String pin){
        // Uses the same two gates as signIn. It then checks the PIN and that the employee is
        // active. An employee with more than one store access picks a role in a dialog that calls
        // back into onRoleChanged. Otherwise the first store access is used.
        Logger.debug("clock in");

        Analytics.instance.logEvent(2, "clock_in");

        final AppData appData = talnorio.getInstance().getAppComponent();
        if (appData.getMerchantData().getAllRoles().size() == 0 && !merchantLoginDone) {
            merchantLoginCallback = new AuthenticationApi.SessionListener() {
                @Override
                public void onComplete() {
                    Logger.debug("clockInUser:merchantLoginDelegate onComplete");
                    runOnUiThread(() -> retryClockInPin(pin));
                }

                // Loading is cleared because beginMerchantLogin set it. The retry runs the whole
                // clock-in path again.
                private void retryClockInPin(String pin) {
                    setLoading(false);
                    clockInWithPin(pin);
                }

                @Override
                public void onStatusError(int errorCode, String errorTitle, String errorMessage) {
                    setLoading(false);
                    showTitledMessage(errorTitle, errorMessage);
                }

                @Override
                public void onFailure(Throwable e) {
                    Logger.warnThrowable(e);
                    setLoading(false);
                }
            };
            beginMerchantLogin(merchantLoginCallback);

            return;
        }

        if (!adminCheckDone && (appData.getEmployees().size() == 0 || !appData.hasSavedCgid())) {
            runAfterAdminCheck(() -> retryClockInOnUi(pin));
            return;
        }

        Employee user = appData.findEmployeeByPin(pin);
        if (user == null) {
            handleInvalidPin();
            return;
        }

        appData.setCurrentEmployee(user);

        // The inactive employee stays set as current, because setCurrentEmployee has already run.
        if (!user.isActive()) {
            showTitledMessage(getString(R.string.LoginError), getString(R.string.ErrorInactiveUserLoginIn));
            calcView.onClickClear();
            return;
        }

        if (user.getStoreAccesses().size() > 1) {
            showChangeUserRoleDialog();
        } else {
            user.setSignedInStoreAccess(user.getStoreAccesses().get(0));
            performClockIn();
        }
    }

    private void retryClockInOnUi(String pin) {
        runOnUiThread(() -> retryClockIn(pin));
    }

    private void retryClockIn(String pin) {
        clockInWithPin(pin);
    }

    private void performClockIn() {
        // Checks the current employee again, so it works both after a direct PIN and after the
        // role dialog. It resets the clock-in and cash drawer states and records a session with
        // the clock-in flag set.
        Logger.debug("perform clock in");
        AppData appData = talnorio.getInstance().getAppComponent();
        final Employee user = appData.getCurrentEmployee();
        if (user == null || user.getPermission(EmployeePermissions.Permission.RequireSwipeForPIN)) {
            showTitledMessage(getString(R.string.SwipeRequired), getString(R.string.SwipeRequiredMessage));
            calcView.onClickClear();
            return;
        }

        user.setClockedInUnknown();
        MerchantData merchantData = appData.getMerchantData();
        merchantData.setCashDrawerStatus(MerchantData.CashDrawerStatus.Unknown);
        setLoading(true);
        AuthenticationApi.recordUserSession(0, true, new Callback<BaseResponse>() {
                    @Override
                    public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                        runOnUiThread(() -> handleClockInResponse(response));
                    }

                    private void handleClockInResponse(Response<BaseResponse> response) {
                        // The response can arrive after the activity has been destroyed, so
                        // nothing is touched in that case.
                        if (isDestroyed()) {
                            return;
                        }

                        BaseResponse baseResponse = response.body();

                        if (response.isSuccessful()) {

                            if (baseResponse.isResponseOK()) {
                                calcView.onClickClear();
                                // With no warnings the store is synced and login completes as a
                                // clock-in. Only the first warning is shown. Status code 3129
                                // gives a plain message and the login stops there. Any other
                                // warning offers an OK button that completes the login.
                                if (baseResponse.getResponseWarnings().size() == 0) {
                                    AuthenticationApi.syncMerchantStore(false, null);
                                    completeLogin(true);
                                } else {
                                    setLoading(false);
                                    ResponseWarning warning = baseResponse.getResponseWarnings().get(0);
                                    if (warning.getStatusCode().intValue() == 3129) {
                                        showTitledMessage(getString(R.string.Warning), warning.getDescription());
                                    } else {
                                        showAlertWithPositive(getString(R.string.Warning), warning.getDescription(),
                                                new DialogButton(getString(R.string.OK), (di, i) -> onWarningConfirmed(di, i)));
                                    }
                                }
                            } else {
                                setLoading(false);
                                // A body that is not OK shows its own alert.
                                baseResponse.showAlert();
                            }
                        } else {
                            setLoading(false);
                            showTitledMessage(getString(R.string.Error), response.message());
                        }
                    }

                    private void onWarningConfirmed(DialogInterface di, int i) {
                        completeLogin(true);
                    }

                    @Override
                    public void onFailure(Call<BaseResponse> call, Throwable t) {
                        setLoading(false);
                        showTitledMessage(getString(R.string.InternetConnectionProblem), getString(R.string.ClockInFailedSignInInstead));
                    }
                }

        );
    }

    /**
     * Runs the callback on the UI thread once there are no unverified local pre-auths
     * and the network queue is empty.
     */
    private void runAfterPreAuthCheck(Function0<Unit> callback) {
        // Example: two unverified local pre-auths, so the warning includes the count 2 and the
        // callback never runs. With zero, the offline queue is checked on a single background
        // thread and the result comes back to the UI.
        int preauthUnverified = talnorio.getInstance().getAppComponent().getMerchantData().localPreAuthsSize();

        if (preauthUnverified > 0) {
            showTitledMessage(getString(R.string.Warning),
                    getString(R.string.LocalPreAuthWarning, preauthUnverified));
        } else {
            ThreadUtil.runOnSingleThread(() -> checkNetworkQueue(callback));
        }
    }

    private void checkNetworkQueue(Function0 callback) {

        boolean busy = talnorio.getInstance().getOfflineQueueManager().hasPendingTasks();
        runOnUiThread(() -> runIfNetworkQueueEmpty(busy, callback));
    }

    private void runIfNetworkQueueEmpty(boolean hasQueue, Function0 callback){
        // Pending tasks block the action with a warning. Only an empty queue runs the callback.
        if (hasQueue) {
            showTitledMessage(getString(R.string.Warning),
                    getString(R.string.NetworkQueueWarning));
        } else {
            callback.invoke();
        }

    }


    @OnClick(R.id.pin_login_logout_button)
    public void logoutClicked() {

        runAfterPreAuthCheck(() -> showLogoutWarning());
    }

    private Unit showLogoutWarning() {

        showAlertWithTwoButtons(getString(R.string.Warning),
                getString(R.string.LogOutWarning),
                new DialogButton(getString(R.string.LogOut), (di, i) -> onLogoutConfirmed(di, i)),
                new DialogButton(getString(R.string.Cancel), null));
        return Unit.INSTANCE;
    }

    private void onLogoutConfirmed(DialogInterface di, int i) {

        logout();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void serverChanged(ChangeServerDialog.ServerChangedEvent event) {
        logout();
    }


    private void logout() {
        // Logs the store logout event and opens the admin login screen.
        Logger.debug("logout clicked");
        Analytics.instance.logEvent(2, "store_logout");
        AdminLoginActivity.launch(this);
    }


    private void showDeclareTipsFragment(String pin) {
        // Adds the tips fragment by tag only, with no container view, and puts it on the back
        // stack. It receives the PIN so that submitTips can pass it back to the clock-out.
        getSupportFragmentManager()
                .beginTransaction()
                .add(
                        DeclareTipsFragment.newInstance(pin),
                        DeclareTipsFragment.class.getSimpleName())
                .setCustomAnimations(R.anim.right_in, R.anim.left_out, R.anim.left_in, R.anim.right_out)
                .addToBackStack(DeclareTipsFragment.class.getSimpleName())
                .commit();
    }

    private void showTimeSheetFragment(Long userId, Long roleId) {
        // Shows the time sheet in the PIN pad's container and fades the pad to transparent.
        // onDismissed fades it back and removes the fragment.
        getSupportFragmentManager()
                .beginTransaction()
                .add(
                        R.id.pin_login_calc_container,
                        TimeSheetPrintFragment.newInstance(userId, roleId),
                        TimeSheetPrintFragment.class.getSimpleName())
                .setCustomAnimations(R.anim.right_in, R.anim.left_out, R.anim.left_in, R.anim.right_out)
                .addToBackStack(TimeSheetPrintFragment.class.getSimpleName())
                .commit();

        calcView.animate().alpha(0).start();
    }

    @Override
    public void submitTips(BigDecimal amount, String pin) {
        clockOutWithTips(amount, pin);
    }

    private void clockOutWithTips(BigDecimal amount, String pin) {
        // amount is null when no tips were asked for. The callback is also kept in
        // clockInTipsCallback.
        setLoading(true);
        AuthenticationApi.clockOut(pin, amount, (clockInTipsCallback = new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                runOnUiThread(() -> handleClockOutResponse(response));
            }

            private void handleClockOutResponse(Response<BaseResponse> response) {
                setLoading(false);
                // Loading is cleared before this check. A finishing or destroyed activity only
                // logs and touches no views.
                if (isFinishing() || isDestroyed()) {
                    Logger.debugThrowable(new IllegalStateException("Activity is Destroyed - " + isDestroyed()));
                    return;
                }

                if (response.isSuccessful()) {

                    // Any successful HTTP response closes the tips fragment before the body is
                    // examined.
                    onCancel();

                    BaseResponse baseResponse = response.body();
                    Employee user = talnorio.getInstance().getAppComponent().getCurrentEmployee();
                    // On success the role id is saved for the time sheet before the signed-in
                    // access is cleared. The clocked-out state is then saved with
                    // saveCurrentEmployees.
                    if (baseResponse.isResponseOK() && user != null) {
                        user.setClockedIn(false);
                        Long roleId = user.getSignedInStoreAccess().getRoleId();
                        user.setSignedInStoreAccess(null);
                        talnorio.getInstance().getAppComponent().saveCurrentEmployees();

                        calcView.onClickClear();
                        ViewUtil.showSnackbar(PinLoginActivity.this, String.format(getString(R.string.HasClockedOut), user.getUserName()));
                        Logger.debug("clockOutEmployee: showPrintTimeSheet");
                        showTimeSheetFragment(user.getId(), roleId);
                    } else {
                        // Example: a description of "Open orders:2,45.50" splits on the colon into
                        // a second part of "2,45.50", which gives order count 2 and total 45.50
                        // for the message. Text with no colon or no comma after it is only logged,
                        // and the user sees nothing.
                        if (baseResponse.getResponseCode().getStatusCode().equals(OPEN_ORDERS_STATUS_CODE)) {
                            String description = baseResponse.getResponseCode().getDescription();
                            String[] components = description.split(":");
                            int length = components.length;
                            if (length > 1) {
                                // Expected as "<orders>,<amount>" after the colon
                                String[] values = components[1].split(",");
                                if (values.length > 1) {
                                    String numOrders = values[0];
                                    String totalAmount = values[1];
                                    showTitledMessage(getString(R.string.ErrorClockOut),
                                            String.format(getString(R.string.ErrorClockOutWithOpenOrders), numOrders, totalAmount));
                                } else {
                                    Logger.debug("clockOutEmployee: has open orders");
                                }
                            } else {
                                Logger.debug("clockOutEmployee: No components " + length);
                            }
                        } else {
                            // Any other error code shows the server's description.
                            calcView.onClickClear();
                            String message = baseResponse.getResponseCode().getDescription();
                            showTitledMessage(getString(R.string.ErrorClockOut), message);
                            Logger.debug("clockOutEmployee: Error clock out");
                        }
                    }
                } else {
                    Logger.debug("clockOutEmployee: request failed");
                    showTitledMessage(getString(R.string.ErrorClockOut), response.message());
                }



            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                // A transport failure shows the generic clock-out error.
                setLoading(false);
                runOnUiThread(() -> showMessage(getString(R.string.ErrorClockOut)));
            }
        }));
    }


    @Override
    public void onCancel() {
        // Removes the tips fragment if it is present. It serves both as the delegate's cancel and
        // as the cleanup after a successful clock-out.
        DeclareTipsFragment frag = (DeclareTipsFragment) getSupportFragmentManager().findFragmentByTag(DeclareTipsFragment.class.getSimpleName());
        if (frag != null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .remove(frag)
                    .commit();
        }
    }

    @Override
    public void onDismissed() {
        // Restores the pad's opacity, then removes the time sheet fragment found by its tag.
        calcView.animate().alpha(1).start();
        TimeSheetPrintFragment frag = (TimeSheetPrintFragment) getSupportFragmentManager().findFragmentByTag(TimeSheetPrintFragment.class.getSimpleName());

        getSupportFragmentManager()
                .beginTransaction()
                .remove(frag)
                .commit();

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateNewOnlineOrders(NewOnlineOrdersEvent event) {
        updateOnlineOrdersCount();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showNewOnlineOrdersAlert(NewOnlineOrdersAlertEvent event) {
            talnorio.getInstance().getOnlineOrderPoller().showNewOrderAlert(this);
    }

    private void updateOnlineOrdersCount() {

        if (talnorio.getInstance().getOnlineOrderPoller().isOnlineOrderingFeatureEnabled()) {
            int numberOrders = talnorio.getInstance().getOnlineOrderPoller().getNewOnlineOrdersCount();
            if (numberOrders > 0) {
                if (numberOrders == 1) {
                    onlineOrdersCount.setText(getString(R.string.YouHaveOneNewOnlineOrder));
                } else {
                    String msg = String.format(getString(R.string.YouHaveNewOnlineOrders), numberOrders);
                    onlineOrdersCount.setText(msg);

                }
                onlineOrdersCount.setVisibility(View.VISIBLE);
            } else {
                onlineOrdersCount.setVisibility(View.INVISIBLE);
            }
        } else {
            onlineOrdersCount.setVisibility(View.INVISIBLE);
        }

    }


    private void runAfterAdminCheck(OnCompleteListener listener) {
        // Sets the flag before the request starts, so even a failed fetch is not repeated. The
        // listener runs only for a successful, OK response. A non-OK body shows its alert, and an
        // HTTP error or empty body goes to onFailure, which only logs, so the PIN action is
        // dropped.
        adminCheckDone = true;
        setLoading(true);

        EmployeeApi.getAllEmployees(new Callback<EmployeeListResponse>() {
            @Override
            public void onResponse(Call<EmployeeListResponse> call, Response<EmployeeListResponse> response) {
                setLoading(false);

                EmployeeListResponse baseResponse = response.body();
                if (response.isSuccessful() && (baseResponse != null)) {
                    if (baseResponse.isResponseOK()) {
                        if (listener != null) listener.onComplete();
                    } else {
                        baseResponse.showAlert();
                    }
                } else {
                    onFailure(call, new IllegalStateException("Response is null"));
                }
            }

            @Override
            public void onFailure(Call<EmployeeListResponse> call, Throwable t) {
                setLoading(false);
                Logger.debug(t.toString());
            }
        });
    }


    private void beginMerchantLogin(AuthenticationApi.SessionListener delegate) {
        // Marks the sync as done, shows loading and syncs the merchant store. The delegate
        // receives the result and usually retries the calling flow.
        merchantLoginDone = true;
        setLoading(true);
        AuthenticationApi.syncMerchantStore(false, delegate);
    }


    private void showChangeUserRoleDialog() {
        // Tags the role picker as coming from clock-in and makes this activity its listener, so
        // picking a role leads to onRoleChanged.
        ChangeUserRoleFragment changeRoleDialog = new ChangeUserRoleFragment();
        changeRoleDialog.setSource(ChangeUserRoleFragment.RoleSource.fromClockIn);
        changeRoleDialog.setListener(this);
        changeRoleDialog.show(getSupportFragmentManager(), ChangeUserRoleFragment.class.getSimpleName());
    }


    @Override
    public void onRoleChanged(boolean completed) {
        // Ignores the completed flag and always continues. performClockIn then checks the current
        // employee again before clocking in.
        performClockIn();
    }

}
