/*
 * A screen where a gift card number is typed in, which is then used either to activate a card or
 * as payment. onViewCreated labels the button Activate or Charge depending on whether the checkout
 * data holds a gift card activation. The click handler repeats that same check to choose between
 * activateCard and saveCardAndProceed. Both paths use a GiftCardData marked as manual entry with
 * KEYIN input, built by createGiftCardData. Checkout data, loading state and the listener come
 * from CheckoutFragment.
 */
package com.talnorio.androidclient.ui.giftcards;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.material.textfield.TextInputEditText;
import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.common.CardData;
import com.talnorio.androidclient.model.giftcard.GiftCardData;
import com.talnorio.androidclient.model.giftcard.GiftCardTransaction;
import com.talnorio.androidclient.model.giftcard.gateway.GiftCardFactory;
import com.talnorio.androidclient.model.payment.CreditCard;

import unnamed.CheckoutFragment;
import unnamed.Logger;

public class ManualGiftCardEntry extends CheckoutFragment {

    /**
     * Assigned by ManualGiftCardEntry_ViewBinding and set back to null by its unbind.
     */
    @BindView(R.id.manual_gift_card_edit_text) TextInputEditText entryEditText;
    @BindView(R.id.manual_gift_card_button) Button actionButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The result of super is discarded, and attachToRoot is false because the fragment's
        // container attaches the returned view itself.
        return inflater.inflate(R.layout.manual_gift_card_entry_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String actionTitle = hasActiveTransaction() ? getString(R.string.Activate) : getString(R.string.Charge);
        actionButton.setText(actionTitle);
    }

    @Override
    public void onResume() {
        super.onResume();
        getListener().createImageButton(true, false);
        getListener().createTextButton(false, null, null);
    }

    /**
     * The activation is read fresh on each call, so the label set in onViewCreated and the branch
     * taken on click agree only if the activation does not change between them.
     */
    private boolean hasActiveTransaction() {
        return this.getCheckoutData().getGiftCardActivation() != null;
    }

    @OnClick(R.id.manual_gift_card_button)
    void onActionClicked() {
        Logger.debug("Clicked gift card action");
        // Because of the trim, input made only of spaces counts as empty, and the method returns
        // without any message to the user.
        String text = entryEditText.getText().toString().trim();
        if (text.isEmpty()) {
            Logger.debug("cardNumber.isEmpty()");
            return;
        }
        GiftCardData cardData = createGiftCardData(text);
        if (hasActiveTransaction()) {
            activateCard(cardData);
        }
        else {
            saveCardAndProceed(text, cardData);
        }
    }

    private void saveCardAndProceed(String text, GiftCardData cardData) {
        CreditCard creditCard = new CreditCard();
        creditCard.setEntryType(CardData.EntryType.Manual);
        creditCard.setCardValidation(CardData.CardValidation.Sign);
        creditCard.setCardNumber(text);
        // The order payment gets client payment mode and a manual CreditCard with Sign validation
        // before the listener is told, so the card is already attached when onGiftCardApplied
        // runs.
        getCheckoutData().getOrderPayment().setPaymentMode("CLIENT");
        getCheckoutData().getOrderPayment().setCreditCard(creditCard);
        getListener().onGiftCardApplied(cardData, true);
    }

    private void activateCard(GiftCardData cardData) {
        // activateCardWithAmount returns nothing to this method; loading is switched on here and
        // is not cleared anywhere in this class.
        setLoading(true);
        GiftCardTransaction transaction = getCheckoutData()
                .getGiftCardActivation()
                .getCurrentTransaction();
        // The card is attached to the current transaction before the gateway call, and the amount
        // to activate is read from that same transaction.
        transaction.setCardData(cardData);
        GiftCardFactory.giftCardGateway().activateCardWithAmount(cardData, transaction.getAmount());
    }

    private GiftCardData createGiftCardData(String cardNo) {
        GiftCardData gift = new GiftCardData();
        gift.setEntryType(CardData.EntryType.Manual);
        // The same typed number is stored both as cardNo and as cardNumberManual.
        gift.setCardInputMode("KEYIN");
        gift.setCardNo(cardNo);
        gift.setCardNumberManual(cardNo);
        return gift;
    }
}
