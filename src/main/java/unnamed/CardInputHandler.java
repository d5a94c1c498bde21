/*
 * Turns card-reader activity into EventBus events: activateReader switches a reader on for one
 * payment type, gateway read-status events are re-posted as ReaderStatusEvent, and a completed
 * stripe read is posted as CardDataEvent. The instance subscribes itself to the default bus when
 * built, so its handlers run on the main thread. Two fields link the calls: activeReaderType tells
 * deactivateMSR which reader to switch off, and cardDataPending lets through only one card per
 * activation.
 */
package unnamed;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;
import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.payment.CreditCard;
import com.talnorio.androidclient.model.payment.gateway.PaymentGateway;
import com.talnorio.androidclient.talnorio;

import org.greenrobot.eventbus.ThreadMode;

/** Handles input from the MSR.  Call activateReader to enable and listen for card data. */
public class CardInputHandler {

    /**
     * Chooses which reader activateReader switches on; only Credit and Loyalty are singled out in
     * isReaderAvailable.
     */
    public enum PaymentType {
        Credit, Gift, Loyalty, Pin
    }

    /**
     * Carries a readable reader status, posted once with the initializing text on activation and
     * again for each gateway read event.
     */
    public static class ReaderStatusEvent {
        public final String status;
        public ReaderStatusEvent(String status) {
            this.status = status;
        }
    }

    /**
     * Posted at most once per activation with the card read by the gateway; as a non-static inner
     * class each event holds a reference to this handler.
     */
    public class CardDataEvent {
        public final CreditCard creditCard;
        public CardDataEvent(CreditCard creditCard) {
            this.creditCard = creditCard;
        }
    }


    public CardInputHandler() {
        // Subscribing here lets gateway events reach this instance as soon as it is built, even
        // before any reader is activated.
        EventBus.getDefault().register(this);
    }

    /**
     * Set by activateReader and read by deactivateMSR; null until the first activation.
     */
    private PaymentType activeReaderType;
    /**
     * Becomes true once card data has been posted; only activateReader sets it back to false.
     */
    private boolean cardDataPending;


    // returns true if the reader for this payment type is available
    private boolean isReaderAvailable(PaymentType readerType) {
        // Rules apply in order: Credit first, then the secondary-reader setting for every other
        // type, then the loyalty setting. For example, Gift with no secondary reader gives false,
        // and a null type (before any activation) is handled like a non-credit type.
        if (readerType == PaymentType.Credit) {
            // credit cards are the primary payment reader, it is assumed to be available
            return true;
        } else if (talnorio.getInstance().getAppComponent().getMerchantData().isSecondaryCardReaderPaymentReader()) {
            // the secondary device reads any payment type
            return true;
        }else if(readerType == PaymentType.Loyalty) {
            return talnorio.getInstance().getAppComponent().getMerchantData().isLoyaltyFeatureProviderVM();
        }

        return false;
    }



    /** Initialize the reader and enable event handlers for incoming card data. */
    public void activateReader(PaymentType readerType) {
        // Switches off the reader chosen for the previous type before activeReaderType is
        // overwritten; on the first call that type is null.
        deactivateMSR();
        activeReaderType = readerType;
        // Clearing the flag here reopens the handler for the next card.
        cardDataPending = false;
        // The status goes out before any reader is touched, so subscribers see the initializing
        // text even when no branch below starts one.
        EventBus.getDefault().post(new ReaderStatusEvent(talnorio.getInstance().getString(R.string.InitializingSwiper)));

        if (isReaderAvailable(readerType)) {
            // The gateway's own reader is used when it reports either the magnetic-stripe or the
            // unencrypted-reader feature.
            if (PaymentGateway.getInstance().supports(PaymentGateway.GatewayFeature.MagStripeReader) || PaymentGateway.getInstance().supports(PaymentGateway.GatewayFeature.UnencryptedCardReader)) {
                PaymentGateway.getInstance().activateMSR();

            } else if (talnorio.getInstance().getAppComponent().getMerchantData().isCardReaderICMPNonEMV()) {
            } else if (talnorio.getInstance().getAppComponent().getMerchantData().isCardReaderiDynamo()) {

            } else if (talnorio.getInstance().getAppComponent().getMerchantData().isCardReaderuDynamo()) {

            }

        } else {
            if (talnorio.getInstance().getAppComponent().getMerchantData().isSecondaryCardReaderiDynamo()) {

            } else if (talnorio.getInstance().getAppComponent().getMerchantData().isSecondaryCardReaderuDynamo()) {

            }
        }
    }

    /** Deinitialize the reader and disable event handlers. */
    public void deactivateMSR() {
        // Same branch order as activateReader, so the reader picked for activeReaderType is the
        // one switched off.
        if (isReaderAvailable(activeReaderType)) {
            if (PaymentGateway.getInstance().supports(PaymentGateway.GatewayFeature.MagStripeReader) || PaymentGateway.getInstance().supports(PaymentGateway.GatewayFeature.UnencryptedCardReader)) {
                PaymentGateway.getInstance().deactivateMSR();

            } else if (talnorio.getInstance().getAppComponent().getMerchantData().isCardReaderICMPNonEMV()) {
            } else if (talnorio.getInstance().getAppComponent().getMerchantData().isCardReaderiDynamo()) {

            } else if (talnorio.getInstance().getAppComponent().getMerchantData().isCardReaderuDynamo()) {

            }

        } else {
            if (talnorio.getInstance().getAppComponent().getMerchantData().isSecondaryCardReaderiDynamo()) {

            } else if (talnorio.getInstance().getAppComponent().getMerchantData().isSecondaryCardReaderuDynamo()) {

            }
        }
    }

    // passes reader status updates through to subscribers
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleGatewayPaymentEvent(PaymentGateway.MagStripeReadEvent event) {
        // Posted from the main thread, as the subscription mode sets.
        EventBus.getDefault().post(new ReaderStatusEvent(event.status));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMagStripeReadCompleteEvent(PaymentGateway.MagStripeReadCompleteEvent event) {

        // Completed reads always go through onCardDataArrived so the pending check applies.
        onCardDataArrived(event.creditCard);

    }

    private void onCardDataArrived(CreditCard creditCard) {

        // A second read before the next activateReader is logged and dropped; two swipes in a row
        // give one CardDataEvent.
        if (cardDataPending) {
            Logger.debug("Card Data Error - card data arrived while previous data is still processing");
            return;
        }
        cardDataPending = true;
        Logger.debug("Card Data Arrived");
        EventBus.getDefault().post(new CardDataEvent(creditCard));
    }
}
