/*
 * Builds gift card requests as XML (balance inquiry, activation, reload, credit and sale), sends
 * each as a form-encoded HTTP PUT to a demo or production endpoint, parses the XML reply and posts
 * the outcome on the default EventBus. Each public entry point creates a serializer through a
 * create method, which also replaces the shared writer field, opens the txn root and writes
 * merchant settings and the transaction type. It then appends card and amount fields and calls
 * getRequestBodyForXML, which closes the root and reads that same writer. One request must
 * therefore be fully built before the next one starts. The Retrofit instance and the two response
 * callbacks are created on first use and then reused.
 */
package com.talnorio.androidclient.model.giftcard.gateway;

import android.util.Xml;

import com.talnorio.androidclient.model.common.CardData;
import com.talnorio.androidclient.model.gateway.GatewayInfo;
import com.talnorio.androidclient.model.giftcard.GiftCardData;
import com.talnorio.androidclient.model.giftcard.GiftCardTransaction;
import com.talnorio.androidclient.model.order.OrderDetails;
import com.talnorio.androidclient.model.payment.PaymentDetails;
import com.talnorio.androidclient.talnorio;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import unnamed.Logger;
import unnamed.DeviceInfo;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import org.greenrobot.eventbus.EventBus;
import retrofit2.Retrofit;
import unnamed.PaymentResponse;
import unnamed.Payment;
import unnamed.PaymentResponse2;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.PUT;

/**
 * Gateway implementation for Virtual Merchant gift cards API
 */

public class VMGiftCardGateway extends GiftCardGateway {

    /**
     * Expiry date sent for manually entered cards
     */
    private static final String MANUAL_ENTRY_EXP_DATE = "1249";
    /**
     * VM result approved
     */
    private static final String VM_RESULT_APPROVED = "0";

    // VM xml keys

    private static final String XML_TXN = "txn";
    /**
     * Each request constant is written by appendElement as a child element of the txn root, so its
     * text must match the gateway's field name exactly.
     */
    private static final String XML_SSL_SERVER = "ssl_server";
    private static final String XML_SSL_TRANSACTION_TYPE = "ssl_transaction_type";
    private static final String XML_SSL_MERCHANT_ID = "ssl_merchant_id";
    private static final String XML_SSL_PIN = "ssl_pin";
    private static final String XML_SSL_USER_ID = "ssl_user_id";
    private static final String XML_SSL_VENDOR_ID = "ssl_vendor_id";
    private static final String XML_SSL_INVOICE_NUMBER = "ssl_invoice_number";
    private static final String XML_SSL_AMOUNT = "ssl_amount";
    private static final String XML_SSL_EXP_DATE = "ssl_exp_date";
    private static final String XML_SSL_RESULT = "ssl_result";
    private static final String XML_SSL_RESULT_MESSAGE = "ssl_result_message";
    private static final String XML_PO_NUMBER = "poNumber";
    private static final String XML_SSL_VM_MOBILE_SOURCE = "ssl_vm_mobile_source";
    private static final String XML_SSL_TIP_AMOUNT = "ssl_tip_amount";
    private static final String XML_SSL_TENDER_TYPE = "ssl_egc_tender_type";
    // VM response XML value constants
    private static final String XML_SSL_APPROVAL_CODE = "ssl_approval_code";
    /**
     * Response element names are matched against the name of the most recent start tag while the
     * callbacks walk the reply.
     */
    private static final String XML_SSL_TXN_ID = "ssl_txn_id";
    private static final String XML_SSL_TXN_TIME = "ssl_txn_time";
    private static final String XML_SSL_CARD_NUMBER = "ssl_card_number";
    private static final String XML_SSL_ACCOUNT_BALANCE = "ssl_account_balance";
    private static final String XML_ERROR_CODE = "errorCode";
    private static final String XML_ERROR_NAME = "errorName";
    private static final String XML_ERROR_MESSAGE = "errorMessage";
    // VM specific xml values
    private static final String XML_ENCRYPTED_MP = "encryptedMP";
    private static final String XML_ENCRYPTED_TRACK3 = "encryptedTrack3";
    private static final String XML_MP_STATUS = "mpStatus";
    /**
     * Relative paths that the Retrofit interfaces resolve against the base URL; the demo path is
     * used with TestCommerceService and the production path with CommerceService.
     */
    private static final String REQUEST_URL = "/VirtualMerchant/processxml.do";
    private static final String REQUEST_URL_TEST = "/VirtualMerchantDemo/processxml.do";
    private static final String TOKEN_RESULT_SUCCESS = "SUCCESS";
    private static final String BASE_REQUEST_URL = "https://api.convergepay.com/";
    private static final String BASE_REQUEST_URL_TEST = "https://api.demo.convergepay.com/";
    private static final String XML_SSL_AVS_RESPONSE = "ssl_avs_response";
    private static final String XML_SSL_AVS_ZIP = "ssl_avs_zip";
    private static final String XML_SSL_CVV2CVC2 = "ssl_cvv2cvc2";
    private static final String XML_SSL_CVV2_RESPONSE = "ssl_cvv2_response";
    private static final String XML_SSL_ENC_TRACK_DATA = "ssl_enc_track_data";
    private static final String XML_SSL_TOKEN = "ssl_token";
    private static final String XML_SSL_TOKEN_RESPONSE = "ssl_token_response";
    private static final String XML_SSL_ENTRY_MODE = "ssl_entry_mode";
    private static final String XML_SSL_POS_MODE = "ssl_pos_mode";
    private static final String XML_SSL_KSN = "ssl_ksn";
    private static final String XML_SSL_ENCRYPTED_TRACK2_DATA = "ssl_encrypted_track2_data";
    private static final String XML_SSL_ENCRYPTED_TRACK1_DATA = "ssl_encrypted_track1_data";
    /**
     * Seconds, used for the OkHttp connect, read and write timeouts alike.
     */
    private static final int CONNECTION_TIMEOUT = 60;
    /**
     * Retrofit instance for gateway API calls
     */
    private Retrofit retrofit;
    /**
     * StringWriter for the xml body request
     */
    private StringWriter writer;
    /**
     * Payment api call processor
     */
    private Callback<ResponseBody> paymentCallback;
    /**
     * Action api call processor (check balance, reload, activate)
     */
    private Callback<ResponseBody> actionCallback;
    /**
     * Date format used in Transaction model objects
     */
    private String dateFormat = "MM/dd/yyyy hh:mm:ss a";


    /**
     * Check gift card balance
     *
     * @param card - {@link GiftCardData}
     */
    @Override
    public void checkBalance(final GiftCardData card) {
        // A balance inquiry moves no money, but processGiftCardAction formats the amount with
        // setScale, so the amount is set to zero and goes out as "0.00".
        GiftCardTransaction transaction = new GiftCardTransaction(card, "egcbalinquiry");
        transaction.setAmount(BigDecimal.ZERO);
        processGiftCardAction(transaction);
    }

    /**
     * Activate gift card and add some funds to it
     *
     * @param card   - {@link GiftCardData}
     * @param amount - amount to be used for gift card activation
     */
    @Override
    public void activateCardWithAmount(final GiftCardData card, final BigDecimal amount) {
        // The amount passes unchanged into the transaction and is rounded to two places only when
        // the XML is written, so 10.005 is sent as "10.01".
        GiftCardTransaction transaction = new GiftCardTransaction(card, "egcactivation", amount);
        processGiftCardAction(transaction);
    }

    /**
     * reload gift card
     *
     * @param giftCard   - card to reload
     * @param valueToAdd - BigDecimal value to be added
     */
    @Override
    public void addAmountToCard(final GiftCardData giftCard, final BigDecimal valueToAdd) {
        // Reload uses the same action path as activation and differs only in the transaction type
        // string.
        GiftCardTransaction transaction = new GiftCardTransaction(giftCard, "egcreload", valueToAdd);
        processGiftCardAction(transaction);
    }

    /**
     * Chooses the builder from the payment request's manual-entry flag. Both builders send an
     * egcsale through paymentCallback; the manual one also adds the fixed expiry date.
     */
    @Override
    public void processGiftCardPayment(final OrderDetails orderDetails, final Payment paymentDetails) {

        if (paymentDetails.getPaymentRequest().isEntryManual()) {
            processManualGiftCardPayment(orderDetails, paymentDetails);
        } else {
            processGiftCardSwipePayment(orderDetails, paymentDetails);
        }
    }

    /**
     * Credit payment amount to a given card
     *
     * @param giftCard       {@link GiftCardData}
     * @param paymentDetails {@link PaymentDetails}
     */
    @Override
    public void refundPayment(final GiftCardData giftCard, final PaymentDetails paymentDetails) {
        // The credit amount is the amount recorded on the earlier payment, so this credits back
        // the whole payment.
        GiftCardTransaction transaction = new GiftCardTransaction(giftCard, "egccredit", paymentDetails.getPaymentAmount());
        processGiftCardAction(transaction);
    }

    /**
     * Credit specific amount for a given card
     *
     * @param giftCard
     * @param amount   Amount that will be credited (should be positive)
     */
    @Override
    public void refundedItemsCredit(final GiftCardData giftCard, final BigDecimal amount) {
        // Uses the same credit type as refundPayment but takes the amount from the caller; no sign
        // check is made here.
        GiftCardTransaction transaction = new GiftCardTransaction(giftCard, "egccredit", amount);
        processGiftCardAction(transaction);
    }

    /**
     * Build and send a gift card action request
     *
     * @param transaction {@link GiftCardTransaction}
     */
    private void processGiftCardAction(GiftCardTransaction transaction) {
        // Replaces the shared writer and writes the root, the merchant settings and the type. The
        // remaining elements must be appended to this same serializer before the body is built.
        XmlSerializer xmlSerializer = this.createGiftCardXMLRequest(transaction.getTxnType());
        try {
            // HALF_UP at scale 2 gives the two-decimal text the request carries: 5 becomes "5.00"
            // and 12.345 becomes "12.35".
            appendElement(xmlSerializer, XML_SSL_AMOUNT, transaction.getAmount().setScale(2, RoundingMode.HALF_UP).toString());
            // The same tender type value is sent for every action and for both sale paths.
            appendElement(xmlSerializer, XML_SSL_TENDER_TYPE, "1");
            // Manually entered cards add the typed card number and the fixed expiry. Other entry
            // types send the card number read from the card.
            if (transaction.getCardData().getEntryType() == CardData.EntryType.Manual) {
                appendElement(xmlSerializer, XML_SSL_CARD_NUMBER, transaction.getCardData().getCardNumberManual());
                appendElement(xmlSerializer, XML_SSL_EXP_DATE, MANUAL_ENTRY_EXP_DATE);
            } else {
                appendElement(xmlSerializer, XML_SSL_CARD_NUMBER, transaction.getCardData().getCardNo());
            }
            // end tag
            sendTransaction(getRequestBodyForXML(xmlSerializer), actionCallback());
        } catch (IOException e) {
            // On an IOException the request is neither built nor sent, so no callback runs and no
            // event is posted.
            Logger.debugThrowable(e);
        }
    }

    /**
     * Build the swipe payment request using transaction details and selected card detail object
     *
     * @param orderDetails   {@link OrderDetails}
     * @param paymentInfo {@link Payment}
     */
    private void processGiftCardSwipePayment(OrderDetails orderDetails, Payment paymentInfo) {
        // The payment header adds the amount, the order's host id, the mobile source and a zero
        // tip, so only card fields are appended below.
        XmlSerializer xmlSerializer = createGiftCardXMLPaymentRequest("egcsale",
                orderDetails, paymentInfo);

        try {
            // A sale takes the card number from the payment request, whereas actions read it from
            // the card data.
            appendElement(xmlSerializer, XML_SSL_CARD_NUMBER, paymentInfo.getPaymentRequest().getCardNumber());
            appendElement(xmlSerializer, XML_SSL_TENDER_TYPE, "1");
            // Sales use paymentCallback, which posts GiftCardGatewayPaymentEvent instead of the
            // action event.
            sendTransaction(getRequestBodyForXML(xmlSerializer), paymentCallback());
        } catch (IOException e) {
            // As in the action path, a failure here means nothing is sent and no event is posted.
            Logger.debugThrowable(e);
        }
    }

    /**
     * Process tip and additional fields for gift card manual payment
     *
     * @param orderDetails   {@link OrderDetails}
     * @param paymentInfo {@link Payment}
     */
    private void processManualGiftCardPayment(OrderDetails orderDetails, Payment paymentInfo) {
        XmlSerializer xmlSerializer =  createGiftCardXMLPaymentRequest("egcsale",
                orderDetails, paymentInfo);

        try {
            // The fixed manual-entry expiry is the only element that sets this path apart from the
            // swipe payment.
            appendElement(xmlSerializer, XML_SSL_CARD_NUMBER, paymentInfo.getPaymentRequest().getCardNumber());
            appendElement(xmlSerializer, XML_SSL_EXP_DATE, MANUAL_ENTRY_EXP_DATE);
            appendElement(xmlSerializer, XML_SSL_TENDER_TYPE, "1");
            sendTransaction(getRequestBodyForXML(xmlSerializer), paymentCallback());
        } catch (IOException e) {
            Logger.debugThrowable(e);
        }

    }

    /**
     * Create xml body request
     *
     * @param xmlSerializer {@link XmlSerializer}
     * @return {@link RequestBody}
     */
    private RequestBody getRequestBodyForXML(XmlSerializer xmlSerializer) {
        try {
            // Closes the root left open by the create methods. Every field must be appended before
            // this call, because anything written after it would fall outside txn.
            xmlSerializer.endTag("", XML_TXN);
            xmlSerializer.endDocument();

            // Reads the writer field instead of a value tied to the serializer, so the text comes
            // from whichever create method ran most recently.
            String xmlString = writer.toString();
            String formBody = "xmldata=";
            // Drops everything before the root, such as the XML declaration from startDocument. A
            // document written as declaration plus <txn>...</txn> is sent as
            // xmldata=<txn>...</txn>.
            formBody += xmlString.substring(xmlString.indexOf("<txn>"));
            return RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), formBody);
        } catch (IOException e) {
            Logger.debugThrowable(e);
        }
        // Reached only after an IOException; the empty form body is returned and the caller still
        // sends it.
        return RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), "");
    }

    /**
     * Create default VM gift card transaction request
     *
     * @param transactionType is a VM specific transaction type
     * @return {@link XmlSerializer}
     */
    private XmlSerializer createGiftCardXMLRequest(String transactionType) {
        try {
            // A fresh writer per request keeps a previous request's XML out of this one;
            // getRequestBodyForXML later reads from this field.
            writer = new StringWriter();
            XmlSerializer xmlSerializer = Xml.newSerializer();
            xmlSerializer.setOutput(writer);
            // Writes a UTF-8 declaration marked standalone; getRequestBodyForXML strips it before
            // sending.
            xmlSerializer.startDocument("UTF-8", true);
            // The root stays open here so callers can append fields; getRequestBodyForXML closes
            // it.
            xmlSerializer.startTag("", XML_TXN);
            appendProcessorConfig(xmlSerializer);
            appendElement(xmlSerializer, XML_SSL_TRANSACTION_TYPE, transactionType);
            return xmlSerializer;
        } catch (IOException e) {
            Logger.debugThrowable(e);
        }
        // Returned after a serializer error; appendElement skips any write whose serializer is
        // null.
        return null;
    }

    /**
     * VM Api specific method used to create default field payment object
     *
     * @param transactionType  is a string value
     * @param orderDetails
     * @param paymentInfo {@link Payment}
     *
     * @return {@link XmlSerializer}
     */
    private XmlSerializer createGiftCardXMLPaymentRequest(String transactionType,
                                                          OrderDetails orderDetails,
                                                          Payment paymentInfo) {
        // Same setup as createGiftCardXMLRequest, followed by the payment-only fields.
        try {
            writer = new StringWriter();
            XmlSerializer xmlSerializer = Xml.newSerializer();
            xmlSerializer.setOutput(writer);
            xmlSerializer.startDocument("UTF-8", true);
            xmlSerializer.startTag("", XML_TXN);

            appendProcessorConfig(xmlSerializer);
            appendElement(xmlSerializer, XML_SSL_TRANSACTION_TYPE, transactionType);
            // The sale amount comes from the payment request and is rounded like action amounts,
            // for example 7.5 becomes "7.50".
            appendElement(xmlSerializer, XML_SSL_AMOUNT, paymentInfo.getPaymentRequest().getAmount().setScale(2, RoundingMode.HALF_UP).toString());
            // The order's host id is converted with toString and sent as the server field.
            appendElement(xmlSerializer, XML_SSL_SERVER, orderDetails.getHostId().toString());
            appendElement(xmlSerializer, XML_SSL_VM_MOBILE_SOURCE, "ITUNES");
            // Every sale is sent with a zero tip.
            appendElement(xmlSerializer, XML_SSL_TIP_AMOUNT, "0.00");

            return xmlSerializer;
        } catch (IOException e) {
            Logger.debugThrowable(e);
        }
        return null;
    }

    /**
     * Append merchant specific values to process transactions successfully
     *
     * @param xmlSerializer {@link XmlSerializer}
     * @throws IOException
     */
    private void appendProcessorConfig(XmlSerializer xmlSerializer) throws IOException {
        // Merchant settings are read anew for each request through the application singleton, so a
        // change takes effect on the next request built.
        GatewayInfo gatewayInfo = talnorio.getInstance().getAppComponent().getMerchantData().merchantStoreInfo().getGatewayInfo();
        // Missing keys default to an empty string, so the element is still written, empty, because
        // appendElement skips only null text.
        appendElement(xmlSerializer, XML_SSL_MERCHANT_ID, gatewayInfo.getConfigValue("merchantId", ""));
        appendElement(xmlSerializer, XML_SSL_PIN, gatewayInfo.getConfigValue("pin", ""));
        // Writes by literal name the same elements that XML_SSL_USER_ID, XML_SSL_VENDOR_ID and
        // XML_SSL_VM_MOBILE_SOURCE name.
        appendElement(xmlSerializer, "ssl_user_id", gatewayInfo.getConfigValue("userId", ""));
        appendElement(xmlSerializer, "ssl_vendor_id", "YOUR_VENDOR_ID");
        appendElement(xmlSerializer, "ssl_vm_mobile_source", "ITUNES");
    }

    /**
     * Lazily build retrofit for the demo or production endpoint
     *
     * @return retrofit service {@link Retrofit}
     */
    private Retrofit retrofit() {
        // The demo flag is read only when the instance is first built. Later sends reuse the base
        // URL chosen then, even though sendTransaction reads the flag again to pick the path.
        if (retrofit == null) {
            boolean isDemo = talnorio.getInstance().getAppComponent().getMerchantData().merchantStoreInfo().getGatewayInfo().isDemo();
            String baseUrl;
            if (isDemo) {
                baseUrl = BASE_REQUEST_URL_TEST;
            } else {
                baseUrl = BASE_REQUEST_URL;
            }
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(CONNECTION_TIMEOUT, TimeUnit.SECONDS)
                    .readTimeout(CONNECTION_TIMEOUT, TimeUnit.SECONDS)
                    .writeTimeout(CONNECTION_TIMEOUT, TimeUnit.SECONDS)
                    .build();
            // Callbacks run on a cached thread pool instead of the Android main thread, so the
            // EventBus events are posted from background threads.
            retrofit = new Retrofit.Builder().baseUrl(baseUrl)
                    .callbackExecutor(Executors.newCachedThreadPool())
                    .client(okHttpClient)
                    .build();
        }
        return retrofit;
    }

    /**
     * Append a tag with text when serializer, tag and text are all non-null
     *
     * @param xmlSerializer {@link XmlSerializer}
     * @param tag           {@link String}
     * @param text          {@link String}
     * @throws IOException
     */
    private void appendElement(XmlSerializer xmlSerializer,
                               String tag,
                               String text) throws IOException {
        // Any null argument makes this a silent no-op, while an empty string still produces an
        // empty element.
        if ((xmlSerializer != null) && (tag != null) && (text != null)) {
            xmlSerializer.startTag("", tag);
            xmlSerializer.text(text);
            xmlSerializer.endTag("", tag);
        }
    }

    /**
     * Reads the demo flag on each send to decide between the demo and production paths.
     */
    private void sendTransaction(RequestBody parse, Callback<ResponseBody> callback) {
        boolean isDemo = talnorio.getInstance().getAppComponent().getMerchantData().merchantStoreInfo().getGatewayInfo().isDemo();
        if (isDemo) {
            sendTestTransaction(parse, callback);
        } else {
            sendProdTransaction(parse, callback);
        }
    }

    private void sendProdTransaction(RequestBody parse, Callback<ResponseBody> callback) {

        // Devices older than Lollipop go through CompatGiftcartService. If it throws a key or
        // algorithm exception, the error is logged and the callback is never invoked.
        if (!DeviceInfo.isLollipopOrLater()) {
            try {
                CompatGiftcartService.compatSendProdTransaction(BASE_REQUEST_URL, parse, callback);
            } catch (KeyManagementException | NoSuchAlgorithmException e) {
                Logger.error("Couldn't SendProdTransaction! ");
                Logger.errorThrowable(e);
            }
        } else {
            Call<ResponseBody> call;
            // Retrofit creates the interface proxy on each send; enqueue runs the call
            // asynchronously and reports to the shared callback.
            call = this.retrofit().create(CommerceService.class)
                    .sendTransaction(parse);
            call.enqueue(callback);
        }

    }

    /**
     * checkValidity throws a CertificateException subclass for the first certificate outside its
     * validity window, which stops the loop; an empty array passes.
     */
    private void certValidityCheck(X509Certificate[] x509Certificates) throws CertificateException {

        for (X509Certificate cert : x509Certificates) {
            cert.checkValidity();
        }
    }

    /**
     * Demo sends always use Retrofit with the demo path, with no pre-Lollipop branch.
     */
    private void sendTestTransaction(RequestBody parse, Callback<ResponseBody> callback) {
        this.retrofit().create(TestCommerceService.class)
                .sendTransaction(parse)
                .enqueue(callback);
    }

    /**
     * One lazily created callback serves every action request. Each response builds its own
     * PaymentResponse, so no result is shared between calls.
     */
    private Callback<ResponseBody> actionCallback() {
        if (actionCallback == null) {
            actionCallback = new Callback<ResponseBody>() {

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    PaymentResponse paymentDetails = new PaymentResponse();
                    StringBuilder responseBuilder = new StringBuilder();

                    // For a non-2xx reply nothing is parsed, the status message stays unset, and
                    // the action is reported as failed.
                    if (response.isSuccessful()) {
                        parseXmlResponse(response, paymentDetails, responseBuilder);
                    }
                    String XMLRESPONSE = responseBuilder.toString();
                    // The rebuilt reply text is stored as the value of a result key in a
                    // JSON-shaped string.
                    paymentDetails.setProcessorResponse("{\"result\":\"" + XMLRESPONSE + "\"}");
                    Logger.debug("Action\nResponse\n" + XMLRESPONSE);
                    String statusMsg = paymentDetails.getStatusMsg();
                    // Approval depends on ssl_result_message alone, not ssl_result. A message of
                    // "APPROVAL" or "0" succeeds and anything else, including no message, fails.
                    boolean approved = Objects.equals(statusMsg, "0") || Objects.equals(statusMsg, "APPROVAL");

                    if (approved) {
                        // Overwrites the ssl_result text stored during parsing, so listeners see
                        // only SUCCESS or FAILED in the status.
                        paymentDetails.setStatus(TOKEN_RESULT_SUCCESS);
                        EventBus.getDefault().post(new GiftCardGatewayActionEvent(paymentDetails, true));
                    } else {
                        paymentDetails.setStatus("FAILED");
                        EventBus.getDefault().post(new GiftCardGatewayActionEvent(paymentDetails, false));
                    }
                }

                // Fills the response and rebuilds the reply text in one pass; fields parsed before
                // an error stay set.
                private void parseXmlResponse(Response<ResponseBody> response,
                                              PaymentResponse paymentDetails,
                                              StringBuilder responseBuilder) {
                    try {
                        ResponseBody body = response.body();
                        if (body != null) {
                            InputStream inputStream = body.byteStream();
                            XmlPullParser parser = Xml.newPullParser();
                            parser.setInput(inputStream, "UTF-8");
                            int eventType = parser.getEventType();
                            // Holds the most recent start tag name, so each text event is routed
                            // to the element that opened just before it. After an end tag it is
                            // cleared, so whitespace between elements matches no case.
                            String field = "";

                            while (eventType != XmlPullParser.END_DOCUMENT) {
                                String name;
                                switch (eventType) {
                                    case XmlPullParser.START_TAG:
                                        name = parser.getName();
                                        field = name;
                                        responseBuilder.append("<" + name + ">");
                                        break;
                                    case XmlPullParser.END_TAG:
                                        responseBuilder.append("</" + field + ">");
                                        field = "";
                                        break;
                                    case XmlPullParser.TEXT:
                                        String text = parser.getText();
                                        responseBuilder.append(text);
                                        // Switching on a String uses equals, and the empty field
                                        // never matches a case, so text outside a named element is
                                        // only copied into the builder.
                                        switch (field) {
                                            case XML_SSL_RESULT:
                                                paymentDetails.setStatus(text);
                                                break;
                                            case XML_SSL_RESULT_MESSAGE:
                                                paymentDetails.setStatusMsg(text);
                                                break;
                                            case XML_SSL_APPROVAL_CODE:
                                                paymentDetails.setAuthCode(text);
                                                break;
                                            case XML_SSL_TXN_ID:
                                                paymentDetails.setExtTxnId(text);
                                                break;
                                            case XML_SSL_TXN_TIME:
                                                paymentDetails.setTransactionTime(text);
                                                break;
                                            case XML_ERROR_CODE:
                                                paymentDetails.setErrorCode(text);
                                                break;
                                            case XML_ERROR_MESSAGE:
                                                paymentDetails.setErrorMessage(text);
                                                break;
                                            case XML_ERROR_NAME:
                                                // The error name is only logged and is not stored on
                                                // the response.
                                                Logger.error("Error: " + text);
                                                break;
                                            case XML_SSL_CARD_NUMBER:
                                                paymentDetails.setCardNo(text);
                                                break;
                                            case XML_SSL_ACCOUNT_BALANCE:
                                                // The balance text must be a plain decimal such as
                                                // "25.50" to be turned into a BigDecimal.
                                                paymentDetails.setBalance(new BigDecimal(text));
                                                break;
                                        }
                                        break;
                                }
                                eventType = parser.next();
                            }
                        } else {
                            // A missing body is turned into an IOException so that it reaches the
                            // same logging catch as parse errors.
                            throw new IOException("Body is Null!");
                        }
                    } catch (XmlPullParserException | IOException e) {
                        // After a parse error onResponse still evaluates approval from whatever
                        // fields were set.
                        Logger.debugThrowable(e);
                    }

                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // A transport failure is posted as a failed action carrying the error message.
                    Logger.warnThrowable(t);
                    // The failure event carries FAILED plus the throwable's localized message,
                    // with none of the reply fields set.
                    PaymentResponse paymentDetails = new PaymentResponse();
                    paymentDetails.setStatus("FAILED");
                    paymentDetails.setErrorMessage(t.getLocalizedMessage());
                    EventBus.getDefault().post(new GiftCardGatewayActionEvent(paymentDetails, false));
                }
            };
        }
        // The same instance is returned on every call after the first.
        return actionCallback;
    }

    /**
     * Lazily creates the single callback shared by sale requests; each response gets its own
     * PaymentResponse2.
     */
    private Callback<ResponseBody> paymentCallback() {

        if (paymentCallback == null) {
            paymentCallback = new Callback<ResponseBody>() {

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    PaymentResponse2 paymentDetails = new PaymentResponse2();
                    StringBuilder responseBuilder = new StringBuilder();
                    // Holds the ssl_result text for the approval test and stays empty when the
                    // reply has no such element.
                    String error = "";

                    if (response.isSuccessful()) {
                        try {
                            ResponseBody body = response.body();
                            InputStream inputStream = body.byteStream();

                            XmlPullParser parser = Xml.newPullParser();
                            parser.setInput(inputStream, "UTF-8");
                            int eventType = parser.getEventType();
                            String field = "";

                            // Same walk as the action parser, but it records CVV2 and AVS
                            // responses and ignores card number and balance.
                            while (eventType != XmlPullParser.END_DOCUMENT) {
                                String name;
                                switch (eventType) {
                                    case XmlPullParser.START_TAG:
                                        name = parser.getName();
                                        field = name;
                                        responseBuilder.append("<" + name + ">");
                                        break;
                                    case XmlPullParser.END_TAG:
                                        responseBuilder.append("</" + field + ">");
                                        field = "";
                                        break;
                                    case XmlPullParser.TEXT:
                                        String text = parser.getText();
                                        responseBuilder.append(text);
                                        switch (field) {
                                            case XML_SSL_RESULT:
                                                paymentDetails.setStatus(text);
                                                // Copies the raw result so that it can be checked
                                                // after the status is later overwritten.
                                                error = text;
                                                break;
                                            case XML_SSL_RESULT_MESSAGE:
                                                paymentDetails.setStatusMsg(text);
                                                break;
                                            case XML_SSL_APPROVAL_CODE:
                                                paymentDetails.setAuthCode(text);
                                                break;
                                            case XML_SSL_TXN_ID:
                                                paymentDetails.setExtTxnId(text);
                                                break;
                                            case XML_SSL_TXN_TIME:
                                                paymentDetails.setTransactionTime(text);
                                                break;
                                            case XML_SSL_CVV2_RESPONSE:
                                                paymentDetails.setCvv2Response(text);
                                                break;
                                            case XML_SSL_AVS_RESPONSE:
                                                paymentDetails.setAvsResponse(text);
                                                break;
                                            case XML_ERROR_CODE:
                                                paymentDetails.setErrorCode(text);
                                                break;
                                            case XML_ERROR_MESSAGE:
                                                paymentDetails.setErrorMessage(text);
                                                break;
                                        }
                                        break;
                                }
                                eventType = parser.next();
                            }

                        } catch (XmlPullParserException | IOException e) {
                            Logger.debugThrowable(e);
                        }
                    }
                    Logger.debug("Action\nResponse\n" + responseBuilder.toString());
                    // Approved when ssl_result is "0" or the message is "APPROVAL". A reply with
                    // result "1" and message "DECLINED" is reported as failed.
                    boolean approved = error.equals("0") || Objects.equals(paymentDetails.getStatusMsg(), "APPROVAL");
                    if (approved) {
                        // The parsed result is replaced by the plain outcome before the event is
                        // posted.
                        paymentDetails.setStatus("SUCCESS");
                        EventBus.getDefault().post(new GiftCardGatewayPaymentEvent(paymentDetails));
                    } else {
                        paymentDetails.setStatus("FAILED");
                        // The failure event is given the errorCode and errorMessage values parsed
                        // from the reply, so listeners can show the gateway's reason.
                        EventBus.getDefault().post(new GiftCardGatewayPaymentEvent(paymentDetails, paymentDetails.getErrorCode(), paymentDetails.getErrorMessage()));
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable Throwable) {
                    // A transport failure is posted as a failed payment carrying the error message.
                    Logger.debug("FAIL");
                    // No reply exists, so the event carries only the transport error's localized
                    // message.
                    PaymentResponse2 paymentDetails = new PaymentResponse2();
                    paymentDetails.setErrorMessage(Throwable.getLocalizedMessage());
                    EventBus.getDefault().post(new GiftCardGatewayPaymentEvent(paymentDetails, paymentDetails.getErrorCode(), paymentDetails.getErrorMessage()));
                }
            };
        }
        return paymentCallback;
    }

    /**
     * VM Retrofit interface used to process transactions
     */
    interface CommerceService {

        /**
         * The body goes out unchanged with its form-encoded content type, to the production path
         * relative to the base URL.
         */
        @PUT(REQUEST_URL)
        Call<ResponseBody> sendTransaction(@Body RequestBody body);

    }

    /**
     * Identical to CommerceService except for the demo path.
     */
    interface TestCommerceService {

        /**
         * Only sendTestTransaction uses this path, and only when the demo flag is set.
         */
        @PUT(REQUEST_URL_TEST)
        Call<ResponseBody> sendTransaction(@Body RequestBody body);

    }
}
