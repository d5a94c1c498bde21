/*
 * Runs card payments through the payment SDK singleton from Ingenico.getInstance(). It logs a
 * terminal account in and keeps its session refreshed, then finds a USB card reader and takes it
 * through firmware and setup checks. With the reader ready, it runs sales, auths, keyed entries,
 * voids, refunds and auth completions, and turns each SDK result into a PaymentResponse2 that it
 * hands to the inherited record methods. Every step is asynchronous: SDK callbacks change
 * loginState, tokenState and deviceState, then call the inherited updateTask. canProcessTask
 * returns false until the account is logged in and, for reader payments, deviceState is Ready.
 */
package com.talnorio.androidclient.model.payment.gateway;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.usb.UsbDevice;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.alnolix.mpos.sdk.Ingenico;
import com.alnolix.mpos.sdk.PaymentDevice;
import com.alnolix.mpos.sdk.callbacks.ApplicationSelectionCallback;
import com.alnolix.mpos.sdk.callbacks.DeviceSetupWithProgressCallback;
import com.alnolix.mpos.sdk.callbacks.TransactionCallback;
import com.alnolix.mpos.sdk.callbacks.UpdateFirmwareCallback;
import com.alnolix.mpos.sdk.constants.CardType;
import com.alnolix.mpos.sdk.constants.CardVerificationMethod;
import com.alnolix.mpos.sdk.constants.FirmwareUpdateAction;
import com.alnolix.mpos.sdk.constants.POSEntryMode;
import com.alnolix.mpos.sdk.data.Amount;
import com.alnolix.mpos.sdk.data.Card;
import com.alnolix.mpos.sdk.data.EmvData;
import com.alnolix.mpos.sdk.data.EmvOfflineData;
import com.alnolix.mpos.sdk.data.Product;
import com.alnolix.mpos.sdk.request.CreditAuthCompleteTransactionRequest;
import com.alnolix.mpos.sdk.request.CreditAuthTransactionRequest;
import com.alnolix.mpos.sdk.request.CreditRefundTransactionRequest;
import com.alnolix.mpos.sdk.request.CreditSaleTransactionRequest;
import com.alnolix.mpos.sdk.request.KeyedCardSaleTransactionRequest;
import com.alnolix.mpos.sdk.request.KeyedCreditAuthTransactionRequest;
import com.alnolix.mpos.sdk.request.VoidTransactionRequest;
import com.alnolix.mpos.sdk.response.TransactionResponse;
import com.valnetia.roamreaderunifiedapi.callback.DeviceStatusHandler;
import com.valnetia.roamreaderunifiedapi.constants.CommunicationType;
import com.valnetia.roamreaderunifiedapi.constants.DeviceType;
import com.valnetia.roamreaderunifiedapi.data.ApplicationIdentifier;
import com.valnetia.roamreaderunifiedapi.data.Device;
import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.common.CardData;
import com.talnorio.androidclient.model.merchant.TerminalId;
import com.talnorio.androidclient.model.payment.gateway.transaction.ProcessPaymentTransactionTask;
import com.talnorio.androidclient.model.payment.gateway.transaction.RefundVoidTransactionTask;
import com.talnorio.androidclient.model.payment.gateway.transaction.SettleTransactionTask;
import com.talnorio.androidclient.model.payment.gateway.transaction.TransactionTask;
import com.talnorio.androidclient.model.report.BaseTransactionInfo;
import com.talnorio.androidclient.talnorio;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import unnamed.BigDecimalKt;
import unnamed.CurrencyFormatter;
import unnamed.DateFormats;
import unnamed.DeviceInfo;
import unnamed.DialogButton;
import unnamed.DialogParams;
import org.greenrobot.eventbus.EventBus;
import unnamed.Logger;
import unnamed.PaymentRequest;
import unnamed.PaymentResponse2;
import unnamed.ServerEnvironment;
import unnamed.StringListHolder;
import unnamed.ThreadUtil;

/**
 * Implements the dialog listener so that the application the user picks in
 * IMSApplicationSelectionDialog reaches the SDK callback stored in applicationSelectionCallback.
 */
public class IMSPaymentGateway extends EMVPaymentGateway implements IMSApplicationSelectionDialog.Listener {
    /**
     * Joins the ids inside a processor transaction code. parseTransactionId keeps the last piece,
     * and authCompleteCallback puts the delimiter in front of a newly captured id, so "A" followed
     * by ":B" reads back as "B".
     */
    private final static String TRANSACTION_ID_DELIMETER = ":";
    /**
     * The same clerk id goes into every reader sale, reader auth and void request built here.
     */
    private final static String CLERK_ID = "1";

    /**
     * The only reader type this gateway uses; connectDevice builds the Device with it and
     * initializeDevice sets it on the SDK before selecting.
     */
    public static final DeviceType DEVICETYPE_RP45USB = DeviceType.RP45USB;

    /**
     * Milliseconds, so 500,000 is about 8.3 minutes. It is both the delay queueTokenRefresh waits
     * before its check and the age under which refreshToken treats the session as fresh.
     */
    private final static Long TOKEN_REFRESH_TIME = 500_000L;

    /**
     * Read by checkLoggedIn and written by login, logout's callback and resetSDKState. While it is
     * AttemptingLogin, a second login call cannot start before the first one answers.
     */
    private LoginState loginState = LoginState.LoggedOut;
    /**
     * While this is Refreshing, refreshToken returns true at once instead of starting another
     * refreshUserSession call; the refresh callback sets it back to Valid or None.
     */
    private TokenState tokenState = TokenState.None;
    /**
     * Set on each successful login or refresh and cleared by resetSDKState. When it is null,
     * refreshToken does not take its early "still fresh" return, so a refresh begins.
     */
    private Date lastTokenRefreshDate;

    /**
     * Records how far the reader has got, from Disconnected through Searching, CheckFirmware,
     * UpdatingFirmware, CheckSetup and SetupProcessing to Ready. activateReader switches on it to
     * resume the matching step, and cancelTask switches on it to decide how to stop.
     */
    private DeviceState deviceState = DeviceState.Disconnected;

    /**
     * Cleared when the SDK is set up and when a reader selection is cancelled.
     */
    private ArrayList<Device> foundReaders = new ArrayList<>();

    /** The payment last handed to the SDK: a task that updateTask runs again is not sent twice. */
    private ProcessPaymentTransactionTask sentPayment;

    /**
     * Holds the SDK callback from the latest application-selection request until
     * onApplicationSelected answers it; each new request replaces it.
     */
    private ApplicationSelectionCallback applicationSelectionCallback;

    /**
     * The SDK is set up as soon as the gateway exists, so merchant data must already be loaded,
     * because hostname and apiKey read it.
     */
    public IMSPaymentGateway() {
        setupSDK();
    }

    /**
     * Sets up the SDK against the chosen host and key with logging on. It then announces the
     * runtime permissions the reader flow needs and schedules a first updateTask one second later,
     * so that a task waiting for the gateway is looked at again once setup has returned.
     */
    private void setupSDK() {
        Ingenico api = Ingenico.getInstance();
        api.initialize(talnorio.getInstance(), hostname(), apiKey(), DeviceInfo.getAppVersion());
        api.setLogging(true);

        ArrayList<String> permissionList = new ArrayList<>();
        permissionList.add("android.permission.RECORD_AUDIO");
        permissionList.add("android.permission.MODIFY_AUDIO_SETTINGS");
        permissionList.add("android.permission.BLUETOOTH");
        permissionList.add("android.permission.BLUETOOTH_ADMIN");
        permissionList.add("android.permission.ACCESS_FINE_LOCATION");
        permissionList.add("android.permission.ACCESS_COARSE_LOCATION");

        // No activity is at hand here, so the permission names go out as a StringListHolder event
        // on the default EventBus for a subscriber to act on.
        EventBus.getDefault().post(new StringListHolder(permissionList));

        foundReaders.clear();

        // The one-second delay lets the constructor finish before updateTask runs on this gateway.
        ThreadUtil.runDelayed(() -> updateTask(), 1L, TimeUnit.SECONDS);
    }

    /**
     * Chosen by hostname when no custom server is set: demo gateways use the test host, all others
     * the production host.
     */
    private static final String ENV_PROD = "https://mcm.roamdata.com";
    private static final String ENV_TEST = "https://uatmcm.roamdata.com";

    /**
     * The SDK host comes from the custom server setting when that is selected, otherwise from the
     * merchant gateway's demo flag.
     */
    private String hostname() {
        // With the custom server chosen (ServerEnvironment), the payment service is reached there too.
        if (ServerEnvironment.getCurrent(talnorio.getInstance()).environmentType == ServerEnvironment.EnvironmentType.Custom) {
            // Removes every trailing slash, so a base URL ending in "//" loses both and the SDK
            // receives the bare base.
            return ServerEnvironment.getCustomServerUrl(talnorio.getInstance()).replaceAll("/+$", "");
        }
        return talnorio.getInstance().getAppComponent().getMerchantData().merchantStoreInfo().getGatewayInfo().isDemo()
                ? ENV_TEST : ENV_PROD;
    }

    private static final String PROD_API_KEY = "YOUR_PROD_API_KEY";
    private static final String TEST_API_KEY = "YOUR_TEST_API_KEY";

    /**
     * Keyed off the same demo flag as hostname, so a demo merchant gets the test key together with
     * the test host.
     */
    private String apiKey() {
        return talnorio.getInstance().getAppComponent().getMerchantData().merchantStoreInfo().getGatewayInfo().isDemo()
                ? TEST_API_KEY : PROD_API_KEY;
    }

    /**
     * Declares the extra features this gateway handles on top of the base gateway; any feature not
     * listed is decided by EMVPaymentGateway.
     */
    @Override
    public boolean supports(GatewayFeature feature) {
        switch (feature) {
            case OnDeviceManualEntry:
            case TipAdjust:
            case Refunds:
            case AccountLogin:
            case TerminalId:
                return true;
            default:
                return super.supports(feature);
        }
    }

    /**
     * Retail stores report no settlement step; every other store type reports ClientSettle.
     */
    @Override
    public GatewaySettlementType gatewaySettlementType() {
        return talnorio.getInstance().getAppComponent().getMerchantData().merchantStoreInfo().isRetail()
                ? GatewaySettlementType.None : GatewaySettlementType.ClientSettle;
    }

    /**
     * Gates a task in order. The base check comes first, then the login check, which may start a
     * login or token refresh and return false. For payments, keyed entries then pass, and reader
     * payments need activateReader to report Ready. Each false return leaves an asynchronous step
     * running whose callback calls updateTask.
     */
    @Override
    public boolean canProcessTask(TransactionTask transaction) {
        if (!super.canProcessTask(transaction)) {
            return false;
        }

        if (!checkLoggedIn()) {
            return false;
        }

        switch (transaction.transactionType) {
            case ProcessPayment:
                // Short-circuit evaluation means a keyed payment never touches the reader state
                // machine, so manual entry works with no reader attached.
                return processPaymentTask().orderPayment.isKeyedIn() || activateReader();
            default:
                return true;
        }
    }

    /**
     * Stops whatever stage the reader is in. A search stops the SDK search and USB monitoring, a
     * selection drops the found readers, and a firmware update only moves the state back to
     * Connected. A running transaction is aborted in the SDK. Every case except the aborted
     * transaction then runs the base cancel.
     */
    @Override
    public void cancelTask() {
        switch (deviceState) {
            case Searching:
                Logger.debug("stop reader search");
                Ingenico.getInstance().device().stopSearch();
                stopAutoDiscovery();
                deviceState = DeviceState.Disconnected;
                break;
            case Selecting:
                Logger.debug("stop reader selection");
                foundReaders.clear();
                deviceState = DeviceState.Disconnected;
                break;
            case UpdatingFirmware:
                Logger.debug("stop reader firmware update");
                deviceState = DeviceState.Connected;
                break;
            case Ready:
                // With no current task there is nothing to abort, so the case falls through to the
                // base cancel like the idle states.
                if (currentTask == null) {
                    break;
                }

                Logger.debug("aborting transaction");
                Ingenico.getInstance().payment().abortTransaction();
                deviceState = DeviceState.Connected;
                // Returns without the base cancel, so after an SDK abort the task is left for the
                // transaction callback rather than ended here.
                return;
        }

        super.cancelTask();
    }

    /**
     * USB monitoring is stopped only while a search is running, because only startAutoDiscovery
     * registers it. The SDK is released before the base teardown.
     */
    @Override
    public void destroy() {
        if (deviceState == DeviceState.Searching) {
            stopAutoDiscovery();
        }
        Ingenico api = Ingenico.getInstance();
        api.release();

        super.destroy();
    }

    //region Account

    private String username() {
        // The login username is the terminal id and the password is the terminal key, both read
        // from the shared TerminalId object.
        return TerminalId.INSTANCE.getTerminalId();
    }

    private String password() {
        return TerminalId.INSTANCE.getTerminalKey();
    }

    /**
     * Returns true only when the state is LoggedIn, the SDK still has a user object and
     * refreshToken starts nothing. A LoggedOut state starts login and returns false. A pending
     * login returns false. A missing user object resets the state to LoggedOut, so the next call
     * logs in.
     */
    private boolean checkLoggedIn() {
        switch (loginState) {
            case AttemptingLogin:
                Logger.debug("already attempting login");
                break;
            case LoggedOut:
                login();
                break;
            case LoggedIn:
                if (Ingenico.getInstance().user() == null) {
                    loginState = LoginState.LoggedOut;
                    break;
                }

                // refreshToken returns true while a refresh is running or has just started, so the
                // caller waits for its callback's updateTask.
                return !refreshToken();
        }

        return false;
    }

    /**
     * Marks the attempt before calling the SDK, so calls to checkLoggedIn that arrive before the
     * answer do not start a second login. Success sets the token valid, stamps its time, chains
     * the periodic refresh and calls updateTask. Failure posts the reason and resets to LoggedOut,
     * so the next canProcessTask tries again.
     */
    private void login() {
        loginState = LoginState.AttemptingLogin;
        Logger.debug("attempting log in");

        String username = username();
        String password = password();

        Ingenico.getInstance().user().login(username, password, (transactionResponseCode, userProfile) -> {
            if (transactionResponseCode == 0) {
                transactionStatusChanged(TransactionStatus.Processing, "IMS Account Authenticated");

                Logger.debug("login success");
                loginState = LoginState.LoggedIn;
                tokenState = TokenState.Valid;
                lastTokenRefreshDate = new Date();

                queueTokenRefresh();
                updateTask();
            } else {
                // parseResponseCodeText can itself reset the login state for session-related
                // codes; the reset that follows leaves the same result.
                String responseText = parseResponseCodeText(transactionResponseCode);
                Logger.debug("login failed: [" + transactionResponseCode + "]" + responseText);
                transactionStatusChanged(TransactionStatus.Warning, "IMS Account Authentication Failed:\n" + responseText);

                resetSDKState();
            }
        });
    }

    /**
     * Does nothing unless logged in. The state stays LoggedIn until the SDK answers, and
     * resetSDKState then runs whatever code comes back.
     */
    @Override
    public void logout() {
        if(loginState != LoginState.LoggedIn) {
            return;
        }

        Logger.debug("Logging off");
        Ingenico.getInstance().user().logOff(transactionResponseCode -> {
            Logger.debug("loggoff: " + transactionResponseCode);
            resetSDKState();
        });
    }

    /**
     * Clears only account state; deviceState and any connected reader are left as they are.
     */
    private void resetSDKState() {
        loginState = LoginState.LoggedOut;
        tokenState = TokenState.None;
        lastTokenRefreshDate = null;
    }

    /**
     * After TOKEN_REFRESH_TIME on an IO thread, runs checkLoggedIn, which reaches refreshToken
     * when still logged in. Each successful refresh queues the next one, forming a chain. For
     * example, a refresh at 0 ms is checked again at about 500,000 ms.
     */
    private void queueTokenRefresh() {
        ThreadUtil.runDelayedOnIo(() -> {
            Logger.debug("refresh token");
            checkLoggedIn();
        }, TOKEN_REFRESH_TIME, TimeUnit.MILLISECONDS);
    }

    /**
     * Returns true when a refresh is running or has just been started, meaning "not ready yet". It
     * returns false when the last refresh is recent enough. The age is the negated millisUntil of
     * the last refresh time, so a stamp 600,000 ms in the past gives 600,000, which is above the
     * threshold and starts a refresh.
     */
    private boolean refreshToken() {
        switch (tokenState) {
            case Refreshing:
                Logger.debug("already refreshing token");
                return true;
            default:
                Long elapsed = -DateFormats.millisUntil(lastTokenRefreshDate);

                // Only an age strictly above the threshold refreshes; an age of exactly 500,000 ms
                // still counts as fresh.
                if (lastTokenRefreshDate != null && elapsed <= TOKEN_REFRESH_TIME) {
                    return false;
                }

                tokenState = TokenState.Refreshing;
                transactionStatusChanged(TransactionStatus.Processing, "Refreshing User Session");

                Ingenico.getInstance().user().refreshUserSession((transactionResponseCode, userProfile) -> {
                    // Success is judged by a non-null profile, not by the response code. On
                    // failure the token goes to None but loginState stays LoggedIn, so the next
                    // checkLoggedIn tries another refresh. updateTask runs either way.
                    if (userProfile != null) {
                        Logger.debug("user profile found! tokenState = Valid");
                        lastTokenRefreshDate = new Date();
                        tokenState = TokenState.Valid;
                        queueTokenRefresh();
                    } else {
                        Logger.debug("user profile = null tokenState = None");
                        tokenState = TokenState.None;
                    }

                    updateTask();
                });

                return true;
        }
    }

    //endregion

    //region Device

    private boolean activateReader() {
        // Resumes the reader pipeline from the current deviceState and returns true only in Ready
        // with a connected SDK device. Every other branch starts or repeats one asynchronous step,
        // or posts a status, and returns false. The callbacks of those steps move deviceState
        // forward and call updateTask, which comes back here.
        PaymentDevice device = Ingenico.getInstance().device();

        switch (deviceState) {
            case Disconnected:
                findCardReaders();
                break;
            case Searching:
                transactionStatusChanged(TransactionStatus.Processing, "Already searching for readers");
                break;
            case Selecting:
                transactionStatusChanged(TransactionStatus.Processing, "Already selecting readers");
                break;
            case Connected:
                // The Connected state alone is not trusted; a device the SDK reports as
                // disconnected sends the flow back to discovery.
                if (device.connected()) {
                    checkFirmware();
                } else {
                    deviceState = DeviceState.Disconnected;
                    findCardReaders();
                }
                break;
            case CheckFirmware:
                checkFirmware();
                break;
            case UpdatingFirmware:
                updateFirmware();
                break;
            case CheckSetup:
                checkDeviceSetup();
                break;
            case SetupProcessing:
                setupDevice();
                break;
            case Ready:
                if (device != null && device.connected()) {
                    return true;
                } else {
                    Logger.debug("reader state connected but payment device unconnected");
                    deviceState = DeviceState.Disconnected;
                    transactionStatusChanged(TransactionStatus.Warning, "Reader is no longer connected");
                }
                break;
        }

        return false;
    }

    /**
     * Reports whether a wired audio output is present. Below API 23 it asks AudioManager directly.
     * From API 23 it scans the output devices for wired headset, wired headphones or analog or
     * digital line types. A missing AudioManager gives false.
     */
    private boolean isWiredHeadsetOn() {
        AudioManager AManager = (AudioManager)talnorio.getInstance().getSystemService(Context.AUDIO_SERVICE);
        if(AManager == null) {
            return false;
        }

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return AManager.isWiredHeadsetOn();
        }

        AudioDeviceInfo[] audioDevices = AManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
        for(AudioDeviceInfo deviceInfo : audioDevices) {
            int deviceType = deviceInfo.getType();
            if(deviceType == AudioDeviceInfo.TYPE_WIRED_HEADSET
                    || deviceType == AudioDeviceInfo.TYPE_WIRED_HEADPHONES
                    || deviceType == AudioDeviceInfo.TYPE_LINE_ANALOG
                    || deviceType == AudioDeviceInfo.TYPE_LINE_DIGITAL) {
                return true;
            }
        }

        return false;
    }

    /**
     * The status handler is registered before discovery starts, so connect, disconnect and error
     * events from the device reach deviceStatusHandler.
     */
    private void findCardReaders() {
        Logger.debug("find card readers");

        Ingenico.getInstance().device().registerConnectionStatusUpdates(deviceStatusHandler);

        startAutoDiscovery();
    }

    /**
     * Repeated calls while a search is running return early, so the USB listener is not registered
     * twice. The state is set to Searching before monitoring starts.
     */
    private void startAutoDiscovery() {
        if(deviceState == DeviceState.Searching) {
            Logger.debug("Already searching");
            return;
        }

        deviceState = DeviceState.Searching;
        Logger.debug("startAutoDiscovery");

        IngenicoUsbDeviceAttachmentMonitor.getInstance().register(usbDeviceAttachmentListener);
        IngenicoUsbDeviceAttachmentMonitor.getInstance().start(talnorio.getInstance());
    }


    /**
     * Leaves deviceState untouched; each caller sets the state that follows.
     */
    private void stopAutoDiscovery() {
        Logger.debug("stopAutoDiscovery");

        IngenicoUsbDeviceAttachmentMonitor.getInstance().unregister(usbDeviceAttachmentListener);
        IngenicoUsbDeviceAttachmentMonitor.getInstance().stop();
    }


    /**
     * Reacts to the first attached USB device while the SDK has no connected reader. It stops
     * monitoring before connecting, so a second attach event cannot start a parallel connection.
     */
    private final IngenicoUsbDeviceAttachmentMonitor.Listener usbDeviceAttachmentListener = new IngenicoUsbDeviceAttachmentMonitor.Listener() {
        @Override
        public void attached(UsbDevice usbDevice, boolean hasPermission) {
            if (Ingenico.getInstance().device().connected()) return;

            stopAutoDiscovery();
            connectDevice(usbDevice);
        }

        @Override
        public void detached(UsbDevice usbDevice) {}
    };

    /**
     * Wraps the USB device in an SDK Device, using its system device name as both name and
     * identifier. A previously initialized SDK device is released first and the new one is
     * initialized in the release callback, so the two sessions never overlap.
     */
    private void connectDevice(UsbDevice device) {
        Device roamDevice = new Device(
                DEVICETYPE_RP45USB,
                CommunicationType.Usb,
                device.getDeviceName(),
                device.getDeviceName()
        );

        Logger.debug("Connecting to::" + roamDevice.toString());

        if(Ingenico.getInstance().device().initialized()) {
            Ingenico.getInstance().device().release(() -> {
                initializeDevice(roamDevice);
            });
        } else {
            initializeDevice(roamDevice);
        }
    }

    /**
     * Sets the type, selects the device and initializes it, in that order. A SecurityException
     * puts the state back to Disconnected; monitoring was already stopped on attach, so the next
     * activateReader call restarts discovery through findCardReaders.
     */
    private void initializeDevice(Device roamDevice) {
        Logger.debug("initialize device");

        try {
            Ingenico.getInstance().device().setDeviceType(DEVICETYPE_RP45USB);
            Ingenico.getInstance().device().select(roamDevice);
            Ingenico.getInstance().device().initialize(talnorio.getInstance());
        } catch (SecurityException e) {
            Logger.debugThrowable(e);
            deviceState = DeviceState.Disconnected;
        }
    }

    /**
     * Connection events drive the reader pipeline. A connection starts the firmware check, and a
     * disconnect or error returns to Disconnected and restarts USB discovery, so a reader that is
     * plugged back in connects again.
     */
    private DeviceStatusHandler deviceStatusHandler = new DeviceStatusHandler() {
        @Override
        public void onConnected() {
            Logger.debug("onConnected");
            checkFirmware();
        }

        @Override
        public void onDisconnected() {
            Logger.debug("onDisconnected");
            deviceState = DeviceState.Disconnected;
            startAutoDiscovery();
        }

        @Override
        public void onError(String errorMessage) {
            Logger.debug("onError");
            deviceState = DeviceState.Disconnected;
            startAutoDiscovery();
        }
    };

    /**
     * Asks the SDK whether a firmware update exists. Required starts the update, Optional asks the
     * user through a dialog, and any other action moves straight to the setup check. A failed
     * check posts a warning and still goes on to the setup check, so the reader stays usable.
     */
    private void checkFirmware() {
        deviceState = DeviceState.CheckFirmware;

        Ingenico.getInstance().device().checkFirmwareUpdate((transactionResponseCode, firmwareUpdateAction, firmwareInfo) -> {
            if(transactionResponseCode == 0) {
                switch (firmwareUpdateAction) {
                    case Required:
                        Logger.debug("firmware update required");
                        updateFirmware();
                        break;
                    case Optional:
                        Logger.debug("firmware update optional");

                        // The dialog is posted on the EventBus; Update starts updateFirmware, and
                        // Cancel moves on to checkDeviceSetup with the current firmware.
                        EventBus.getDefault().post(new DialogParams("Update Firmware", "Do you want to update the devices firmware?",
                                new DialogButton("Update", (dialog, which) -> {
                                    transactionStatusChanged(TransactionStatus.Processing, "Updating Firmware");
                                    updateFirmware();
                                }),
                                new DialogButton("Cancel", (dialog, which) -> {
                                    if(firmwareUpdateAction != FirmwareUpdateAction.Required) {
                                        checkDeviceSetup();
                                    }
                                })
                        ));
                        break;
                    default: {
                        Logger.debug("no firmware update: " + String.valueOf(firmwareUpdateAction));
                        checkDeviceSetup();
                        break;
                    }
                }
            } else {
                String responseText = parseResponseCodeText(transactionResponseCode);
                Logger.debug("firmware update failed: [" + transactionResponseCode + "] " + responseText);
                transactionStatusChanged(TransactionStatus.Warning, "Check Firmware Update Complete failed: " + responseText);
                checkDeviceSetup();
            }
        });
    }

    /**
     * Streams download and install progress as Processing statuses, for example "Downloading
     * firmware [512 / 2048] bytes". A failed update posts the reason and still continues to
     * checkDeviceSetup; a successful one posts only a status message.
     */
    private void updateFirmware() {
        Logger.debug("Starting firmware update");
        deviceState = DeviceState.UpdatingFirmware;

        Ingenico.getInstance().device().updateFirmware(new UpdateFirmwareCallback() {
            @Override
            public void downloadProgress(Long bytesCopied, Long totalSize) {
                String message = "Downloading firmware [" + bytesCopied +
                  " / " + totalSize + "] bytes";

                Logger.debug(message);
                transactionStatusChanged(TransactionStatus.Processing, message);
            }

            @Override
            public void updateProgress(Integer currentOperation, Integer totalOperations) {
                String message = "Updating firmware [" + currentOperation + " / " + totalOperations + "]";

                Logger.debug(message);
                transactionStatusChanged(TransactionStatus.Processing, message);
            }

            @Override
            public void done(Integer transactionResponseCode) {
                if (transactionResponseCode == 0) {
                    Logger.debug("Firmware update successful");
                    transactionStatusChanged(TransactionStatus.Processing, "Firmware update successful");
                } else {
                    String responseText = parseResponseCodeText(transactionResponseCode);
                    Logger.debug("Firmware update failed: [" + transactionResponseCode + "] " + responseText);

                    transactionStatusChanged(TransactionStatus.Warning, "Firmware update failed: " + responseText);

                    checkDeviceSetup();
                }
            }
        });
    }

    /**
     * Asks the SDK whether the reader needs setup. If it does not, the reader becomes Ready and
     * updateTask runs; otherwise setupDevice starts. A failed check posts a warning and leaves the
     * state at CheckSetup, so the next activateReader call repeats the check.
     */
    private void checkDeviceSetup() {
        deviceState = DeviceState.CheckSetup;
        Logger.debug("check setup");

        Ingenico.getInstance().device().checkDeviceSetup((transactionResponseCode, deviceSetupRequired) -> {
            if (transactionResponseCode == 0) {
                if (deviceSetupRequired) {
                    Logger.debug("Device Setup Required");
                    transactionStatusChanged(TransactionStatus.Processing, "Device Setup Required");
                    setupDevice();
                } else {
                    Logger.debug("Setup not required");
                    deviceState = DeviceState.Ready;
                    updateTask();
                }
            } else {
                String responseText = parseResponseCodeText(transactionResponseCode);
                Logger.debug("check device setup failed: [" + transactionResponseCode + "] " + responseText);
                transactionStatusChanged(TransactionStatus.Warning, "Check device setup failed: " + responseText);
            }
        });
    }

    /**
     * Runs SDK reader setup with progress messages such as "Setting up your card reader [2/5]".
     * Success or failure, done marks the reader Ready and calls updateTask; a failure is reported
     * with its raw numeric code.
     */
    private void setupDevice() {
        deviceState = DeviceState.SetupProcessing;
        Logger.debug("setup device");

        Ingenico.getInstance().device().setup(new DeviceSetupWithProgressCallback() {

            @Override
            public void done(Integer transactionResponseCode) {
                if (transactionResponseCode == 0) {
                    transactionStatusChanged(TransactionStatus.Processing, "Setup Complete");
                } else {
                    transactionStatusChanged(TransactionStatus.Warning, "Setup Failed: " + transactionResponseCode);
                }
                deviceState = DeviceState.Ready;
                updateTask();
            }

            @Override
            public void setupProgress(int currentOperation, int totalOperations) {
                String message = "Setting up your card reader [" + currentOperation +
                  "/" + totalOperations + "]";
                Logger.debug(message);
                transactionStatusChanged(TransactionStatus.Processing, message);
            }
        });
    }

    //endregion

    //region payment

    @Override
    public void processPaymentTask(ProcessPaymentTransactionTask transaction) {
        // A task object that has already been handed over is dropped. sentPayment is set before
        // anything is sent, so a re-entry during dispatch is also caught. Keyed payments are tried
        // first, and everything else goes to the reader.
        if(transaction == sentPayment) {
            Logger.debug("payment already sent");
            return;
        }
        sentPayment = transaction;
        if(processManualCreditPayment(transaction)) {
            return;
        }

        processReaderPayment(transaction);
    }

    /**
     * Returns false for payments that are not keyed, leaving them to the reader path. Otherwise it
     * builds a Card from the typed number, expiry, CVV and zip, marked as Keyed entry. It sends an
     * auth when tips are adjusted after processing and a sale otherwise, both answered by
     * paymentCallback.
     */
    private boolean processManualCreditPayment(ProcessPaymentTransactionTask transaction) {
        if(!transaction.orderPayment.isKeyedIn()) {
            return false;
        }

        PaymentRequest request = transaction.orderPayment.getPaymentRequest();
        // The SDK Amount takes whole minor units, so the BigDecimal goes through
        // CurrencyFormatter.toMinorUnits and is narrowed to int.
        IMSAmount amount = new IMSAmount(request.getAmount());

        Card card = new Card(
            request.getCardNumber(), request.getExpDate(), request.getCvv(),request.getZip(),
            POSEntryMode.Keyed
        );

        if(isPostProcessAdjustTip()) {
            Logger.debug("manual entry auth");

            KeyedCreditAuthTransactionRequest keyedCreditAuthTransactionRequest = new KeyedCreditAuthTransactionRequest(
                    card, amount, false
            );

            Ingenico.getInstance().payment().processKeyedCreditAuthTransaction(
                    keyedCreditAuthTransactionRequest, paymentCallback
            );
        } else {
            Logger.debug("manual entry sale");

            KeyedCardSaleTransactionRequest keyedDebitSaleTransactionRequest = new KeyedCardSaleTransactionRequest(
                    card, amount, true
            );

            Ingenico.getInstance().payment().processKeyedTransaction(
                    keyedDebitSaleTransactionRequest, paymentCallback
            );
        }

        return true;
    }

    /**
     * Sends a reader payment as an auth when tips are adjusted later and as a sale otherwise. The
     * chosen auth type is written back into the PaymentRequest, so the recorded request matches
     * what was sent.
     */
    private void processReaderPayment(ProcessPaymentTransactionTask transaction) {
        Logger.debug("process payment");

        IMSAmount amount = new IMSAmount(transaction.orderPayment.getPaymentRequest().getAmount());

        // Appends the current epoch seconds to the order's transaction code, so two attempts for
        // one order carry different ids; code "ORD1" at 123456 seconds gives "ORD1123456". The
        // same id fills two positions in the request.
        String transactionId = transaction.orderDetails.getTransactionCode()+DateFormats.nowInSeconds();

        if(isPostProcessAdjustTip()) {
            Logger.debug("process auth payment");
            transaction.orderPayment.getPaymentRequest().setAuthType("AUTHONLY");

            CreditAuthTransactionRequest creditAuthTransactionRequest = new CreditAuthTransactionRequest(
                    amount, getProductList(transaction, amount),
                    CLERK_ID, null, null, null, null, transactionId, false, null,
                    transactionId, false
            );

            Ingenico.getInstance().payment().processCreditAuthTransactionWithCardReader(
                    creditAuthTransactionRequest, paymentCallback
            );
        } else {
            Logger.debug("process sale payment");
            transaction.orderPayment.getPaymentRequest().setAuthType("SALE");

            CreditSaleTransactionRequest creditSaleTransactionRequest = new CreditSaleTransactionRequest(
                    amount, getProductList(transaction, amount),
                    CLERK_ID, null, null, null, null, transactionId, false, null,
                    transactionId, true
            );

            Ingenico.getInstance().payment().processCreditSaleTransactionWithCardReader(
                    creditSaleTransactionRequest, paymentCallback
            );
        }
    }

    /**
     * Builds a single product named by the order's transaction code and priced at the amount's
     * subtotal, so the SDK sees one item for the whole payment.
     */
    private List<Product> getProductList(ProcessPaymentTransactionTask transaction, Amount amount) {
        List<Product> productList = new ArrayList<>();

        Product product = new Product(
                transaction.orderDetails.getTransactionCode(), amount.getSubtotal(), "", null, 1
        );

        productList.add(product);
        return productList;
    }

    /**
     * Shared by keyed and reader payments. Progress goes to handleTransactionProgress, application
     * choice goes to the dialog, and done turns the SDK result into exactly one recorded
     * PaymentResponse2.
     */
    private final TransactionCallback paymentCallback = new TransactionCallback() {
        @Override
        public void updateProgress(Integer transactionResponseCode, String progressText) {
            handleTransactionProgress(transactionResponseCode, progressText);
        }

        @Override
        public void applicationSelection(List<ApplicationIdentifier> applicationIdentifierList, ApplicationSelectionCallback applicationSelectionCallback) {
            showApplicationSelectionDialog(applicationIdentifierList, applicationSelectionCallback);
        }

        @Override
        public void done(Integer transactionResponseCode, TransactionResponse transactionResponse) {
            PaymentResponse2 response = new PaymentResponse2();
            Logger.debug("payment transactionDone::" + transactionResponseCode);

            // With no response object there is nothing to copy, so a FAILED response is built from
            // the outer code and its text and recorded at once.
            if(transactionResponse == null) {
                Logger.debug("transactionResponse is NULL!");
                response.setStatus("FAILED");
                response.setErrorTitle(talnorio.getInstance().getString(R.string.PaymentError));
                response.setErrorCode(transactionResponseCode.toString());
                response.setErrorMessage(parseResponseCodeText(transactionResponseCode));
                recordPaymentResponse(response);
                return;
            }

            Logger.debug(transactionResponse.toString());

            // Reads the current payment task's request and updates its amount, card, entry mode
            // and notes from what the reader reported.
            PaymentRequest request = processPaymentTask().orderPayment.getPaymentRequest();

            if(!TextUtils.isEmpty(transactionResponse.getTransactionId())) {
                response.setExtTxnId(transactionResponse.getTransactionId());
            }

            updatePaymentRequest(request, transactionResponse);
            updatePaymentResponse(response, transactionResponse);

            response.getProcessorResponse().put("responseCode", transactionResponseCode.toString());
            response.getProcessorResponse().put("authorizedAmount", transactionResponse.getAuthorizedAmount().toString());

            // An outer code of 0 only means the SDK exchange finished; the inner response code
            // decides approval. Any non-approved inner code is recorded as FAILED with the
            // PaymentError title, while a non-zero outer code uses PaymentDeclined.
            if (transactionResponseCode == 0) {
                Logger.debug("Success");

                switch (transactionResponse.getTransactionResponseCode()) {
                    case Approved:
                        response.setStatus("SUCCESS");
                        break;
                    case Declined:
                    case BinaryDataResponse:
                    case InvalidPassPhrase:
                    case PassPhraseExpired:
                    case Referral:
                    case VerifyError:
                    case Unknown:
                        response.setStatus("FAILED");
                        response.setErrorTitle(talnorio.getInstance().getString(R.string.PaymentError));
                        response.setErrorMessage(transactionResponse.getTransactionResponseCode().name());
                        response.setErrorCode(transactionResponse.getTransactionResponseCode().toString());
                        break;
                }

                // When a signature upload is needed, recording waits for the upload callback and
                // happens whatever the upload code is. The response is still recorded once, after
                // the upload.
                if(shouldUploadSignature(transactionResponse)) {
                    Logger.debug("Uploading Signature");

                    Ingenico.getInstance().user().uploadSignature(
                            transactionResponse.getTransactionId(),
                            signatureImage(), uploadResponseCode -> {
                        Logger.debug("upload signature done: " + String.valueOf(uploadResponseCode));

                        recordPaymentResponse(response);
                    });

                    // Without this return the response would also be recorded below, before the
                    // upload finished.
                    return;
                }
            } else {
                Logger.debug("Failed : " + transactionResponseCode);
                response.setStatus("FAILED");
                response.setErrorTitle(talnorio.getInstance().getString(R.string.PaymentDeclined));
                response.setErrorCode(transactionResponseCode.toString());
                response.setErrorMessage(parseResponseCodeText(transactionResponseCode));
            }

            recordPaymentResponse(response);
        }
    };

    /**
     * A signature is uploaded only when there is a transaction id, the cardholder method is
     * Signature or PinAndSignature, and the entry was contact EMV, contactless EMV or a magstripe
     * fallback from EMV. For example, contactless EMV with PinAndSignature gives true, and Keyed
     * with Signature gives false.
     */
    private boolean shouldUploadSignature(TransactionResponse transactionResponse) {
        if(transactionResponse == null || TextUtils.isEmpty(transactionResponse.getTransactionId())) {
            return false;
        }

        CardVerificationMethod verificationMethod = transactionResponse.getCardVerificationMethod();
        POSEntryMode entryMode = transactionResponse.getPosEntryMode();

        return (verificationMethod == CardVerificationMethod.Signature ||
                verificationMethod == CardVerificationMethod.PinAndSignature) &&
                (entryMode == POSEntryMode.ContactEMV ||
                entryMode == POSEntryMode.ContactlessEMV ||
                entryMode == POSEntryMode.MagStripeEMVFail);
    }

    /**
     * Encodes the bundled signature drawable as a JPEG at quality 100 and returns it as Base64
     * without line breaks, so the same image is uploaded for every payment.
     */
    private String signatureImage() {
        Bitmap bitmap = BitmapFactory.decodeResource(talnorio.getInstance().getResources(), R.drawable.signature);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        return Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * The amount is rewritten only when the authorized minor units equal the requested ones. For
     * example, a request of 12.3 converting to 1230, with 1230 authorized, becomes
     * fromMinorUnits(1230); a different authorized value leaves the amount unchanged. The raw SDK
     * enum names go into processorReqParams next to the mapped values.
     */
    private void updatePaymentRequest(PaymentRequest request, TransactionResponse transactionResponse) {
        if(transactionResponse.getAuthorizedAmount().longValue() == CurrencyFormatter.toMinorUnits(request.getAmount())) {
            request.setAmount(CurrencyFormatter.fromMinorUnits(transactionResponse.getAuthorizedAmount().longValue()));
        }

        request.getProcessorReqParams().put("cardVerificationMethod", transactionResponse.getCardVerificationMethod().name());
        request.setCardValidation(parseCardValidation(transactionResponse.getCardVerificationMethod()));

        request.getProcessorReqParams().put("posEntryMode", transactionResponse.getPosEntryMode().name());
        request.setEntryType(parseEntryType(transactionResponse.getPosEntryMode()));

        request.getProcessorReqParams().put("cardType", transactionResponse.getCardType().name());
        request.setCardType(parseCardType(transactionResponse.getCardType()));

        // An empty redacted number keeps the card number already on the request, such as one typed
        // in for keyed entry.
        if(transactionResponse.getRedactedCardNumber().length() > 0) {
            request.setCardNumber(transactionResponse.getRedactedCardNumber());
        }

        request.setPaymentNotes(parsePaymentNotes(transactionResponse));
    }

    /**
     * Joins the EMV fields that are present into lines. The separator starts empty, so the first
     * line has no leading newline; with only AID and TVR present the result is "AID: x\nTVR: y".
     * No EMV data gives an empty string.
     */
    private String parsePaymentNotes(TransactionResponse transactionResponse) {
        StringBuilder notes = new StringBuilder();

        String separator = "";

        if(transactionResponse.getEmvData() != null) {
            EmvData emvData = transactionResponse.getEmvData();

            if(!TextUtils.isEmpty(emvData.getAppIdentifier())) {
                notes.append("AID: " + emvData.getAppIdentifier());
                separator = "\n";
            }

            if(emvData.getEmvOfflineData() != null) {
                EmvOfflineData offlineData = emvData.getEmvOfflineData();

                if(!TextUtils.isEmpty(offlineData.getMid())) {
                    notes.append(separator+"MID: " + offlineData.getMid());
                    separator = "\n";
                }
                if(!TextUtils.isEmpty(offlineData.getTid())) {
                    notes.append(separator+"TID: " + offlineData.getTid());
                    separator = "\n";
                }

                if(!TextUtils.isEmpty(offlineData.getTvr())) {
                    notes.append(separator+"TVR: " + offlineData.getTvr());
                    separator = "\n";
                }

                if(!TextUtils.isEmpty(offlineData.getTsi())) {
                    notes.append(separator + "TSI: " + offlineData.getTsi());
                    separator = "\n";
                }

                if(!TextUtils.isEmpty(offlineData.getAppCryptogram())) {
                    notes.append(separator+"AC: " + offlineData.getAppCryptogram());
                    separator = "\n";
                }

                if(!TextUtils.isEmpty(offlineData.getArc())) {
                    notes.append(separator+"ARC: " + offlineData.getArc());
                }
            }
        }

        return notes.toString();
    }

    /**
     * Copies the auth code, then adds each optional processor field only when it is non-null or
     * non-empty, so a missing key means the SDK did not supply that value. A null response leaves
     * the response unchanged.
     */
    private void updatePaymentResponse(PaymentResponse2 response, TransactionResponse transactionResponse) {
        if(transactionResponse == null) {
            Logger.debug("empty transaction response!");
            return;
        }

        HashMap<String, String> processorResponse = response.getProcessorResponse();

        response.setAuthCode(transactionResponse.getAuthCode());

        if(transactionResponse.getSubmittedAmount() != null) {
            processorResponse.put("submittedAmount", transactionResponse.getSubmittedAmount().toString());
        }

        if(!TextUtils.isEmpty(transactionResponse.getUniqueCardIdentifier())) {
            processorResponse.put("uniqueCardIdentifier", transactionResponse.getUniqueCardIdentifier());
        }

        if(transactionResponse.getAvailableBalance() != null) {
            processorResponse.put("availableBalance", transactionResponse.getAvailableBalance().toString());
        }

        if(!TextUtils.isEmpty(transactionResponse.getTransactionGUID())) {
            processorResponse.put("transactionGUID", transactionResponse.getTransactionGUID());
        }

        if(!TextUtils.isEmpty(transactionResponse.getTransactionGroupId())) {
            processorResponse.put("transactionGroupId", transactionResponse.getTransactionGroupId());
        }
    }

    /**
     * Maps SDK card types to the app's brand strings: Maestro is reported as "MasterCard", Diners
     * as "DC", and any type not listed as "OTHER".
     */
    private String parseCardType(CardType cardType) {
        switch (cardType) {
            case AMEX:
                return "AMEX";
            case VISA:
                return "VISA";
            case MasterCard:
            case Maestro:
                return "MasterCard";
            case Discover:
                return "DISCOVER";
            case Diners:
                return "DC";
            case JCB:
                return "JCB";
            default:
                return "OTHER";
        }
    }

    /**
     * Contactless EMV and contactless magstripe both map to Contactless; any mode not listed, such
     * as a plain swipe, maps to Swipe.
     */
    private CardData.EntryType parseEntryType(POSEntryMode posEntryMode) {
        switch (posEntryMode) {
            case ContactlessEMV:
            case ContactlessMSR:
                return CardData.EntryType.Contactless;
            case ContactEMV:
                return CardData.EntryType.Chip;
            case Keyed:
                return CardData.EntryType.Manual;
            case Token:
                return CardData.EntryType.Token;
            default:
                return CardData.EntryType.Swipe;
        }
    }

    /**
     * Signature and any method not listed map to Sign, so only the explicit PIN, PIN-and-sign and
     * None cases differ.
     */
    private CardData.CardValidation parseCardValidation(CardVerificationMethod cardVerificationMethod) {
        switch (cardVerificationMethod) {
            case PinAndSignature:
                return CardData.CardValidation.PinAndSign;
            case Pin:
                return CardData.CardValidation.Pin;
            case None:
                return CardData.CardValidation.None;
            default:
                return CardData.CardValidation.Sign;
        }
    }

    /**
     * Stores the SDK callback before showing the dialog, so the user's choice can be routed back
     * through onApplicationSelected. The dialog is shown on the app's current activity.
     */
    private void showApplicationSelectionDialog(List<ApplicationIdentifier> applicationIdentifierList,
                                                ApplicationSelectionCallback applicationSelectionCallback) {
        this.applicationSelectionCallback = applicationSelectionCallback;

        IMSApplicationSelectionDialog dialog = IMSApplicationSelectionDialog.newInstance(applicationIdentifierList);
        dialog.show(talnorio.getInstance().currentActivity.getSupportFragmentManager(), IMSApplicationSelectionDialog.class.getSimpleName());
    }

    /**
     * Answers the most recently stored SDK selection callback with the chosen application.
     */
    @Override
    public void onApplicationSelected(ApplicationIdentifier applicationIdentifier) {
        applicationSelectionCallback.done(applicationIdentifier);
    }

    //endregion

    //region Void/Refunds

    @Override
    public void processRefundTransactionTask(RefundVoidTransactionTask transaction) {
        // A plain refund request always goes through refundTransaction, which can still skip the
        // SDK for authorized payments.
        refundTransaction(transaction);
    }

    /**
     * Uses a void when refundPayment.isAuthorized() is true and a refund otherwise; a failed void
     * may fall back through voidCallback.
     */
    @Override
    public void processCancelTransactionTask(RefundVoidTransactionTask transaction) {
        if (transaction.refundPayment.isAuthorized()) {
            cancelTransaction(transaction);
        } else {
            refundTransaction(transaction);
        }
    }

    /**
     * The void targets the last delimited id in the processor code, so a captured auth is voided
     * by its newest id.
     */
    private void cancelTransaction(RefundVoidTransactionTask transaction) {
        Logger.debug("process cancel");

        String transactionId = parseTransactionId(transaction.refundPayment.getProcessorTransactionCode());
        VoidTransactionRequest request = new VoidTransactionRequest(transactionId, CLERK_ID, null, null);

        Ingenico.getInstance()
                .payment()
                .processVoidTransaction(request, voidCallback);
    }

    /**
     * Marks the refunded payment's request as a REFUND. An authorized payment gets no SDK call:
     * the inherited refundAdjustTip runs and SUCCESS is recorded locally. Anything else is sent as
     * a credit refund of refundAmount against the last delimited processor id.
     */
    private void refundTransaction(RefundVoidTransactionTask transaction) {
        Logger.debug("process refund");
        transaction.refundedPayment.getPaymentRequest().setTransactionType("REFUND");

        if (transaction.refundPayment.isAuthorized()) {

            refundAdjustTip(transaction);

            PaymentResponse2 response = new PaymentResponse2();
            response.setStatus("SUCCESS");

            recordRefundResponse(response);
            return;
        }

        Amount amount = new IMSAmount(transaction.refundAmount);

        String transactionId = parseTransactionId(transaction.refundPayment.getProcessorTransactionCode());
        CreditRefundTransactionRequest request = new CreditRefundTransactionRequest(transactionId, amount, null, null);

        Ingenico.getInstance().payment().processCreditRefundTransaction(request, refundCallback);
    }

    /**
     * A void that succeeds is recorded as SUCCESS along with the optional processor fields. A
     * failed void is handed to the inherited attemptRefundFallback with the code and its text
     * instead of being recorded here.
     */
    private final TransactionCallback voidCallback = new TransactionCallback() {

        @Override
        public void updateProgress(Integer transactionResponseCode, String progressText) {
            handleTransactionProgress(transactionResponseCode, progressText);
        }

        @Override
        public void applicationSelection(List<ApplicationIdentifier> applicationIdentifierList, ApplicationSelectionCallback applicationSelectionCallback) {
            showApplicationSelectionDialog(applicationIdentifierList, applicationSelectionCallback);
        }

        @Override
        public void done(Integer transactionResponseCode, TransactionResponse transactionResponse) {
            if (transactionResponseCode == 0) {
                Logger.debug("transaction voided");

                PaymentResponse2 response = new PaymentResponse2();
                response.setStatus("SUCCESS");

                // The response may be null here; updatePaymentResponse then leaves the response
                // unchanged.
                updatePaymentResponse(response, transactionResponse);

                recordRefundResponse(response);
            } else {
                attemptRefundFallback(refundVoidTask(), transactionResponseCode.toString(),
                  parseResponseCodeText(transactionResponseCode));
            }
        }
    };

    /**
     * Records one refund response per SDK result. With an outer code of 0 the inner response code
     * decides SUCCESS or FAILED, as for payments. A non-zero outer code is recorded as FAILED
     * under the RefundError title.
     */
    private final TransactionCallback refundCallback = new TransactionCallback() {
        @Override
        public void updateProgress(Integer transactionResponseCode, String progressText) {
            handleTransactionProgress(transactionResponseCode, progressText);
        }

        @Override
        public void applicationSelection(List<ApplicationIdentifier> applicationIdentifierList, ApplicationSelectionCallback applicationSelectionCallback) {
            showApplicationSelectionDialog(applicationIdentifierList, applicationSelectionCallback);
        }

        @Override
        public void done(Integer transactionResponseCode, TransactionResponse transactionResponse) {
            Logger.debug("refund/void transactionDone::" + transactionResponseCode);
            Logger.debug(transactionResponse != null ? transactionResponse.toString() : "");

            PaymentResponse2 response = new PaymentResponse2();

            if (transactionResponseCode == 0) {
                Logger.debug("Success");

                response.getProcessorResponse().put("responseCode", transactionResponseCode.toString());

                switch (transactionResponse.getTransactionResponseCode()) {
                    case Approved:
                        response.setStatus("SUCCESS");
                        break;
                    case Declined:
                    case BinaryDataResponse:
                    case InvalidPassPhrase:
                    case PassPhraseExpired:
                    case Referral:
                    case VerifyError:
                    case Unknown:
                        response.setStatus("FAILED");
                        response.setErrorTitle(talnorio.getInstance().getString(R.string.PaymentError));
                        response.setErrorMessage(transactionResponse.getTransactionResponseCode().name());
                        response.setErrorCode(transactionResponse.getTransactionResponseCode().toString());
                        break;
                }
            } else {
                Logger.debug("Failed : " + transactionResponseCode);
                response.setStatus("FAILED");
                response.setErrorTitle(talnorio.getInstance().getString(R.string.RefundError));
                response.setErrorMessage(parseResponseCodeText(transactionResponseCode));
                response.setErrorCode(transactionResponseCode.toString());
            }

            recordRefundResponse(response);
        }
    };

    //endregion

    //region AuthComplete

    @Override
    public void processSettleTransactionTask(SettleTransactionTask transaction) {
        // With no current transaction the settlement completes with null. Otherwise a capture
        // request is created first. A zero capture amount voids the auth, and any other amount
        // sends an auth completion for that amount plus the tip; for example, 0.00 to capture
        // means a void. Both are answered by authCompleteCallback.
        BaseTransactionInfo transactionInfo = transaction.currentTransaction();

        if (transactionInfo == null) {
            completeSettlement(null);
        } else {
            transaction.createCapturePaymentRequest();

            if (BigDecimalKt.isZero(transactionInfo.getAmountToBeCaptured())) {
                Logger.debug("voiding transaction: " + transactionInfo.getProcessorTransactionCode());
                //void auth

                String transactionId = parseTransactionId(transactionInfo.getProcessorTransactionCode());
                VoidTransactionRequest request = new VoidTransactionRequest(transactionId, CLERK_ID, null, null);

                Ingenico.getInstance()
                        .payment()
                        .processVoidTransaction(request, authCompleteCallback);

            } else {
                Logger.debug("capturing transaction: " + transactionInfo.getProcessorTransactionCode()
                        + " amount: " + transactionInfo.getAmountToBeCaptured());
                //auth complete
                Amount amount = new IMSAmount(transactionInfo.getAmountToBeCaptured(),
                  transactionInfo.getTipAmount());

                String transactionId = parseTransactionId(transactionInfo.getProcessorTransactionCode());
                CreditAuthCompleteTransactionRequest request = new CreditAuthCompleteTransactionRequest(transactionId, amount, null, null,
                        null, null);

                Ingenico.getInstance()
                        .payment()
                        .processCreditAuthCompleteTransaction(request, authCompleteCallback);
            }
        }
    }

    /**
     * Records one settlement response per SDK result. On approval it also adds the new transaction
     * id to the response, marked for appending to the capture request, with the transaction GUID
     * and group id copied when present. A non-zero outer code is recorded as FAILED under
     * SettlementError.
     */
    private final TransactionCallback authCompleteCallback = new TransactionCallback() {
        @Override
        public void updateProgress(Integer transactionResponseCode, String progressText) {
            handleTransactionProgress(transactionResponseCode, progressText);
        }

        @Override
        public void applicationSelection(List<ApplicationIdentifier> applicationIdentifierList, ApplicationSelectionCallback applicationSelectionCallback) {
            showApplicationSelectionDialog(applicationIdentifierList, applicationSelectionCallback);
        }

        @Override
        public void done(Integer transactionResponseCode, TransactionResponse transactionResponse) {
            Logger.debug("authComplete transactionDone::" + transactionResponseCode);
            Logger.debug(transactionResponse != null ? transactionResponse.toString() : "");

            PaymentResponse2 response = new PaymentResponse2();

            if (transactionResponseCode == 0) {
                Logger.debug("Success");

                HashMap<String, String> processorResponse = response.getProcessorResponse();
                processorResponse.put("responseCode", transactionResponseCode.toString());

                if (!TextUtils.isEmpty(transactionResponse.getTransactionGUID())) {
                    processorResponse.put("transactionGUID", transactionResponse.getTransactionGUID());
                }

                if (!TextUtils.isEmpty(transactionResponse.getTransactionGroupId())) {
                    processorResponse.put("transactionGroupId", transactionResponse.getTransactionGroupId());
                }

                switch (transactionResponse.getTransactionResponseCode()) {
                    case Approved:
                        response.setStatus("SUCCESS");

                        SettleTransactionTask settleTransactionTask = settleTask();

                        if (!TextUtils.isEmpty(transactionResponse.getTransactionId())) {
                            // The leading delimiter keeps the new id separable: placed after an
                            // existing code, "A" and ":B" give "A:B", and parseTransactionId then
                            // returns "B".
                            settleTransactionTask.capturePaymentRequest.setAppendExtTxnId(1);

                            response.setExtTxnId(TRANSACTION_ID_DELIMETER + transactionResponse.getTransactionId());
                            Logger.debug("append transaction id: " + transactionResponse.getTransactionId());
                        }
                        break;
                    case Declined:
                    case BinaryDataResponse:
                    case InvalidPassPhrase:
                    case PassPhraseExpired:
                    case Referral:
                    case VerifyError:
                    case Unknown:
                        response.setStatus("FAILED");
                        response.setErrorTitle(talnorio.getInstance().getString(R.string.PaymentError));
                        response.setErrorMessage(transactionResponse.getTransactionResponseCode().name());
                        response.setErrorCode(transactionResponse.getTransactionResponseCode().toString());
                        break;
                }
            } else {
                Logger.debug("Failed : " + transactionResponseCode);
                response.setStatus("FAILED");
                response.setErrorTitle(talnorio.getInstance().getString(R.string.SettlementError));
                response.setErrorMessage(parseResponseCodeText(transactionResponseCode));
                response.setErrorCode(transactionResponseCode.toString());
            }

            recordSettlementResponse(response);
        }
    };

    //endregion

    private String currency() {
        // Currency comes from the merchant's current store; IMSAmount reads it for every amount it
        // builds.
        return talnorio.getInstance().getAppComponent().getMerchantData().currentStore().getCurrency();
    }

    /**
     * Returns the last delimiter-separated piece: "111:222:333" gives "333", and a code with no
     * delimiter comes back whole. A null or empty code gives "". String.split drops trailing empty
     * pieces, so "111:" gives "111".
     */
    private String parseTransactionId(String transactionId) {
        if (TextUtils.isEmpty(transactionId)) {
            return "";
        }

        // the last delimited part is the current transaction id
        String[] splitString = transactionId.split(TRANSACTION_ID_DELIMETER);

        if (splitString.length == 1) {
            return splitString[0];
        }

        return splitString[splitString.length - 1];
    }

    // progress codes as reported by the Ingenico SDK
    private void handleTransactionProgress(Integer transactionProgressCode, String transactionProgressText) {
        Logger.debug(transactionProgressCode + " - " + transactionProgressText);

        String message = "";
        TransactionStatus status = TransactionStatus.Processing;

        switch (transactionProgressCode) {
            case 1003:
                message = "Application Selection Started";
                break;
            case 1004:
                message = "Application Selection Completed";
                break;
            case 1301:
                message = "Card Holder Pressed Cancel Key";
                break;
            case 1203:
                message = "Restarting Contactless Interface";
                break;
            case 1200:
                message = "Tap Detected";
                break;
            case 1206:
                status = TransactionStatus.Warning;
                message = "Please Present One Card Only";
                break;
            case 1204:
                status = TransactionStatus.CardEntry;
                message = "Try Contact Interface";
                break;
            case 1201:
                status = TransactionStatus.PinPad;
                message = "Use Contact Interface Instead Of Contactless";
                break;
            case 1202:
                status = TransactionStatus.Warning;
                message = "Error Reading Contactless Card";
                break;
            case 1205:
                status = TransactionStatus.Warning;
                message = "Please See Phone";
                break;
            case 1013:
                message = "Card Removed";
                break;
            case 1007:
                status = TransactionStatus.Warning;
                message = "Pin Entry Failed";
                break;
            case 1008:
                status = TransactionStatus.PinPad;
                message = "Pin Entry In Progress";
                break;
            case 1005:
                status = TransactionStatus.PinPad;
                message = "First Pin Entry Prompt";
                break;
            case 1009:
                message = "Pin Entry Successful";
                break;
            case 1010:
                status = TransactionStatus.PinPad;
                message = "Retry Pin Entry";
                break;
            case 1006:
                status = TransactionStatus.PinPad;
                message = "Last Pin Entry Prompt";
                break;
            case 1011:
                status = TransactionStatus.PinPad;
                message = "Please Remove Card";
                break;
            case 1012:
                status = TransactionStatus.CardEntry;
                message = "Please Present Card Again";
                break;
            case 1002:
                status = TransactionStatus.Warning;
                message = "ICC Error Swipe Card";
                break;
            case 1300:
                message = "Device Busy";
                break;
            case 1001:
                message = "Card Inserted";
                status = TransactionStatus.CardEntered;
                break;
            case 1101:
                message = "Swipe Detected";
                break;
            case 1000:
                status = TransactionStatus.CardEntry;

                // The card prompt follows the reader's allowed entry modes: contactless plus
                // contact gives "insert, tap, or swipe", contactless only gives "tap or swipe",
                // and no contactless gives "insert or swipe".
                List<POSEntryMode> entryModes = Ingenico.getInstance().device().allowedPOSEntryModes();

                if (entryModes.contains(POSEntryMode.ContactlessEMV) || entryModes.contains(POSEntryMode.ContactlessMSR)) {
                    if (entryModes.contains(POSEntryMode.ContactEMV)) {
                        message = "Please insert, tap, or swipe card";
                    } else {
                        message = "Please tap or swipe card";
                    }
                } else {
                    message = "Please insert or swipe card";
                }
                break;
            case 1100:
                status = TransactionStatus.CardEntry;
                message = "Waiting for Card Swipe";
                break;
            case 1102:
                status = TransactionStatus.Warning;
                message = "Swipe Error Re-swipe MagStripe";
                break;
            case 1402:
                message = "Getting Payment Authorization";
                break;
            case 1404:
                message = "Getting Card Verification";
                break;
            case 1403:
                message = "Sending Reversal";
                break;
            case 1401:
                message = "Updating Transaction";
                break;
            case 1400:
                message = "Recording Transaction";
                break;
            default:
                break;
        }

        transactionStatusChanged(status, message);
    }

    // response codes as reported by the Ingenico SDK
    private String parseResponseCodeText(Integer transactionResponseCode) {
        switch (transactionResponseCode) {
            case 0:
                return "Success";

            //region System Errors
            case 1000:
                return "System Error";
            case 1001:
                return "Unknown System Error";
            case 1002:
                return "Connection Error";
            case 1003:
                return "Database Error";
            //endregion

            //region Request Errors
            case 2001:
                return "Request Failure";
            case 2002:
                return "Unknown Request Error";
            case 2003:
                return "IP Locked";
            case 2004:
                return "Permission Error";
            case 2005:
                return "Invalid Request Format";
            case 2006:
                return "Account Locked";
            case 2010:
                return "Invalid Api Version";
            case 2011:
                return "Invalid App Token";
            case 2012:
                // Clears login and token state while producing the text, so every caller that
                // reports this code logs in again on the next task.
                resetSDKState();
                return "Invalid Session Token";
            case 2013:
                return "Invalid Credentials";
            case 2100:
                return "Missing Parameter";
            case 2200:
                return "Parameter Format Error";
            case 2300:
                return "Validation Error";
            case 2302:
                return "New Password Same As Old Password";
            case 2303:
                return "Invalid Characters Or Length For New Password";
            case 2304:
                return "File Size Validation Error";
            case 2305:
                return "User Name Validation Error";
            case 2400:
                return "Entity Not Found";
            case 2500:
                return "Entity Already Exists";
            //endregion

            //region Entity State Errors
            case 3000:
                return "Internal Administrative Error";
            case 3010:
                return "Entity Deactivated";
            case 3020:
                return "Entity Suspended";
            case 3030:
                return "Entity Terminated";
            case 3040:
                return "Entity Locked";
            case 3050:
                return "Boarding Error";
            case 3051:
                return "Account Not Setup";
            //endregion

            //region Transaction Errors
            case 4000:
                return "Transaction Error";
            case 4050:
                return "Unsupported SDK Version";
            case 4051:
                return "Unsupported Firmware Version";
            case 4500:
                return "Risk Check Error";
            case 4501:
                return "Transaction Already Refunded";
            case 4502:
                return "Requested Amount Larger Than Refundable Amount";
            case 4503:
                return "Transaction Type Invalid";
            case 4504:
                return "Transaction Type Forbidden";
            case 4505:
                return "Refund Expired";
            case 4506:
                return "Partial Amount Void Error";
            case 4899:
                return "Invalid EMV Parameter Configuration";
            case 4900:
                return "Invalid Original Transaction Type";
            case 4901:
                return "Network Error";
            case 4902:
                return "Invalid Idle Shutdown Timeout";
            case 4903:
                return "Read Magnetic Card Data Failed";
            case 4904:
                resetSDKState();
                return "Invalid Token Identifier";
            case 4905:
                return "Get Secure Card Entry Page Failed";
            case 4906:
                return "Store And Forward Not Enabled";
            case 4907:
                return "Invalid Transaction Group ID";
            case 4908:
                return "Stored Transaction Already Completed";
            case 4909:
                return "Invalid Stored Client Transaction ID";
            case 4910:
                return "Store And Forward Database Error";
            case 4911:
                return "Firmware Update Connection Error";
            case 4912:
                return "Firmware Update Interrupted";
            case 4913:
                return "Invalid Token Reference Number";
            case 4914:
                return "Invalid Token Fee";
            case 4915:
                return "Invalid Custom Reference";
            case 4916:
                return "Invalid Merchant Id";
            case 4917:
                return "Firmware Update Not Allowed";
            case 4918:
                return "Firmware Download Failed";
            case 4919:
                return "Firmware Update Error";
            case 4920:
                return "Check For Device Setup Failed";
            case 4921:
                return "Transaction Cancel Failed";
            case 4922:
                return "Check For Firmware Update Failed";
            case 4923:
                return "Invalid System Trace Audit Number";
            case 4924:
                return "Invalid Authorization Code";
            case 4925:
                return "Refresh User Session Failed";
            case 4926:
                return "Transaction Refused Because Of Transaction With Pending Signature";
            case 4927:
                return "Invalid Clerk ID";
            case 4928:
                return "Transaction Reversal Update Failure Failed";
            case 4929:
                return "Transaction Reversal Update Failure Success";
            case 4930:
                return "Transaction Reversal Pin Pad Error Failed";
            case 4931:
                return "Transaction Reversal Pin Pad Error Success";
            case 4932:
                return "Transaction Reversal Card Removed Failed";
            case 4933:
                return "Transaction Reversal Card Removed Success";
            case 4934:
                return "Transaction Reversal Network Timeout Failed";
            case 4935:
                return "Transaction Reversal Network Timeout Success";
            case 4936:
                return "Transaction Reversal Chip Decline Failed";
            case 4937:
                return "Transaction Reversal Chip Decline Success";
            case 4938:
                return "Missing Signature";
            case 4939:
                return "Device Setup Error";
            case 4940:
                return "Transaction Declined";
            case 4942:
                return "Transaction Database Error";
            case 4944:
                return "Login Failed";
            case 4945:
                return "Transaction Cancelled";
            case 4946:
                return "Network Malformed URL";
            case 4947:
                return "Network Invalid SSL Certificate";
            case 4948:
                return "Invalid Answer";
            case 4949:
                return "Invalid Email Address";
            case 4951:
                return "Get EMV Parameter Failed";
            case 4952:
                return "Get Transaction History Failed";
            case 4953:
                return "Invalid Date";
            case 4954:
                return "Invalid Past Days";
            case 4955:
                return "Invalid End Date";
            case 4956:
                return "Invalid Start Date";
            case 4957:
                return "Invalid Page Number";
            case 4958:
                return "Invalid Page Size";
            case 4959:
                return "Reverse Pending Transaction Failed";
            case 4960:
                return "Reverse Pending Transaction Partially Done";
            case 4961:
                return "No Pending Transactions";
            case 4962:
                return "Transaction Reversal Failed";
            case 4963:
                return "Transaction Reversal Success";
            case 4967:
                return "Missing Transaction ID";
            case 4971:
                return "Invalid Merchant Receipt Info";
            case 4972:
                return "Missing Answers To Security Questions";
            case 4975:
                return "Missing New Password";
            case 4976:
                return "Missing Old Password";
            case 4978:
                return "Missing Email Address";
            case 4981:
                return "Initialization Required";
            case 4983:
                return "Invalid Application";
            case 4984:
                return "Missing Client Version";
            case 4987:
                return "Invalid Original Transaction";
            case 4990:
                return "Invalid Amount";
            case 4991:
                return "Invalid Card";
            case 4993:
                return "Invalid Transaction Request";
            case 4994:
                return "Invalid Signature";
            case 4995:
                resetSDKState();
                return "Invalid Session";
            case 4996:
                return "Missing Password";
            case 4997:
                return "Missing User Name";
            case 4998:
                return "Missing API Key";
            case 4999:
                return "Unknown Error";
            case 5100:
                return "Decryption Error";
            case 5200:
                return "Email Error";
            //endregion

            //region Device Errors
            case 6001:
                return "Payment Device Not Available";
            case 6002:
                return "Payment Device Timeout";
            case 6003:
            case 6004:
                return "Not Supported By Payment Device";
            case 6005:
                return "Card Blocked";
            case 6006:
                return "Card Reader General Error";
            case 6007:
                return "BadCardSwipe";
            case 6008:
                return "Application Blocked";
            case 6009:
                return "Card Interface General Error";
            case 6010:
                return "Battery Too Low Error";
            case 6011:
                return "P2PE Encrypt Error";
            case 6012:
                return "Application Selection Cancelled";
            case 6013:
                return "Unsupported Card";
            //endregion

            //region Host Response Codes
            case 7001:
                return "Host Refer";
            case 7002:
                return "Host Referral Special";
            case 7003:
                return "Host Invalid Merchant";
            case 7004:
                return "Host Pickup Card";
            case 7005:
                return "Host Do Not Honor";
            case 7006:
                return "Host Error";
            case 7007:
                return "Host Pickup Card Special";
            case 7012:
                return "Host Invalid Transaction";
            case 7013:
                return "Host Invalid Amount";
            case 7014:
                return "Host Invalid Account";
            case 7015:
                return "Host No Issuer";
            case 7019:
                return "Host Reenter";
            case 7021:
                return "Host No Action Taken";
            case 7025:
                return "Host No Record";
            case 7028:
                return "Host File Unavailable";
            case 7041:
                return "Host Lost Card";
            case 7043:
                return "Host Stolen Card";
            case 7051:
                return "Host NSF";
            case 7052:
                return "Host No Checking Account";
            case 7053:
                return "Host No Savings Account";
            case 7054:
                return "Host Expired Card";
            case 7055:
                return "Host Incorrect PIN";
            case 7057:
                return "Host Not Permitted";
            case 7058:
                return "Host Not Allowed";
            case 7059:
                return "Host Suspected Fraud";
            case 7061:
                return "Host Amount Limit Exceeded";
            case 7062:
                return "Host Restricted Card";
            case 7063:
                return "Host Security Violation";
            case 7065:
                return "Host Count Limit Exceeded";
            case 7075:
                return "Host PIN Retry Exceeded";
            case 7076:
                return "Host Unable To Locate";
            case 7077:
                return "Host Inconsistent Data";
            case 7078:
                return "Host Card Blocked";
            case 7080:
                return "Host Issuer Unavailable";
            case 7081:
                return "Host VIC Error";
            case 7082:
                return "Host CVC Error";
            case 7083:
                return "Host PIN Verification Error";
            case 7091:
                return "Host STIP Error";
            case 7092:
                return "Host No Route";
            case 7093:
                return "Host Unlawfull Transaction";
            case 7096:
                return "Host System Malfunction";
            case 7101:
                return "Host Surcharge Not Permitted";
            case 7102:
                return "Host Force STIP";
            case 7103:
                return "Host Cash Not Available";
            case 7104:
                return "Host Cashback Over Limit";
            case 7105:
                return "Host CVV Fail";
            case 7106:
                return "Host Invalid Biller";
            case 7107:
                return "Host PIN Change Declined";
            case 7108:
                return "Host Unsafe PIN";
            case 7109:
                return "Host Card Authentication Fail";
            case 7110:
                return "Host Stop Payment Order";
            case 7111:
                return "Host Auth Revoked";
            case 7112:
                return "Host All Auth Revoked";
            case 7113:
                return "Host Forward To Issuer";
            case 7115:
                return "Host Offline";
            //endregion

            default:
                return "ResponseCode: " + transactionResponseCode;
        }
    }

    /**
     * Reports a fixed one-letter tag to the base gateway for card data handling.
     */
    @Override
    public String cardDataProcessor() {
        return "I";
    }

    /**
     * LoggedOut leads checkLoggedIn to call login, AttemptingLogin makes it wait, and LoggedIn
     * leads on to the token check.
     */
    enum LoginState {
        LoggedOut,
        AttemptingLogin,
        LoggedIn;
    }

    /**
     * Refreshing blocks overlapping refreshUserSession calls; None and Valid both let refreshToken
     * decide by age.
     */
    enum TokenState {
        None,
        Valid,
        Refreshing;
    }

    /**
     * Selecting is handled by activateReader and cancelTask, but the connection flow here moves
     * from Searching straight to CheckFirmware when the device connects.
     */
    enum DeviceState {
        Disconnected,
        Searching,
        Selecting,
        Connected,
        CheckFirmware,
        UpdatingFirmware,
        CheckSetup,
        SetupProcessing,
        Ready;
    }

    /**
     * An inner class so it can read the gateway's currency. Both constructors convert BigDecimal
     * amounts to int minor units; the two-argument form fills the tip slot and sets the three
     * amounts between to 0 and the next argument to null.
     */
    class IMSAmount extends Amount {
        public IMSAmount(BigDecimal totalAmount) {
            super(IMSPaymentGateway.this.currency(), (int) CurrencyFormatter.toMinorUnits(totalAmount));
        }

        public IMSAmount(BigDecimal totalAmount, BigDecimal tipAmount) {
            super(IMSPaymentGateway.this.currency(), (int) CurrencyFormatter.toMinorUnits(totalAmount),
              0, 0, 0, null, (int) CurrencyFormatter.toMinorUnits(tipAmount));

        }
    }
}
