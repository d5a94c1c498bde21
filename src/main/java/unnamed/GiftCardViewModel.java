/*
 * Runs one gift card operation at a time. A submit method fills the shared transaction's card data
 * from manual entry or a card read, stores the listener weakly, and calls processTransaction.
 * processTransaction registers on the EventBus and asks the gateway to activate, add value or
 * check balance, depending on the current action. The reply comes back on the main thread in
 * handleActionEvent, which finishes the transaction, notifies the listener and clears the
 * processing flag. Callers set the action and the transaction amount through getTransaction before
 * submitting, because processTransaction reads both at that point.
 */
package unnamed;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;
import android.app.Application;
import android.text.TextUtils;

import androidx.lifecycle.AndroidViewModel;

import com.talnorio.androidclient.model.common.CardData;
import com.talnorio.androidclient.model.customer.Customer;
import com.talnorio.androidclient.model.giftcard.GiftCardData;
import com.talnorio.androidclient.model.giftcard.GiftCardTransaction;
import com.talnorio.androidclient.model.giftcard.gateway.GiftCardFactory;
import com.talnorio.androidclient.model.giftcard.gateway.GiftCardGateway;
import com.talnorio.androidclient.model.giftcard.gateway.TalnorioGiftCardGateway;
import com.talnorio.androidclient.model.payment.CreditCard;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;

import org.greenrobot.eventbus.ThreadMode;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GiftCardViewModel extends AndroidViewModel implements Serializable {
    private GiftCardAction action;
    private GiftCardTransaction giftCardTransaction;

    /**
     * Blocks a second gateway call while one is pending; it is set in processTransaction and
     * cleared only in the final branch of handleActionEvent.
     */
    private boolean processing;
    /**
     * Held weakly, so this view model does not by itself keep the listener reachable; each submit
     * call replaces it.
     */
    private WeakReference<GiftCardResultListener> callbackRef;
    private Customer customer;

    /**
     * The new instance starts in Activate mode with an empty GiftCardData attached, so the submit
     * methods can write card fields straight away.
     */
    public GiftCardViewModel(Application application) {
        super(application);
        processing = false;
        giftCardTransaction = new GiftCardTransaction();
        action = GiftCardAction.Activate;
        giftCardTransaction.setCardData(new GiftCardData());
    }

    public GiftCardAction getAction() {
        return action;
    }

    public void setAction(GiftCardAction action) {
        this.action = action;
    }

    public GiftCardTransaction getTransaction() {
        return giftCardTransaction;
    }

    public void submitManualCardNumber(String cardNumber,
                                       GiftCardResultListener resultCallback) {
        // A null or empty number returns before the listener is stored or anything starts, so that
        // listener is never called.
        if (TextUtils.isEmpty(cardNumber)) {
            return; // early out
        }

        callbackRef = new WeakReference<>(resultCallback);
        GiftCardData cardData = giftCardTransaction.getCardData();
        cardData.setCardNumberManual(cardNumber);
        cardData.setEntryType(CardData.EntryType.Manual);
        processTransaction();
    }

    public void submitCreditCard(CreditCard creditCardData,
                                 GiftCardResultListener resultCallback) {
        // The card fields are overwritten from the CreditCard, but a manual number stored by an
        // earlier manual submit is left in the same GiftCardData.
        callbackRef = new WeakReference<>(resultCallback);
        GiftCardData cardData = giftCardTransaction.getCardData();
        cardData.setEntryType(creditCardData.getEntryType());
        cardData.setEncryptedTrack1(creditCardData.getTrack1());
        cardData.setEncryptedTrack2(creditCardData.getTrack2());
        cardData.setEncryptedTrack3(creditCardData.getTrack3());
        cardData.setCardLast4Digit(creditCardData.getCardLast4Digits());
        cardData.setKsn(creditCardData.getKsn());
        cardData.setCardNo(creditCardData.getGiftCardNo());
        processTransaction();
    }

    private void processTransaction() {
        // Submit methods replace callbackRef and the card data before reaching this check, so a
        // reply that is still pending goes to the newest listener.
        if (processing) {
            Logger.debug("already processing");
            return;
        }

        processing = true;
        GiftCardGateway gateway = GiftCardFactory.giftCardGateway();
        BigDecimal amount = getTransaction().getAmount();
        // Registration comes before the gateway call, so an event posted during that call already
        // reaches handleActionEvent, which unregisters.
        EventBus.getDefault().register(this);
        // Only these three actions start a gateway call.
        switch (getAction()) {
            case Activate: {
                gateway.activateCardWithAmount(giftCardTransaction.getCardData(), amount);
                break;
            }
            case AddValue: {
                gateway.addAmountToCard(giftCardTransaction.getCardData(), amount);
                break;
            }
            case CheckBalance: {
                gateway.checkBalance(giftCardTransaction.getCardData());
                break;
            }
        }
    }

    /**
     * With the talnorio gateway an "already activated" reply is turned into add value, and the bus
     * registration stays for the next event. Otherwise this unregisters, stores the response,
     * links the customer after a successful activation, and records the transaction when the
     * gateway asks for it. The listener gets the gateway response whether recording succeeds or
     * fails.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleActionEvent(final GiftCardGateway.GiftCardGatewayActionEvent event) {
        GiftCardGateway gateway = GiftCardFactory.giftCardGateway();
        // The add-value retry reuses the same card data and amount. processing stays true, so a
        // new submit is refused until the add-value reply arrives here.
        if (gateway instanceof TalnorioGiftCardGateway &&
                event.response.isAlreadyActivated()) {
            gateway.addAmountToCard(giftCardTransaction.getCardData(), giftCardTransaction.getAmount());
        } else {
            EventBus.getDefault().unregister(this);
            this.giftCardTransaction.setResponse(event.response);
            // The customer is linked only after a successful activation, and the link uses the
            // card number from the response, not the submitted card data.
            if (event.actionSuccessful && getAction() == GiftCardAction.Activate  && customer != null) {
                GiftCardFactory.giftCardGateway().updateAccountWithCustomer(event.response.getCardNo(), customer);
            }
            // The gateway decides whether the transaction is recorded; without recording, the
            // listener is called immediately.
            if (GiftCardFactory.giftCardGateway().recordActions()) {
                GiftCardApi.recordTransaction(giftCardTransaction, new Callback<PaymentResponseWrapper>() {
                    @Override
                    public void onResponse(Call<PaymentResponseWrapper> call,
                                           Response<PaymentResponseWrapper> response) {
                        callbackRef.get().onResult(event.response);
                    }

                    @Override
                    public void onFailure(Call<PaymentResponseWrapper> call,
                                          Throwable t) {
                        callbackRef.get().onResult(event.response);
                    }
                });
            } else {
                callbackRef.get().onResult(event.response);
            }
            processing = false;
        }
    }
}
