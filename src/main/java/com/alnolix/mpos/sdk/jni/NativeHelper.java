/*
 * A static facade that forwards every SDK call to the one PaymentEngine instance and narrows
 * request objects to the arguments the engine takes. Card-reader sales and auths go to
 * cardTransaction with an operation string and a TransactionType. Keyed and secure card entry go
 * to keyedTransaction with a Card. Void, partial void, refund and capture go to
 * referenceTransaction with the original transaction id. Store-and-forward calls either go to
 * storeAndForward or post the STORE_AND_FORWARD_NOT_ENABLED code through engine.post. Device calls
 * go to engine methods or straight to the reader's device manager, and single reader commands are
 * routed through readerCommand.
 */
package com.alnolix.mpos.sdk.jni;

import android.content.Context;

import com.alnolix.mpos.sdk.callbacks.CheckDeviceSetupCallback;
import com.alnolix.mpos.sdk.callbacks.CheckFirmwareUpdateCallback;
import com.alnolix.mpos.sdk.callbacks.ConfigureApplicationSelectionCallback;
import com.alnolix.mpos.sdk.callbacks.ConfigureBeepCallback;
import com.alnolix.mpos.sdk.callbacks.ConfigureIdleShutdownTimeoutCallback;
import com.alnolix.mpos.sdk.callbacks.DeleteStoredTransactionCallback;
import com.alnolix.mpos.sdk.callbacks.DeviceSetupCallback;
import com.alnolix.mpos.sdk.callbacks.DeviceSetupWithProgressCallback;
import com.alnolix.mpos.sdk.callbacks.DisplayTextCallback;
import com.alnolix.mpos.sdk.callbacks.GetBatteryLevelCallback;
import com.alnolix.mpos.sdk.callbacks.GetFirmwarePackageInfoCallback;
import com.alnolix.mpos.sdk.callbacks.GetPendingTransactionsCallback;
import com.alnolix.mpos.sdk.callbacks.GetSerialNumberCallback;
import com.alnolix.mpos.sdk.callbacks.GetStoredTransactionCallback;
import com.alnolix.mpos.sdk.callbacks.GetStoredTransactionsCallback;
import com.alnolix.mpos.sdk.callbacks.LoginCallback;
import com.alnolix.mpos.sdk.callbacks.LoginOfflineCallback;
import com.alnolix.mpos.sdk.callbacks.LogoffCallback;
import com.alnolix.mpos.sdk.callbacks.ReadMagneticCardDataCallback;
import com.alnolix.mpos.sdk.callbacks.ResetDeviceCallback;
import com.alnolix.mpos.sdk.callbacks.RetrieveTipAmountCallback;
import com.alnolix.mpos.sdk.callbacks.ReversePendingTransactionCallback;
import com.alnolix.mpos.sdk.callbacks.ShowHomeScreenCallback;
import com.alnolix.mpos.sdk.callbacks.StoreReceiptForStoredTransactionCallback;
import com.alnolix.mpos.sdk.callbacks.TransactionCallback;
import com.alnolix.mpos.sdk.callbacks.TransactionTypeSelectionCallback;
import com.alnolix.mpos.sdk.callbacks.UpdateFirmwareCallback;
import com.alnolix.mpos.sdk.callbacks.UpdateTransactionCallback;
import com.alnolix.mpos.sdk.callbacks.UploadSignatureCallback;
import com.alnolix.mpos.sdk.callbacks.WaitForCardRemovalCallback;
import com.alnolix.mpos.sdk.constants.ApplicationSelectionOption;
import com.alnolix.mpos.sdk.constants.POSEntryMode;
import com.alnolix.mpos.sdk.constants.TransactionType;
import com.alnolix.mpos.sdk.data.Amount;
import com.alnolix.mpos.sdk.data.Card;
import com.alnolix.mpos.sdk.data.CardholderInfo;
import com.alnolix.mpos.sdk.request.CreditAuthCompleteTransactionRequest;
import com.alnolix.mpos.sdk.request.CreditRefundTransactionRequest;
import com.alnolix.mpos.sdk.request.KeyedCardSaleTransactionRequest;
import com.alnolix.mpos.sdk.request.KeyedCreditAuthTransactionRequest;
import com.alnolix.mpos.sdk.request.PartialVoidTransactionRequest;
import com.alnolix.mpos.sdk.request.SCETransactionRequest;
import com.alnolix.mpos.sdk.request.VoidTransactionRequest;
import com.valnetia.roamreaderunifiedapi.callback.AudioJackPairingListener;
import com.valnetia.roamreaderunifiedapi.callback.AudioJackPairingListenerWithDevice;
import com.valnetia.roamreaderunifiedapi.callback.DeviceStatusHandler;
import com.valnetia.roamreaderunifiedapi.callback.LedPairingCallback;
import com.valnetia.roamreaderunifiedapi.callback.ReleaseHandler;
import com.valnetia.roamreaderunifiedapi.callback.SearchListener;
import com.valnetia.roamreaderunifiedapi.callback.TurnOnDeviceCallback;
import com.valnetia.roamreaderunifiedapi.constants.CommunicationType;
import com.valnetia.roamreaderunifiedapi.constants.DeviceType;
import com.valnetia.roamreaderunifiedapi.data.Device;

import java.util.Collections;
import java.util.List;

import unnamed.PaymentTransaction;

/**
 * The bridge from the SDK to its payment engine, which runs transactions through the card reader
 * and the payment service. The engine is a native library that is not part of this project;
 * PaymentEngine (stubs) stands in for it. Transaction types the payment service does not offer
 * are answered 4504 (transaction type forbidden).
 */
public class NativeHelper {
    /**
     * The single engine every method here uses, so the session, user profile, pending reversals
     * and reader state are shared by all callers.
     */
    private static final PaymentEngine engine = PaymentEngine.INSTANCE;

    // region session

    public static void initialize(Context context, String serverUrl, String apiKey, String appVersion) {
        engine.initialize(context, serverUrl, apiKey, appVersion);
    }

    public static void setLogging(boolean enabled) {
        engine.setLogging(enabled);
    }

    public static void release() {
        engine.release();
    }

    public static String getServerUrl() {
        // Reads the engine's serverUrl field directly rather than calling a method;
        // Ingenico.getServerUrl reaches it through here.
        return engine.serverUrl;
    }

    public static void login(String username, String password, LoginCallback callback) {
        engine.login(username, password, callback);
    }

    public static void refreshUserSession(LoginCallback callback) {
        engine.refreshUserSession(callback);
    }

    public static void logOff(LogoffCallback callback) {
        engine.logOff(callback);
    }

    public static void uploadSignature(String transactionId, String image, UploadSignatureCallback callback) {
        // The image string is passed to the engine unchanged, together with the transaction id.
        engine.uploadSignature(transactionId, image, callback);
    }

    // endregion

    // region transactions

    public static void processCreditSaleTransactionWithCardReader(PaymentTransaction request, TransactionCallback callback) {
        // Card-reader sales all use the engine's "sale" operation; only the TransactionType
        // differs between credit sale, plain sale and debit sale.
        engine.cardTransaction(request, "sale", TransactionType.CreditSale, callback);
    }

    public static void processSaleTransactionWithCardReader(PaymentTransaction request, TransactionCallback callback,
                                                            TransactionTypeSelectionCallback selectionCallback) {
        // selectionCallback is not forwarded; the engine gets TransactionType.Sale directly, so
        // the app is never asked to pick a type.
        engine.cardTransaction(request, "sale", TransactionType.Sale, callback);
    }

    public static void processDebitSaleTransactionWithCardReader(PaymentTransaction request, TransactionCallback callback) {
        engine.cardTransaction(request, "sale", TransactionType.DebitSale, callback);
    }

    public static void processAuthTransactionWithCardReader(PaymentTransaction request, TransactionCallback callback) {
        // Card-reader authorisations use the "auth" operation with CreditAuth.
        engine.cardTransaction(request, "auth", TransactionType.CreditAuth, callback);
    }

    public static void processKeyedTransaction(KeyedCardSaleTransactionRequest request, TransactionCallback callback) {
        // Unpacks the keyed request into card, amount and client transaction id, and sends the
        // "keyed" operation as a CreditSale.
        engine.keyedTransaction(request.getCard(), request.getAmount(), request.getClientTransactionId(), "keyed",
                TransactionType.CreditSale, callback);
    }

    public static void processKeyedCreditAuthTransaction(KeyedCreditAuthTransactionRequest request, TransactionCallback callback) {
        // Same unpacking as the keyed sale, but with the "auth" operation and CreditAuth type,
        // matching the card-reader auth.
        engine.keyedTransaction(request.getCard(), request.getAmount(), request.getClientTransactionId(), "auth",
                TransactionType.CreditAuth, callback);
    }

    public static void processKeyedTransactionWithCardReader(PaymentTransaction request, TransactionCallback callback) {
        // Only the callback reaches the engine; nothing from the request is passed on.
        engine.keyedOnReader(callback);
    }

    public static void processVoidTransaction(VoidTransactionRequest request, TransactionCallback callback) {
        // A void sends a null amount and TransactionType.Unknown, so the engine has only the
        // original sale's id to work from.
        engine.referenceTransaction(request.getOriginalSaleTransactionId(), null, "void", TransactionType.Unknown, callback);
    }

    public static void processPartialVoidTransaction(PartialVoidTransactionRequest request, TransactionCallback callback) {
        // A partial void is sent exactly like a credit refund: the "refund" operation, the
        // CreditRefund type and the request's amount.
        engine.referenceTransaction(request.getOriginalSaleTransactionId(), request.getAmount(), "refund",
                TransactionType.CreditRefund, callback);
    }

    public static void processCreditRefundTransaction(CreditRefundTransactionRequest request, TransactionCallback callback) {
        engine.referenceTransaction(request.getOriginalSaleTransactionId(), request.getAmount(), "refund",
                TransactionType.CreditRefund, callback);
    }

    public static void processCreditAuthCompleteTransaction(CreditAuthCompleteTransactionRequest request, TransactionCallback callback) {
        // Completing an earlier auth uses the "capture" operation with the amount in the request,
        // which may differ from the authorised one.
        engine.referenceTransaction(request.getOriginalSaleTransactionId(), request.getAmount(), "capture",
                TransactionType.CreditAuthCompletion, callback);
    }

    public static void processSecureCardEntryTransaction(SCETransactionRequest request, String cardNumber, String expiry, String cvv,
                                                         TransactionCallback callback) {
        // Builds a Card from the entered fields with POSEntryMode.Keyed and no postal code, and
        // passes no client transaction id, unlike the credit sale and auth variants below.
        engine.keyedTransaction(new Card(cardNumber, expiry, cvv, null, POSEntryMode.Keyed), request.getAmount(), null, "keyed",
                TransactionType.Sale, callback);
    }

    public static void processSecureCardEntryCreditSaleTransaction(PaymentTransaction request, String cardNumber, String expiry,
                                                                   String cvv, TransactionCallback callback) {
        // Same Card building as above, but it keeps the request's client transaction id and sends
        // a CreditSale.
        engine.keyedTransaction(new Card(cardNumber, expiry, cvv, null, POSEntryMode.Keyed), request.getAmount(),
                request.getClientTransactionId(), "keyed", TransactionType.CreditSale, callback);
    }

    public static void processSecureCardEntryCreditAuthTransaction(PaymentTransaction request, String cardNumber, String expiry,
                                                                   String cvv, TransactionCallback callback) {
        // Same as the secure card entry credit sale, except for the "auth" operation and
        // CreditAuth type.
        engine.keyedTransaction(new Card(cardNumber, expiry, cvv, null, POSEntryMode.Keyed), request.getAmount(),
                request.getClientTransactionId(), "auth", TransactionType.CreditAuth, callback);
    }

    public static void processSecureCardEntryCreditRefundTransaction(Object request, String cardNumber, String expiry, String cvv,
                                                                     TransactionCallback callback) {
        // This method and each Object-typed transaction method down to processTokenSaleTransaction
        // answer through notOffered without reading the request.
        engine.notOffered(callback);
    }

    public static void processAVSOnlyTransactionWithCardReader(Object request, TransactionCallback callback) {
        engine.notOffered(callback);
    }

    public static void processBalanceInquiryWithCardReader(Object request, TransactionCallback callback,
                                                           TransactionTypeSelectionCallback selectionCallback) {
        engine.notOffered(callback);
    }

    public static void processCreditBalanceInquiryWithCardReader(Object request, TransactionCallback callback) {
        engine.notOffered(callback);
    }

    public static void processDebitBalanceInquiryWithCardReader(Object request, TransactionCallback callback) {
        engine.notOffered(callback);
    }

    public static void processCashTransaction(Object request, TransactionCallback callback) {
        engine.notOffered(callback);
    }

    public static void processCashRefundTransaction(Object request, TransactionCallback callback) {
        engine.notOffered(callback);
    }

    public static void processCreditAuthAdjustTransaction(Object request, TransactionCallback callback) {
        engine.notOffered(callback);
    }

    public static void processCreditSaleAdjustTransaction(Object request, TransactionCallback callback) {
        engine.notOffered(callback);
    }

    public static void processCreditForceTransactionWithCardReader(Object request, TransactionCallback callback) {
        engine.notOffered(callback);
    }

    public static void processKeyedCreditForceTransaction(Object request, TransactionCallback callback) {
        engine.notOffered(callback);
    }

    public static void processCreditReauthTransaction(Object request, TransactionCallback callback) {
        engine.notOffered(callback);
    }

    public static void processCreditResaleTransaction(Object request, TransactionCallback callback) {
        engine.notOffered(callback);
    }

    public static void processCreditRefundWithCardReader(Object request, TransactionCallback callback) {
        engine.notOffered(callback);
    }

    public static void processDebitRefundWithCardReader(Object request, TransactionCallback callback) {
        engine.notOffered(callback);
    }

    public static void processRefundWithCardReader(Object request, TransactionCallback callback,
                                                   TransactionTypeSelectionCallback selectionCallback) {
        engine.notOffered(callback);
    }

    public static void processTokenEnrollmentWithCardReader(Object request, TransactionCallback callback) {
        engine.notOffered(callback);
    }

    public static void processKeyedTokenEnrollment(Object request, TransactionCallback callback) {
        engine.notOffered(callback);
    }

    public static void processTokenSaleTransaction(Object request, TransactionCallback callback) {
        engine.notOffered(callback);
    }

    public static void abortTransaction() {
        engine.abortTransaction();
    }

    public static void getPendingTransactions(GetPendingTransactionsCallback callback) {
        engine.getPendingTransactions(callback);
    }

    public static boolean hasPendingTransactions() {
        // Reads the engine's pendingReversals collection directly; the result is true while at
        // least one entry remains.
        return !engine.pendingReversals.isEmpty();
    }

    public static void ignorePendingReversalsBeforeNextTransaction() {
        // Empties the whole collection at once, so every pending reversal is forgotten
        // immediately.
        engine.pendingReversals.clear();
    }

    public static void ignorePendingTransaction(String transactionId) {
        // Removes the one entry for this id; an id that is not present leaves the collection
        // unchanged.
        engine.pendingReversals.remove(transactionId);
    }

    public static void reverseAllPendingTransactions(int timeout, ReversePendingTransactionCallback callback) {
        // timeout is not forwarded; only the callback reaches the engine.
        engine.reverseAllPendingTransactions(callback);
    }

    public static void getSecureCardEntryPage(String platform, TransactionType type, String pageName, Integer amount, String note,
                                              String locale, GetSecureCardEntryPageCallback callback) {
        // Of the seven inputs, only type, amount, locale and callback reach the engine; platform,
        // pageName and note are dropped.
        engine.getSecureCardEntryPage(type, amount, locale, callback);
    }

    // endregion

    // region store and forward: the payment service's merchant profile does not enable it

    public static boolean isStoreAndForwardEnabled() {
        // False while the engine has no profile; otherwise it is the profile's
        // storeAndForwardEnabled flag.
        return engine.profile != null && engine.profile.storeAndForwardEnabled;
    }

    public static void loginOffline(String username, String password, LoginOfflineCallback callback) {
        // Posts STORE_AND_FORWARD_NOT_ENABLED without looking at the credentials, so offline login
        // never succeeds here.
        engine.post(() -> callback.done(PaymentEngine.STORE_AND_FORWARD_NOT_ENABLED));
    }

    public static void processStoreAndForwardCashTransaction(Object request, TransactionCallback callback) {
        // This method and each store-and-forward transaction method down to
        // uploadStoredTransaction hand only their callback to storeAndForward, giving the engine
        // one place to answer them.
        engine.storeAndForward(callback);
    }

    public static void processStoreAndForwardCreditAuthTransactionWithCardReader(Object request, TransactionCallback callback) {
        engine.storeAndForward(callback);
    }

    public static void processStoreAndForwardCreditSaleTransactionWithCardReader(Object request, TransactionCallback callback) {
        engine.storeAndForward(callback);
    }

    public static void processStoreAndForwardKeyedTokenEnrollmentWithCardReader(Object request, TransactionCallback callback) {
        engine.storeAndForward(callback);
    }

    public static void processStoreAndForwardTokenEnrollmentWithCardReader(Object request, TransactionCallback callback) {
        engine.storeAndForward(callback);
    }

    public static void processKeyedStoreAndForwardTransactionWithCardReader(Object request, TransactionCallback callback) {
        engine.storeAndForward(callback);
    }

    public static void processVoidStoredTransaction(Object request, TransactionCallback callback) {
        engine.storeAndForward(callback);
    }

    public static void uploadStoredTransaction(String clientTransactionId, TransactionCallback callback) {
        engine.storeAndForward(callback);
    }

    public static void getStoredTransactions(boolean upload, boolean includeVoided, GetStoredTransactionsCallback callback) {
        // Posts an empty list rather than null along with the not-enabled code, so callers can
        // iterate the result without a null check.
        engine.post(() -> callback.done(PaymentEngine.STORE_AND_FORWARD_NOT_ENABLED, Collections.emptyList()));
    }

    public static void getStoredTransactionWithClientTransactionID(String clientTransactionId, GetStoredTransactionCallback callback) {
        // A single lookup gets a null summary together with the not-enabled code.
        engine.post(() -> callback.done(PaymentEngine.STORE_AND_FORWARD_NOT_ENABLED, null));
    }

    public static void deleteStoredTransactionWithClientTransactionID(String clientTransactionId, DeleteStoredTransactionCallback callback) {
        engine.post(() -> callback.done(PaymentEngine.STORE_AND_FORWARD_NOT_ENABLED));
    }

    public static void updateStoredTransaction(String clientTransactionId, CardholderInfo cardholderInfo, String customReference,
                                               boolean sendReceipt, boolean voided, String transactionNotes, UpdateTransactionCallback callback) {
        // Every update field is ignored; only the not-enabled code is posted back.
        engine.post(() -> callback.done(PaymentEngine.STORE_AND_FORWARD_NOT_ENABLED));
    }

    public static void storeReceiptForStoredTransaction(String clientTransactionId, String emailAddress,
                                                        StoreReceiptForStoredTransactionCallback callback) {
        engine.post(() -> callback.done(PaymentEngine.STORE_AND_FORWARD_NOT_ENABLED));
    }

    // endregion

    // region device

    public static void setDeviceType(DeviceType type) {
        // Wraps the one type in an immutable single-element list. The second argument is false
        // here and in the next two methods, and true only for setUSBDeviceTypes.
        engine.setDeviceTypes(Collections.singletonList(type), false);
    }

    public static void setDeviceTypes(List<DeviceType> types) {
        engine.setDeviceTypes(types, false);
    }

    public static void setAJDeviceTypes(List<DeviceType> types) {
        engine.setDeviceTypes(types, false);
    }

    public static void setUSBDeviceTypes(List<DeviceType> types) {
        engine.setDeviceTypes(types, true);
    }

    public static void connectDevice(Device device) {
        engine.connectDevice(device);
    }

    public static void initializeDeviceManager(Context context, DeviceStatusHandler statusHandler) {
        // Passes null for the LED pairing callback; initializeDeviceManagerWithLedPairing makes
        // the same call with the caller's callback.
        engine.initializeDevice(context, statusHandler, null);
    }

    public static void initializeDeviceManagerWithLedPairing(Context context, DeviceStatusHandler statusHandler, LedPairingCallback callback) {
        engine.initializeDevice(context, statusHandler, callback);
    }

    public static void releaseDevice() {
        // Passes no ReleaseHandler; releaseDeviceWithHandler makes the same call with the caller's
        // handler.
        engine.releaseDevice(null);
    }

    public static void releaseDeviceWithHandler(ReleaseHandler handler) {
        engine.releaseDevice(handler);
    }

    public static DeviceType getType() {
        // This method and many below call the engine's device manager directly rather than an
        // engine method, so they act on whatever reader manager the engine currently holds.
        return engine.deviceManager().getType();
    }

    public static CommunicationType getActiveCommunicationType() {
        return engine.deviceManager().getActiveCommunicationType();
    }

    public static List<POSEntryMode> allowedPOSEntryModes() {
        return engine.allowedPOSEntryModes();
    }

    public static void searchDevices(Context context, boolean checkForAudio, SearchListener listener) {
        engine.deviceManager().searchDevices(context, checkForAudio, listener);
    }

    public static void searchDevicesWithDuration(Context context, boolean checkForAudio, long durationMillis, SearchListener listener) {
        // Same as searchDevices, plus the search duration in milliseconds.
        engine.deviceManager().searchDevices(context, checkForAudio, durationMillis, listener);
    }

    public static void searchDevicesFilteredByCommunicationType(Context context, boolean checkForAudio, long durationMillis,
                                                                List<CommunicationType> types, SearchListener listener) {
        // Fills the two parameters between the duration and the types with null, and passes the
        // communication type list through.
        engine.deviceManager().searchDevices(context, checkForAudio, durationMillis, null, null, types, listener);
    }

    public static void stopSearch() {
        engine.deviceManager().cancelSearch();
    }

    public static void requestPairing(AudioJackPairingListener listener) {
        engine.deviceManager().requestPairing(listener);
    }

    public static void requestPairingWithDevice(AudioJackPairingListenerWithDevice listener) {
        // Same device-manager method name as requestPairing; the listener's static type picks the
        // overload.
        engine.deviceManager().requestPairing(listener);
    }

    public static void confirmPairing(boolean confirm) {
        engine.deviceManager().confirmPairing(confirm);
    }

    public static void turnOnDeviceViaAudioJack(Context context, TurnOnDeviceCallback callback) {
        engine.deviceManager().turnOnDeviceViaAudioJack(context, callback);
    }

    public static void checkFirmwareUpdate(CheckFirmwareUpdateCallback callback) {
        engine.checkFirmwareUpdate(callback);
    }

    public static void doFirmwareUpdate(UpdateFirmwareCallback callback) {
        engine.updateFirmware(callback);
    }

    public static void cancelFirmwareUpdate() {
        // Cancellation goes to the reader's configuration manager directly, not through the engine
        // method that started the update.
        engine.deviceManager().getConfigurationManager().cancelFirmwareUpdate();
    }

    public static void checkDeviceSetup(CheckDeviceSetupCallback callback) {
        engine.checkDeviceSetup(callback);
    }

    public static void setupDevice(DeviceSetupCallback callback) {
        // The method reference adapts DeviceSetupCallback.done to the engine's completion
        // parameter; null means no progress listener.
        engine.setupDevice(callback::done, null);
    }

    public static void setupDeviceWithProgress(DeviceSetupWithProgressCallback callback) {
        // The same callback object serves both as the completion target and as the progress
        // listener.
        engine.setupDevice(callback::done, callback);
    }

    public static void displayText(int row, int column, String text, DisplayTextCallback callback) {
        engine.displayText(row, column, text, callback);
    }

    public static void getBatteryLevel(GetBatteryLevelCallback callback) {
        engine.getBatteryLevel(callback);
    }

    public static void getSerialNumber(GetSerialNumberCallback callback) {
        engine.getSerialNumber(callback);
    }

    public static void getFirmwarePackageInfo(GetFirmwarePackageInfoCallback callback) {
        engine.getFirmwarePackageInfo(callback);
    }

    public static void readMagneticCardData(ReadMagneticCardDataCallback callback) {
        engine.readMagneticCardData(callback);
    }

    public static void readMagneticCardDataWithAmountDisplay(Amount amount, ReadMagneticCardDataCallback callback) {
        // amount is not forwarded, so this behaves exactly like readMagneticCardData.
        engine.readMagneticCardData(callback);
    }

    public static void abortReadMagneticCardData() {
        // Stops the swipe wait on the reader's transaction manager directly, with no callback.
        engine.deviceManager().getTransactionManager().stopWaitingForMagneticCardSwipe();
    }

    public static void retrieveTipAmount(RetrieveTipAmountCallback callback) {
        engine.retrieveTipAmount(callback);
    }

    public static void resetDevice(ResetDeviceCallback callback) {
        // readerCommand gets a lambda that runs the reader call with the handler the engine
        // supplies, plus a reference to the app callback's done. The next four methods follow the
        // same pattern.
        engine.readerCommand(handler -> engine.deviceManager().getConfigurationManager().resetDevice(handler), callback::done);
    }

    public static void showHomeScreen(ShowHomeScreenCallback callback) {
        engine.readerCommand(handler -> engine.deviceManager().getDisplayControl().returnToHomeScreen(handler), callback::done);
    }

    public static void configureBeep(boolean serverBeepEnabled, boolean keyboardBeepStyle, ConfigureBeepCallback callback) {
        // serverBeepEnabled is passed twice and fills the first two beep arguments;
        // keyboardBeepStyle fills the third.
        engine.readerCommand(handler -> engine.deviceManager().getConfigurationManager()
                .configureBeep(serverBeepEnabled, serverBeepEnabled, keyboardBeepStyle, handler), callback::done);
    }

    public static void configureApplicationSelection(ApplicationSelectionOption option, ConfigureApplicationSelectionCallback callback) {
        // Maps the SDK's Reader option to the reader library's PinPad. Every other value,
        // including Application and null, maps to External.
        engine.readerCommand(handler -> engine.deviceManager().getConfigurationManager().setApplicationSelectionFlag(
                option == ApplicationSelectionOption.Reader ? com.valnetia.roamreaderunifiedapi.constants.ApplicationSelectionOption.PinPad
                        : com.valnetia.roamreaderunifiedapi.constants.ApplicationSelectionOption.External, handler), callback::done);
    }

    public static void configureIdleShutdownTimeout(int seconds, ConfigureIdleShutdownTimeoutCallback callback) {
        // seconds goes to setEnergySaverModeTime unchanged; no range check happens here.
        engine.readerCommand(handler -> engine.deviceManager().getConfigurationManager().setEnergySaverModeTime(seconds, handler),
                callback::done);
    }

    public static void waitForCardRemoval(Integer timeoutSeconds, WaitForCardRemovalCallback callback) {
        // Waits on the reader's transaction manager with the given timeout, and the result reaches
        // the callback through readerCommand's handler.
        engine.readerCommand(handler -> engine.deviceManager().getTransactionManager().waitForCardRemoval(timeoutSeconds, handler),
                callback::done);
    }

    // endregion
}
