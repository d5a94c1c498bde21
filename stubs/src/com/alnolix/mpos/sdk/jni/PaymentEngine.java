/*
 * Stand-in for the SDK's native payment engine library, which is not part of the project (the SDK
 * reaches it through NativeHelper). It runs each job on its own thread: card transactions through
 * the SDK's reader layer (DeviceManager, TransactionManager, ConfigurationManager), and every call
 * to the payment service through the SDK's own HttpRequestTask (CustomHttpRequestTask), in the
 * payment service's JSON format (see the backend's CardServiceRoutes). Results go to the SDK's
 * callbacks on the main thread.
 */
package com.alnolix.mpos.sdk.jni;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alnolix.mpos.sdk.callbacks.ApplicationSelectionCallback;
import com.alnolix.mpos.sdk.callbacks.CheckDeviceSetupCallback;
import com.alnolix.mpos.sdk.callbacks.CheckFirmwareUpdateCallback;
import com.alnolix.mpos.sdk.callbacks.DeviceSetupWithProgressCallback;
import com.alnolix.mpos.sdk.callbacks.DisplayTextCallback;
import com.alnolix.mpos.sdk.callbacks.GetBatteryLevelCallback;
import com.alnolix.mpos.sdk.callbacks.GetFirmwarePackageInfoCallback;
import com.alnolix.mpos.sdk.callbacks.GetPendingTransactionsCallback;
import com.alnolix.mpos.sdk.callbacks.GetSerialNumberCallback;
import com.alnolix.mpos.sdk.callbacks.LoginCallback;
import com.alnolix.mpos.sdk.callbacks.LogoffCallback;
import com.alnolix.mpos.sdk.callbacks.ReadMagneticCardDataCallback;
import com.alnolix.mpos.sdk.callbacks.RetrieveTipAmountCallback;
import com.alnolix.mpos.sdk.callbacks.ReversePendingTransactionCallback;
import com.alnolix.mpos.sdk.callbacks.TransactionCallback;
import com.alnolix.mpos.sdk.callbacks.UpdateFirmwareCallback;
import com.alnolix.mpos.sdk.callbacks.UploadSignatureCallback;
import com.alnolix.mpos.sdk.constants.AVSResponse;
import com.alnolix.mpos.sdk.constants.CardVerificationMethod;
import com.alnolix.mpos.sdk.constants.FirmwareUpdateAction;
import com.alnolix.mpos.sdk.constants.POSEntryMode;
import com.alnolix.mpos.sdk.constants.TransactionResponseCode;
import com.alnolix.mpos.sdk.constants.TransactionType;
import com.alnolix.mpos.sdk.constants.UCIFormat;
import com.alnolix.mpos.sdk.data.Amount;
import com.alnolix.mpos.sdk.data.Card;
import com.alnolix.mpos.sdk.data.EmvData;
import com.alnolix.mpos.sdk.data.EmvOfflineData;
import com.alnolix.mpos.sdk.data.UserProfile;
import com.alnolix.mpos.sdk.response.TransactionResponse;
import com.alnolix.mpos.sdk.utils.MCMResponse;
import com.valnetia.roamreaderunifiedapi.DeviceManager;
import com.valnetia.roamreaderunifiedapi.RoamReaderUnifiedAPI;
import com.valnetia.roamreaderunifiedapi.TransactionManager;
import com.valnetia.roamreaderunifiedapi.callback.DeviceResponseHandler;
import com.valnetia.roamreaderunifiedapi.callback.DeviceStatusHandler;
import com.valnetia.roamreaderunifiedapi.callback.LedPairingCallback;
import com.valnetia.roamreaderunifiedapi.callback.ReleaseHandler;
import com.valnetia.roamreaderunifiedapi.constants.CardType;
import com.valnetia.roamreaderunifiedapi.constants.Command;
import com.valnetia.roamreaderunifiedapi.constants.DeviceType;
import com.valnetia.roamreaderunifiedapi.constants.DisplayTextCharset;
import com.valnetia.roamreaderunifiedapi.constants.ErrorCode;
import com.valnetia.roamreaderunifiedapi.constants.Parameter;
import com.valnetia.roamreaderunifiedapi.constants.ProgressMessage;
import com.valnetia.roamreaderunifiedapi.constants.ResponseCode;
import com.valnetia.roamreaderunifiedapi.constants.ResponseType;
import com.valnetia.roamreaderunifiedapi.data.ApplicationIdentifier;
import com.valnetia.roamreaderunifiedapi.data.Device;
import com.valnetia.roamreaderunifiedapi.data.ReaderVersionInfo;
import com.valnetia.roamreaderunifiedapi.landi.emvreaders.LandiReader;
import com.valnetia.roamreaderunifiedapi.landi.emvreaders.USBAutoDetectDeviceManager;
import com.valnetia.roamreaderunifiedapi.utils.HexUtils;
import com.valnetia.roamreaderunifiedapi.utils.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import unnamed.CustomHttpRequestTask;
import unnamed.FirmwareDownloadTask;
import unnamed.PaymentTransaction;

public final class PaymentEngine {
    public static final PaymentEngine INSTANCE = new PaymentEngine();

    // response codes of the SDK
    static final int NOT_SUPPORTED_BY_DEVICE = 6004;
    static final int DEVICE_NOT_AVAILABLE = 6001;
    static final int DEVICE_TIMEOUT = 6002;
    static final int CARD_READER_ERROR = 6006;
    static final int APPLICATION_SELECTION_CANCELLED = 6012;
    static final int UNSUPPORTED_CARD = 6013;
    static final int NETWORK_ERROR = 4901;
    static final int STORE_AND_FORWARD_NOT_ENABLED = 4906;
    static final int FIRMWARE_DOWNLOAD_FAILED = 4918;
    static final int DEVICE_SETUP_ERROR = 4939;
    static final int TRANSACTION_CANCELLED = 4945;
    static final int GET_SECURE_CARD_ENTRY_PAGE_FAILED = 4905;
    static final int INVALID_SESSION = 4995;
    static final int TRANSACTION_TYPE_FORBIDDEN = 4504;

    /** The card applications and data lists the engine sets the reader up with. */
    static final List<String> AIDS = Arrays.asList("A0000000031010", "A0000000041010", "A00000002501", "A0000001523010");
    static final List<Parameter> ONLINE_DOL = Arrays.asList(Parameter.ApplicationIdentifier, Parameter.ApplicationLabel,
            Parameter.Track2EquivalentData, Parameter.ApplicationExpirationDate, Parameter.CardholderName, Parameter.PANSequenceNumber,
            Parameter.ApplicationInterchangeProfile, Parameter.ApplicationCryptogram, Parameter.CryptogramInformationData,
            Parameter.IssuerApplicationData, Parameter.ApplicationTransactionCounter, Parameter.UnpredictableNumber,
            Parameter.TerminalVerificationResults, Parameter.TransactionStatusInformation, Parameter.CVMResults,
            Parameter.AmountAuthorizedNumeric, Parameter.TransactionCurrencyCode, Parameter.TransactionType,
            Parameter.TransactionDate, Parameter.KSN, Parameter.EncryptedTrack);
    static final List<Parameter> RESPONSE_DOL = Arrays.asList(Parameter.ApplicationCryptogram, Parameter.CryptogramInformationData,
            Parameter.TerminalVerificationResults, Parameter.TransactionStatusInformation, Parameter.AuthorizationResponseCode,
            Parameter.KSN, Parameter.EncryptedTrack);

    interface ReaderCall {
        void send(DeviceResponseHandler handler);
    }

    interface Done {
        void done(Integer responseCode);
    }

    private final ExecutorService worker = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "payment-engine");
        thread.setDaemon(true);
        return thread;
    });
    private final Handler main = new Handler(Looper.getMainLooper());

    Context context;
    String serverUrl;
    String apiKey;
    String appVersion;
    String sessionToken;
    UserProfile profile;
    List<DeviceType> deviceTypes = Collections.emptyList();
    USBAutoDetectDeviceManager autoDetect;
    DeviceManager deviceManager;
    volatile boolean aborted;
    final List<String> pendingReversals = Collections.synchronizedList(new ArrayList<String>());

    void post(Runnable runnable) {
        main.post(runnable);
    }

    void log(String message) {
        LogUtils.write("PaymentEngine", message);
    }

    // region session

    void initialize(Context context, String serverUrl, String apiKey, String appVersion) {
        this.context = context.getApplicationContext();
        this.serverUrl = serverUrl;
        this.apiKey = apiKey;
        this.appVersion = appVersion;
    }

    void setLogging(boolean enabled) {
        LogUtils.loggingEnabled = enabled;
    }

    void release() {
        sessionToken = null;
        profile = null;
    }

    void login(String username, String password, LoginCallback callback) {
        worker.execute(() -> session("/mcm/login", json("username", username, "password", password), callback));
    }

    void refreshUserSession(LoginCallback callback) {
        worker.execute(() -> session("/mcm/session/refresh", new JSONObject(), callback));
    }

    private void session(String path, JSONObject body, LoginCallback callback) {
        int code = NETWORK_ERROR;
        try {
            JSONObject answer = call(path, body);
            code = answer.getInt("code");
            if (code == 0) {
                sessionToken = answer.getString("sessionToken");
                JSONObject user = answer.getJSONObject("profile");
                profile = new UserProfile(user.optString("username"), user.optString("merchantId"), false);
                UserProfile signedIn = profile;
                post(() -> callback.done(0, signedIn));
                return;
            }
        } catch (IOException | JSONException e) {
            log(path + " failed: " + e);
        }
        int failure = code;
        post(() -> callback.done(failure, null));
    }

    void logOff(LogoffCallback callback) {
        worker.execute(() -> {
            int code = result("/mcm/logoff", new JSONObject());
            sessionToken = null;
            profile = null;
            post(() -> callback.done(code));
        });
    }

    void uploadSignature(String transactionId, String image, UploadSignatureCallback callback) {
        worker.execute(() -> {
            int code = result("/mcm/signature", json("transactionId", transactionId, "image", image));
            post(() -> callback.done(code));
        });
    }

    // endregion

    // region payment service

    static JSONObject json(Object... keysAndValues) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                json.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return json;
    }

    /**
     * One POST to the payment service, with the API key and the session token; the answer's body.
     */
    JSONObject call(String path, JSONObject body) throws IOException, JSONException {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        headers.put("ApiKey", apiKey);
        headers.put("AppVersion", appVersion);
        if (sessionToken != null) {
            headers.put("SessionToken", sessionToken);
        }
        MCMResponse[] response = new MCMResponse[1];
        new CustomHttpRequestTask(serverUrl + path, "POST", headers, body.toString(), 30000, 15000, r -> response[0] = r)
                .doInBackground();
        if (response[0] == null || response[0].status != 200 || response[0].body == null) {
            throw new IOException("payment service answered " + (response[0] == null ? "nothing" : response[0].status));
        }
        return new JSONObject(response[0].body);
    }

    /**
     * The answer's code, or NETWORK_ERROR when no answer came.
     */
    int result(String path, JSONObject body) {
        try {
            return call(path, body).getInt("code");
        } catch (IOException | JSONException e) {
            log(path + " failed: " + e);
            return NETWORK_ERROR;
        }
    }

    static JSONObject amount(Amount amount) {
        return json("currency", amount.getCurrency(), "total", amount.getTotal(), "tip", amount.getTip());
    }

    static String text(JSONObject json, String key) {
        return json.isNull(key) ? null : json.optString(key);
    }

    static <E extends Enum<E>> E named(Class<E> type, String name, E otherwise) {
        for (E value : type.getEnumConstants()) {
            if (value.name().equals(name)) {
                return value;
            }
        }
        return otherwise;
    }

    static TransactionResponse response(JSONObject transaction, Amount submitted, TransactionType type, EmvData emvData,
                                        String expiry, String cardholderName) {
        return new TransactionResponse(transaction.optInt("authorizedAmount"), text(transaction, "authCode"),
                text(transaction, "transactionId"), null, text(transaction, "transactionGroupId"), text(transaction, "clientTransactionId"),
                null, null, named(POSEntryMode.class, text(transaction, "posEntryMode"), POSEntryMode.Unknown),
                named(CardVerificationMethod.class, text(transaction, "cardVerificationMethod"), CardVerificationMethod.None),
                text(transaction, "redactedCardNumber") == null ? "" : text(transaction, "redactedCardNumber"), expiry, null, submitted, null,
                text(transaction, "transactionGUID"),
                named(TransactionResponseCode.class, text(transaction, "responseCode"), TransactionResponseCode.Unknown),
                named(com.alnolix.mpos.sdk.constants.CardType.class, text(transaction, "cardType"),
                        com.alnolix.mpos.sdk.constants.CardType.Unknown),
                emvData, AVSResponse.Unknown, UCIFormat.Unknown, null, cardholderName, null, null, type);
    }

    void done(TransactionCallback callback, int code, TransactionResponse response) {
        post(() -> callback.done(code, response));
    }

    void progress(TransactionCallback callback, int code, String message) {
        post(() -> callback.updateProgress(code, message));
    }

    void notOffered(TransactionCallback callback) {
        done(callback, TRANSACTION_TYPE_FORBIDDEN, null);
    }

    void storeAndForward(TransactionCallback callback) {
        done(callback, STORE_AND_FORWARD_NOT_ENABLED, null);
    }

    // endregion

    // region transactions

    /**
     * Card entered by hand: the payment service decides alone.
     */
    void keyedTransaction(Card card, Amount amount, String clientTransactionId, String kind, TransactionType type,
                          TransactionCallback callback) {
        worker.execute(() -> {
            if (sessionToken == null) {
                done(callback, INVALID_SESSION, null);
                return;
            }
            progress(callback, 1402, "Getting Payment Authorization");
            JSONObject body = json("amount", amount(amount), "pan", card.pan, "expiry", card.expirationDate, "cvv", card.cvv,
                    "postalCode", card.postalCode, "entryMode", POSEntryMode.Keyed.name(),
                    "cardVerificationMethod", CardVerificationMethod.None.name(), "clientTransactionId", clientTransactionId);
            JSONObject transaction = host(kind, body, callback);
            if (transaction != null) {
                done(callback, 0, response(transaction, amount, type, null, card.expirationDate, null));
            }
        });
    }

    /**
     * A void, refund or capture of an earlier transaction of the payment service.
     */
    void referenceTransaction(String originalTransactionId, Amount amount, String kind, TransactionType type,
                              TransactionCallback callback) {
        worker.execute(() -> {
            if (sessionToken == null) {
                done(callback, INVALID_SESSION, null);
                return;
            }
            JSONObject body = json("transactionId", originalTransactionId);
            if (amount != null) {
                body = json("transactionId", originalTransactionId, "amount", amount(amount));
            }
            JSONObject transaction = host(kind, body, callback);
            if (transaction != null) {
                done(callback, 0, response(transaction, amount, type, null, null, null));
            }
        });
    }

    /**
     * The payment service's transaction, or null once its error went to the callback.
     */
    private JSONObject host(String kind, JSONObject body, TransactionCallback callback) {
        try {
            JSONObject answer = call("/mcm/transactions/" + kind, body);
            int code = answer.getInt("code");
            if (code == 0) {
                return answer.getJSONObject("transaction");
            }
            done(callback, code, null);
        } catch (IOException | JSONException e) {
            log("transaction failed: " + e);
            done(callback, NETWORK_ERROR, null);
        }
        return null;
    }

    /**
     * A card read by the reader: EMV start, authorisation by the payment service, EMV completion
     * with its decision, then the card is taken out. A card that declines what the service
     * approved has the transaction voided again.
     */
    void cardTransaction(PaymentTransaction request, String kind, TransactionType type, TransactionCallback callback) {
        worker.execute(() -> {
            try {
                readCard(request, kind, type, callback);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    private void readCard(PaymentTransaction request, String kind, TransactionType type, TransactionCallback callback)
            throws JSONException {
        aborted = false;
        DeviceManager reader = deviceManager();
        if (sessionToken == null) {
            done(callback, INVALID_SESSION, null);
            return;
        }
        if (reader == null || !reader.isReady()) {
            done(callback, DEVICE_NOT_AVAILABLE, null);
            return;
        }
        TransactionManager transactions = reader.getTransactionManager();
        Amount amount = request.getAmount();
        Map<Parameter, Object> start = new EnumMap<Parameter, Object>(Parameter.class);
        start.put(Parameter.Command, Command.EMVStartTransaction);
        start.put(Parameter.AmountAuthorizedNumeric, String.format(Locale.US, "%012d", amount.getTotal()));
        start.put(Parameter.AmountOtherNumeric, "000000000000");
        start.put(Parameter.TransactionCurrencyCode, String.format(Locale.US, "%04d",
                java.util.Currency.getInstance(amount.getCurrency()).getNumericCode()));
        start.put(Parameter.TransactionType, type == TransactionType.CreditRefund ? "20" : "00");
        start.put(Parameter.TransactionDate, new SimpleDateFormat("yyMMdd", Locale.US).format(new Date()));
        start.put(Parameter.TransactionTime, new SimpleDateFormat("HHmmss", Locale.US).format(new Date()));
        EnumMap<Parameter, Object> card = await(handler -> transactions.sendCommand(start, handler), callback);
        while (card.get(Parameter.ResponseType) == ResponseType.LIST_OF_AIDS && !aborted) {
            ApplicationIdentifier chosen = chooseApplication(card, callback);
            if (chosen == null) {
                stop(transactions, callback);
                done(callback, APPLICATION_SELECTION_CANCELLED, null);
                return;
            }
            Map<Parameter, Object> selection = new EnumMap<Parameter, Object>(Parameter.class);
            selection.put(Parameter.Command, Command.EMVFinalApplicationSelection);
            selection.put(Parameter.ApplicationIdentifier, chosen.getAID());
            card = await(handler -> transactions.sendCommand(selection, handler), callback);
        }
        if (aborted || card.get(Parameter.ResponseCode) != ResponseCode.Success) {
            stop(transactions, callback);
            done(callback, aborted ? TRANSACTION_CANCELLED : readerError(card), null);
            return;
        }
        progress(callback, 1402, "Getting Payment Authorization");
        String expiry = (String) card.get(Parameter.ApplicationExpirationDate);
        CardVerificationMethod method = verificationMethod((String) card.get(Parameter.CVMResults));
        JSONObject emv = new JSONObject();
        for (Map.Entry<Parameter, Object> value : card.entrySet()) {
            if (value.getKey().getTag() != null) {
                emv.put(value.getKey().getTag(), String.valueOf(value.getValue()));
            }
        }
        JSONObject body = json("amount", amount(amount), "track2", card.get(Parameter.Track2EquivalentData), "expiry", expiry,
                "entryMode", entryMode((CardType) card.get(Parameter.CardType)).name(), "cardVerificationMethod", method.name(),
                "clientTransactionId", request.getClientTransactionId(), "emv", emv);
        JSONObject transaction = host(kind, body, callback);
        if (transaction == null) {
            stop(transactions, callback);
            return;
        }
        boolean approved = "Approved".equals(text(transaction, "responseCode"));
        Map<Parameter, Object> complete = new EnumMap<Parameter, Object>(Parameter.class);
        complete.put(Parameter.Command, Command.EMVCompleteTransaction);
        complete.put(Parameter.AuthorizationResponseCode, approved ? "3030" : "3035");
        EnumMap<Parameter, Object> result = await(handler -> transactions.sendCommand(complete, handler), callback);
        if (approved && (result.get(Parameter.ResponseCode) != ResponseCode.Success
                || "00".equals(result.get(Parameter.CryptogramInformationData)))) {
            String id = text(transaction, "transactionId");
            log("card declined an approved transaction, voiding " + id);
            if (result("/mcm/transactions/void", json("transactionId", id)) != 0) {
                pendingReversals.add(id);
            }
            transaction.put("responseCode", TransactionResponseCode.Declined.name());
        }
        stop(transactions, callback);
        EmvData emvData = new EmvData((String) card.get(Parameter.ApplicationIdentifier), (String) card.get(Parameter.ApplicationLabel),
                new EmvOfflineData(profile.merchantId, profile.userName, (String) result.get(Parameter.TerminalVerificationResults),
                        (String) result.get(Parameter.TransactionStatusInformation), (String) result.get(Parameter.ApplicationCryptogram),
                        approved ? "00" : "05"));
        done(callback, 0, response(transaction, amount, type, emvData, expiry, (String) card.get(Parameter.CardholderName)));
    }

    static POSEntryMode entryMode(CardType cardType) {
        if (cardType == CardType.ContactlessEMV) {
            return POSEntryMode.ContactlessEMV;
        }
        return cardType == CardType.MagneticStripe ? POSEntryMode.Swipe : POSEntryMode.ContactEMV;
    }

    /**
     * From the CVM results (9F34): 1E signature, 1F none, 03 and 05 PIN and signature, other
     * values a PIN.
     */
    static CardVerificationMethod verificationMethod(String cvmResults) {
        if (cvmResults == null || cvmResults.length() < 2) {
            return CardVerificationMethod.None;
        }
        switch (Integer.parseInt(cvmResults.substring(0, 2), 16) & 0x3F) {
            case 0x1E:
                return CardVerificationMethod.Signature;
            case 0x1F:
            case 0x00:
                return CardVerificationMethod.None;
            case 0x03:
            case 0x05:
                return CardVerificationMethod.PinAndSignature;
            default:
                return CardVerificationMethod.Pin;
        }
    }

    static int readerError(EnumMap<Parameter, Object> response) {
        Object error = response.get(Parameter.ErrorCode);
        if (error == ErrorCode.ReaderTimeout) {
            return DEVICE_TIMEOUT;
        }
        if (error == ErrorCode.CardReaderNotConnected) {
            return DEVICE_NOT_AVAILABLE;
        }
        if (error == ErrorCode.NOT_SUPPORTED_BY_READER) {
            return NOT_SUPPORTED_BY_DEVICE;
        }
        return error == ErrorCode.UnknownError ? UNSUPPORTED_CARD : CARD_READER_ERROR;
    }

    private ApplicationIdentifier chooseApplication(EnumMap<Parameter, Object> card, TransactionCallback callback) {
        @SuppressWarnings("unchecked")
        List<ApplicationIdentifier> applications = (List<ApplicationIdentifier>) card.get(Parameter.ListOfApplicationIdentifiers);
        CountDownLatch chosen = new CountDownLatch(1);
        ApplicationIdentifier[] choice = new ApplicationIdentifier[1];
        ApplicationSelectionCallback selection = selected -> {
            choice[0] = selected;
            chosen.countDown();
        };
        post(() -> callback.applicationSelection(applications, selection));
        try {
            chosen.await(120, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return choice[0];
    }

    private void stop(TransactionManager transactions, TransactionCallback callback) {
        Map<Parameter, Object> stop = new EnumMap<Parameter, Object>(Parameter.class);
        stop.put(Parameter.Command, Command.EMVTransactionStop);
        await(handler -> transactions.sendCommand(stop, handler), callback);
    }

    /**
     * Sends one reader command and waits for its response; its progress goes to the callback as
     * SDK progress codes.
     */
    EnumMap<Parameter, Object> await(ReaderCall call, TransactionCallback progress) {
        CountDownLatch answered = new CountDownLatch(1);
        List<EnumMap<Parameter, Object>> response = new ArrayList<EnumMap<Parameter, Object>>(1);
        call.send(new DeviceResponseHandler() {
            @Override
            public void onResponse(EnumMap<Parameter, Object> values) {
                response.add(values);
                answered.countDown();
            }

            @Override
            public void onProgress(ProgressMessage message, String details) {
                Integer code = progressCode(message);
                if (progress != null && code != null) {
                    progress.updateProgress(code, message.name());
                }
            }
        });
        try {
            if (answered.await(90, TimeUnit.SECONDS)) {
                return response.get(0);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        EnumMap<Parameter, Object> timeout = new EnumMap<Parameter, Object>(Parameter.class);
        timeout.put(Parameter.ResponseCode, ResponseCode.Error);
        timeout.put(Parameter.ErrorCode, ErrorCode.ReaderTimeout);
        return timeout;
    }

    static Integer progressCode(ProgressMessage message) {
        switch (message) {
            case PleaseInsertCard:
                return 1000;
            case CardInserted:
                return 1001;
            case ApplicationSelectionStarted:
                return 1003;
            case ApplicationSelectionCompleted:
                return 1004;
            case PleaseRemoveCard:
                return 1011;
            case WaitingforCardSwipe:
                return 1100;
            case SwipeDetected:
                return 1101;
            case TapDetected:
                return 1200;
            case DeviceBusy:
                return 1300;
            default:
                return null;
        }
    }

    /**
     * Runs one reader command on the engine thread and reports 0, or the SDK code of its error.
     */
    void readerCommand(ReaderCall call, Done callback) {
        worker.execute(() -> {
            EnumMap<Parameter, Object> response = await(call, null);
            int code = response.get(Parameter.ResponseCode) == ResponseCode.Success ? 0 : readerError(response);
            post(() -> callback.done(code));
        });
    }

    /**
     * Readers with a keypad return the keyed card encrypted, which the payment service does not
     * take (it takes a keyed card number in the clear); readers without one cannot do it.
     */
    void keyedOnReader(TransactionCallback callback) {
        worker.execute(() -> {
            EnumMap<Parameter, Object> response = await(handler -> deviceManager().getKeypadControl().collectKeyedCardData(handler), callback);
            done(callback, response.get(Parameter.ResponseCode) == ResponseCode.Success ? TRANSACTION_TYPE_FORBIDDEN : readerError(response), null);
        });
    }

    void abortTransaction() {
        aborted = true;
        DeviceManager reader = deviceManager();
        if (reader != null) {
            reader.getTransactionManager().cancelLastCommand();
        }
    }

    void getPendingTransactions(GetPendingTransactionsCallback callback) {
        List<String> pending = new ArrayList<String>(pendingReversals);
        post(() -> callback.done(0, pending));
    }

    void reverseAllPendingTransactions(ReversePendingTransactionCallback callback) {
        worker.execute(() -> {
            int code = 0;
            for (String id : new ArrayList<String>(pendingReversals)) {
                int voided = result("/mcm/transactions/void", json("transactionId", id));
                if (voided == 0) {
                    pendingReversals.remove(id);
                } else {
                    code = voided;
                }
            }
            int result = code;
            post(() -> callback.done(result));
        });
    }

    /**
     * The page comes from the payment service's secure card entry pages.
     */
    void getSecureCardEntryPage(TransactionType type, Integer amount, String locale, GetSecureCardEntryPageCallback callback) {
        worker.execute(() -> {
            MCMResponse[] response = new MCMResponse[1];
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("SessionToken", String.valueOf(sessionToken));
            new CustomHttpRequestTask(serverUrl + "/wsapi/SecureCardEntry?type=" + type + "&amount=" + amount + "&locale=" + locale,
                    "GET", headers, null, 30000, 15000, r -> response[0] = r).doInBackground();
            boolean loaded = response[0] != null && response[0].status == 200;
            post(() -> callback.done(loaded ? response[0].body : null, loaded ? 0 : GET_SECURE_CARD_ENTRY_PAGE_FAILED));
        });
    }

    // endregion

    // region device

    DeviceManager deviceManager() {
        return autoDetect != null ? autoDetect.currentDeviceManager : deviceManager;
    }

    /**
     * A list of USB readers is told apart once one is attached (USBAutoDetectDeviceManager);
     * otherwise the first type's manager is used.
     */
    void setDeviceTypes(List<DeviceType> types, boolean usb) {
        deviceTypes = types;
        autoDetect = usb ? new USBAutoDetectDeviceManager(types) : null;
        deviceManager = usb ? null : RoamReaderUnifiedAPI.getDeviceManager(types.get(0));
    }

    void connectDevice(Device device) {
        if (autoDetect == null) {
            deviceManager = RoamReaderUnifiedAPI.getDeviceManager(device.getDeviceType());
            deviceManager.activateDevice(device);
        }
    }

    void initializeDevice(Context context, DeviceStatusHandler statusHandler, LedPairingCallback callback) {
        if (autoDetect != null) {
            autoDetect.initialize(context, statusHandler);
        } else if (callback != null) {
            deviceManager.initialize(context, false, statusHandler, callback);
        } else {
            deviceManager.initialize(context, statusHandler);
        }
    }

    void releaseDevice(ReleaseHandler handler) {
        if (autoDetect != null) {
            if (handler != null) {
                autoDetect.release(handler);
            } else {
                autoDetect.release();
            }
        } else if (handler != null) {
            deviceManager.release(handler);
        } else {
            deviceManager.release();
        }
    }

    List<POSEntryMode> allowedPOSEntryModes() {
        DeviceManager reader = deviceManager();
        if (reader instanceof LandiReader && ((LandiReader) reader).supportsNFC()) {
            return Arrays.asList(POSEntryMode.ContactEMV, POSEntryMode.ContactlessEMV, POSEntryMode.ContactlessMSR, POSEntryMode.Swipe);
        }
        return Arrays.asList(POSEntryMode.ContactEMV, POSEntryMode.Swipe);
    }

    private String serialNumber() {
        EnumMap<Parameter, Object> capabilities = await(handler -> deviceManager().getConfigurationManager().getDeviceCapabilities(handler), null);
        Object serial = capabilities.get(Parameter.InterfaceDeviceSerialNumber);
        return serial == null ? null : new String(HexUtils.convertHexToByteArray(serial.toString()), StandardCharsets.US_ASCII);
    }

    private ReaderVersionInfo readerVersion() {
        EnumMap<Parameter, Object> version = await(handler -> deviceManager().getConfigurationManager().readVersion(handler), null);
        return (ReaderVersionInfo) version.get(Parameter.ReaderVersionInfo);
    }

    void checkFirmwareUpdate(CheckFirmwareUpdateCallback callback) {
        worker.execute(() -> {
            ReaderVersionInfo version = readerVersion();
            if (version == null) {
                post(() -> callback.done(CARD_READER_ERROR, null, null));
                return;
            }
            try {
                JSONObject answer = call("/mcm/firmware/check", json("deviceType", deviceManager().getType().name(),
                        "firmwareVersion", version.getFirmwareVersion()));
                int code = answer.getInt("code");
                FirmwareUpdateAction action = code == 0 ? FirmwareUpdateAction.valueOf(answer.getString("action")) : null;
                post(() -> callback.done(code, action, version.getFirmwareVersion()));
            } catch (IOException | JSONException e) {
                post(() -> callback.done(NETWORK_ERROR, null, null));
            }
        });
    }

    /**
     * Downloads the firmware the payment service offers (with its file name in "firmware") and
     * loads it into the reader; nothing to do when it offers none.
     */
    void updateFirmware(UpdateFirmwareCallback callback) {
        worker.execute(() -> {
            ReaderVersionInfo version = readerVersion();
            int code = NETWORK_ERROR;
            try {
                JSONObject answer = call("/mcm/firmware/check", json("deviceType", deviceManager().getType().name(),
                        "firmwareVersion", version == null ? null : version.getFirmwareVersion()));
                code = answer.getInt("code");
                if (code == 0 && !FirmwareUpdateAction.None.name().equals(answer.getString("action"))) {
                    File file = new File(context.getCacheDir(), "reader-firmware.bin");
                    MCMResponse[] download = new MCMResponse[1];
                    new FirmwareDownloadTask(serverUrl + "/mcm/firmware/" + answer.getString("firmware"), new HashMap<String, String>(),
                            file.getPath(), 15000, 60000, r -> download[0] = r,
                            (done, total) -> callback.downloadProgress((long) done, (long) total)).doInBackground();
                    code = download[0].status == 200 ? 0 : FIRMWARE_DOWNLOAD_FAILED;
                    if (code == 0) {
                        EnumMap<Parameter, Object> loaded = await(handler ->
                                deviceManager().getConfigurationManager().updateFirmware(file.getPath(), handler), null);
                        code = loaded.get(Parameter.ResponseCode) == ResponseCode.Success ? 0 : readerError(loaded);
                    }
                }
            } catch (IOException | JSONException e) {
                log("firmware update failed: " + e);
            }
            callback.done(code);
        });
    }

    void checkDeviceSetup(CheckDeviceSetupCallback callback) {
        worker.execute(() -> {
            try {
                JSONObject answer = call("/mcm/device/setup/check", json("deviceType", deviceManager().getType().name(),
                        "serialNumber", serialNumber()));
                int code = answer.getInt("code");
                Boolean required = code == 0 ? answer.getBoolean("setupRequired") : null;
                post(() -> callback.done(code, required));
            } catch (IOException | JSONException e) {
                post(() -> callback.done(NETWORK_ERROR, null));
            }
        });
    }

    /**
     * Loads the card applications and data lists into the reader, then tells the payment service
     * that the reader is set up. Progress is reported after each step.
     */
    void setupDevice(Done callback, DeviceSetupWithProgressCallback progress) {
        worker.execute(() -> {
            DeviceManager reader = deviceManager();
            Set<ApplicationIdentifier> applications = new HashSet<ApplicationIdentifier>();
            for (String aid : AIDS) {
                applications.add(new ApplicationIdentifier(aid, "01", null));
            }
            List<ReaderCall> steps = new ArrayList<ReaderCall>(Arrays.<ReaderCall>asList(
                    handler -> reader.getConfigurationManager().clearAIDSList(handler),
                    handler -> reader.getConfigurationManager().submitAIDList(applications, handler),
                    handler -> reader.getConfigurationManager().setOnlineDOL(new ArrayList<Parameter>(ONLINE_DOL), handler),
                    handler -> reader.getConfigurationManager().setResponseDOL(new ArrayList<Parameter>(RESPONSE_DOL), handler)));
            if (allowedPOSEntryModes().contains(POSEntryMode.ContactlessEMV)) {
                steps.add(handler -> reader.getConfigurationManager().submitContactlessAIDList(applications, handler));
                steps.add(handler -> reader.getConfigurationManager().setContactlessOnlineDOL(new ArrayList<Parameter>(ONLINE_DOL), handler));
                steps.add(handler -> reader.getConfigurationManager().setContactlessResponseDOL(new ArrayList<Parameter>(RESPONSE_DOL), handler));
            }
            int code = 0;
            for (int step = 0; step < steps.size() && code == 0; step++) {
                EnumMap<Parameter, Object> response = await(steps.get(step), null);
                code = response.get(Parameter.ResponseCode) == ResponseCode.Success ? 0 : DEVICE_SETUP_ERROR;
                if (progress != null) {
                    progress.setupProgress(step + 1, steps.size() + 1);
                }
            }
            if (code == 0) {
                code = result("/mcm/device/setup", json("deviceType", reader.getType().name(), "serialNumber", serialNumber()));
                if (progress != null) {
                    progress.setupProgress(steps.size() + 1, steps.size() + 1);
                }
            }
            callback.done(code);
        });
    }

    void displayText(int row, int column, String text, DisplayTextCallback callback) {
        StringBuilder hex = new StringBuilder();
        for (byte b : text.getBytes(StandardCharsets.US_ASCII)) {
            hex.append(String.format("%02X", b));
        }
        readerCommand(handler -> deviceManager().getDisplayControl().writeText(row, column, DisplayTextCharset.EMVL1, hex.toString(),
                handler), callback::done);
    }

    void getBatteryLevel(GetBatteryLevelCallback callback) {
        worker.execute(() -> {
            EnumMap<Parameter, Object> response = await(handler -> deviceManager().getConfigurationManager().getBatteryStatus(handler), null);
            boolean read = response.get(Parameter.ResponseCode) == ResponseCode.Success;
            post(() -> callback.done(read ? 0 : readerError(response), (Integer) response.get(Parameter.BatteryLevel)));
        });
    }

    void getSerialNumber(GetSerialNumberCallback callback) {
        worker.execute(() -> {
            String serial = serialNumber();
            post(() -> callback.done(serial != null ? 0 : CARD_READER_ERROR, serial));
        });
    }

    void getFirmwarePackageInfo(GetFirmwarePackageInfoCallback callback) {
        worker.execute(() -> {
            ReaderVersionInfo version = readerVersion();
            post(() -> callback.done(version != null ? 0 : CARD_READER_ERROR, version == null ? null : version.getFirmwareVersion()));
        });
    }

    void readMagneticCardData(ReadMagneticCardDataCallback callback) {
        worker.execute(() -> {
            EnumMap<Parameter, Object> response = await(handler -> deviceManager().getTransactionManager().waitForMagneticCardSwipe(handler), null);
            boolean read = response.get(Parameter.ResponseCode) == ResponseCode.Success;
            post(() -> callback.done(read ? 0 : readerError(response), (String) response.get(Parameter.EncryptedTrack)));
        });
    }

    void retrieveTipAmount(RetrieveTipAmountCallback callback) {
        worker.execute(() -> {
            EnumMap<Parameter, Object> response = await(handler -> deviceManager().getKeypadControl().collectTipAmount(handler), null);
            boolean read = response.get(Parameter.ResponseCode) == ResponseCode.Success;
            post(() -> callback.done(read ? 0 : readerError(response),
                    read ? Integer.valueOf(String.valueOf(response.get(Parameter.TipAmount))) : null));
        });
    }

    // endregion
}
