/*
 * Sends gift card transactions to a single endpoint through a Retrofit proxy cached per primary
 * client. processTransaction and recordTransaction first adjust the card data in place, setting
 * cardInputMode to KEYIN for manual entry and SWIPE otherwise; recordTransaction also fills
 * missing fields with defaults. credit builds a bare CREDIT transaction from an id and an amount.
 * All three pass the caller's callback straight to enqueue, without a WeakCallback.
 */
package unnamed;

import com.talnorio.androidclient.model.common.CardData;
import com.talnorio.androidclient.model.giftcard.GiftCardData;
import com.talnorio.androidclient.model.giftcard.GiftCardTransaction;

import java.math.BigDecimal;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class GiftCardApi {
    interface GiftCardApiService {
        @POST("/giftcard/transaction")
        Call<PaymentResponseWrapper> sendTransaction(@Body GiftCardTransactionRequest request);
    }

    /**
     * Created once for each primary client, so a new server or a rotated URL gets a new proxy.
     */
    private static GiftCardApiService cachedApi;
    /**
     * The client the cached proxy was built from. It is compared with !=, so only a different
     * Retrofit instance causes a rebuild.
     */
    private static Retrofit cachedClient;

    private static GiftCardApiService getApi() {
        // Rebuilds when nothing is cached yet or when getPrimaryClient now returns another
        // instance.
        if (cachedApi == null || cachedClient != ApiClient.getPrimaryClient()) {
            cachedClient = ApiClient.getPrimaryClient();
            cachedApi = cachedClient.create(GiftCardApiService.class);
        }

        return cachedApi;
    }

    public static void processTransaction(GiftCardTransaction giftCardTransaction,
                                          Callback<PaymentResponseWrapper> callback) {
        // Card data is optional. When present it is changed in place, so the caller's transaction
        // object carries the new cardInputMode afterwards.
        if (giftCardTransaction.getCardData() != null) {
            String cardInputMode = "SWIPE";
            if (giftCardTransaction.getCardData().getEntryType() == CardData.EntryType.Manual) {
                cardInputMode = "KEYIN";
            }

            giftCardTransaction.getCardData().setCardInputMode(cardInputMode);
        }

        GiftCardTransactionRequest request = new GiftCardTransactionRequest(giftCardTransaction);
        getApi().sendTransaction(request).enqueue(callback);
    }

    /**
     * No card data is attached, yet the request constructor still reads getResponse from this
     * freshly created transaction.
     */
    public static void credit(String txnId, BigDecimal amount, Callback<PaymentResponseWrapper> callback) {
        GiftCardTransaction giftCardTransaction = new GiftCardTransaction();
        giftCardTransaction.setTxnId(txnId);
        giftCardTransaction.setTxnType("CREDIT");
        giftCardTransaction.setAmount(amount);

        GiftCardTransactionRequest request = new GiftCardTransactionRequest(giftCardTransaction);
        getApi().sendTransaction(request).enqueue(callback);
    }

    public static void recordTransaction(GiftCardTransaction giftCardTransaction,
                                         Callback<PaymentResponseWrapper> callback) {
        // A null transaction is only logged: no request is sent and the callback is never called.
        if (giftCardTransaction == null) {
            Logger.debug("Error: no gift card transaction to record.");
            return;
        }

        // Defaulting the type to "Unknown" means the BALANCE check below always has a non-null
        // string to call equals on.
        if (giftCardTransaction.getTxnType() == null) {
            giftCardTransaction.setTxnType("Unknown");
        }

        // Missing card data is replaced with an empty last-4 value and an "Unknown" input mode.
        // Existing card data keeps its values, except that a null last-4 becomes empty and the
        // input mode is reset to SWIPE or KEYIN.
        if (giftCardTransaction.getCardData() == null) {
            GiftCardData giftCardData = new GiftCardData();
            giftCardData.setCardLast4Digit("");
            giftCardData.setCardInputMode("Unknown");
            giftCardTransaction.setCardData(giftCardData);
        } else {
            GiftCardData giftCardData = giftCardTransaction.getCardData();
            if (giftCardData.getCardLast4Digit() == null) {
                giftCardData.setCardLast4Digit("");
            }

            String cardInputMode = "SWIPE";
            if (giftCardTransaction.getCardData().getEntryType() == CardData.EntryType.Manual) {
                cardInputMode = "KEYIN";
            }

            giftCardData.setCardInputMode(cardInputMode);
        }

        // Make sure amount is balance (if transaction type is BALANCE)
        if (giftCardTransaction.getTxnType().equals("BALANCE")) {
            giftCardTransaction.setAmount(giftCardTransaction.getResponse().getBalance());
        }

        GiftCardTransactionRequest request = new GiftCardTransactionRequest(giftCardTransaction);
        getApi().sendTransaction(request).enqueue(callback);
    }
}
