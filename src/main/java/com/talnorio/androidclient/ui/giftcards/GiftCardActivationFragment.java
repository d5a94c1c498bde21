/*
 * Checkout screen for activating gift cards: it shows how many cards remain and the amount for the
 * current one, and lists the ways to enter a card. Swipe and scan are handled here and end in
 * activateCard. activateCard attaches the card data to the checkout's current activation
 * transaction and asks the gift card gateway to activate it for that transaction's amount. Manual
 * entry and e-gift are handed to the checkout listener, and the header and list are rebuilt on
 * every resume from the gateway and terminal capabilities.
 */
package com.talnorio.androidclient.ui.giftcards;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.common.CardData;
import com.talnorio.androidclient.model.giftcard.GiftCardData;
import com.talnorio.androidclient.model.giftcard.GiftCardScanHelper;
import com.talnorio.androidclient.model.giftcard.GiftCardTransaction;
import com.talnorio.androidclient.model.giftcard.gateway.GiftCardFactory;
import com.talnorio.androidclient.model.payment.CreditCard;
import com.talnorio.androidclient.model.payment.gateway.PaymentGateway;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.common.BaseActivity;
import com.talnorio.androidclient.ui.stickyheaders.StickyHeaderLayoutManager;

import java.math.BigDecimal;
import java.util.ArrayList;

import unnamed.CallbackType;
import unnamed.CardDataListener;
import unnamed.CardInputHandler;
import unnamed.CheckoutFragment;
import unnamed.CurrencyFormatter;
import unnamed.DataItem;
import unnamed.DataItemHolder;
import unnamed.EntryMode;
import unnamed.FragmentUtilsKt;
import unnamed.GiftCardActionCell;
import unnamed.InventoryCallbackFragment;
import unnamed.ItemListener;
import unnamed.Logger;
import unnamed.SettingsAdapter;
import unnamed.SettingsSection;
import unnamed.UiEnums;
import unnamed.WrappedException;

public class GiftCardActivationFragment extends CheckoutFragment implements SettingsAdapter.SettingsAdapterListener, CardDataListener, ItemListener {

    @BindView(R.id.gift_card_activation_layout) LinearLayout activationLayout;
    @BindView(R.id.gift_card_activation_remaining) TextView textCardsRemaining;
    @BindView(R.id.gift_card_activation_balance) TextView textAmountToActivate;
    @BindView(R.id.gift_card_activation_recycler_view) RecyclerView recyclerView;

    private SettingsAdapter adapter;
    /**
     * Holds the fragment created by showScanner, so removeScanFragment can take it down once a
     * scan arrives.
     */
    private Fragment scanFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.gift_card_activation_fragment, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateView();
    }

    private void updateView() {
        // Without a listener the checkout header is left as it is, but the rest of the screen
        // still updates.
        CheckoutFragment.CheckoutListener listener = getListener();
        if (listener != null) {
            listener.createImageButton(true, true);
            listener.createTextButton(false, null, null);
            listener.setTitleText(getString(R.string.GiftCardActivation));
            listener.showPaymentError("");
        }

        int cardsRemaining = getCheckoutData().getGiftCardActivation().cardsLeftToActivate();
        // The layout shows only while at most one card remains: with 3 cards left it is GONE, with
        // 1 it is VISIBLE.
        activationLayout.setVisibility(cardsRemaining > 1 ? View.GONE : View.VISIBLE);

        textCardsRemaining.setText(String.format(getString(R.string.XCardsToActivate), cardsRemaining));

        // The amount comes from the current activation transaction; this screen has no amount
        // field.
        BigDecimal amount = getCheckoutData().getGiftCardActivation().getCurrentTransaction().getAmount();
        textAmountToActivate.setText(String.format(getString(R.string.BalanceToActivate), CurrencyFormatter.formatRoundedCurrency(amount)));

        buildItems();
    }

    /**
     * Uses the same cell rules as the actions dialog, plus an e-gift cell when the gateway can
     * send digital gift cards, so the list holds one to four cells. A new adapter replaces the
     * previous one on each call.
     */
    private void buildItems() {
        ArrayList<DataItem> items = new ArrayList<>();

        if (PaymentGateway.getInstance().supports(PaymentGateway.GatewayFeature.MagStripeReader) || PaymentGateway.getInstance().supports(PaymentGateway.GatewayFeature.UnencryptedCardReader)) {
            items.add(new GiftCardActionCell(EntryMode.Swipe, UiEnums.ThemeMode.Light));
        }
        if (talnorio.getInstance().getTerminalFeature().getConfig().isEnabled()) {
            items.add(new GiftCardActionCell(EntryMode.Scan, UiEnums.ThemeMode.Light));
        }
        items.add(new GiftCardActionCell(EntryMode.ManualEntry, UiEnums.ThemeMode.Light));
        if (GiftCardFactory.giftCardGateway().canSendDigitalGiftCard()) {
            items.add(new GiftCardActionCell(EntryMode.EGift, UiEnums.ThemeMode.Light));
        }

        SettingsSection section = new SettingsSection();
        section.setItems(items);

        ArrayList<SettingsSection> sections = new ArrayList<>();
        sections.add(section);

        adapter = new SettingsAdapter(this);
        adapter.setData(sections);
        recyclerView.setLayoutManager(new StickyHeaderLayoutManager());
        recyclerView.setAdapter(adapter);

    }

    @Override
    public void onItemChanged(DataItemHolder holder) {
    }

    @Override
    public void onItemSelected(DataItemHolder holder) {
    }

    @Override
    public void onItemClicked(DataItemHolder holder) {
        hideKeyboard();

        // The cell id indexes EntryMode.values() and must be the ordinal of the cell's mode, or
        // the lookup throws ArrayIndexOutOfBoundsException.
        EntryMode entryMode = EntryMode.values()[holder.getDataItem().getId()];

        switch (entryMode) {
            case Swipe:
                Logger.debug("swipe clicked");
                showSwipeReader();
                break;
            case Scan:
                Logger.debug("scan clicked");
                showScanner();
                break;
            case ManualEntry:
                Logger.debug("manual entry clicked");
                // the gift card number entry, which activates while an activation is under way
                getListener().openGiftCardEntry();
                break;
            case EGift:
                Logger.debug("send e-gift clicked");
                // E-gift opens the payment methods screen through the listener instead of reading
                // a card.
                getListener().openPaymentMethods();
                break;
        }
    }

    private void showSwipeReader() {
        InventoryCallbackFragment fragment = InventoryCallbackFragment.create(getString(R.string.GiftCard), CardInputHandler.PaymentType.Gift, CallbackType.Target);
        fragment.setTargetFragment(this, EntryMode.Swipe.ordinal());

        // The reader is shown on the activity's root; getContext() must be an AppCompatActivity,
        // or the cast throws ClassCastException.
        FragmentUtilsKt.showFragmentOnRoot((AppCompatActivity)getContext(), fragment);

    }

    @Override
    public void onCardRead(CreditCard card) {
        // Copies the reader's track data, KSN, last four digits and gift card number into the
        // gateway's card data; the track values go into the encrypted-track fields as read.
        GiftCardData cardData = new GiftCardData();
        cardData.setEntryType(card.getEntryType());
        cardData.setEncryptedTrack1(card.getTrack1());
        cardData.setEncryptedTrack2(card.getTrack2());
        cardData.setEncryptedTrack3(card.getTrack3());
        cardData.setCardLast4Digit(card.getCardLast4Digits());
        cardData.setKsn(card.getKsn());
        cardData.setCardNo(card.getGiftCardNo());

        activateCard(cardData);
    }

    private void showScanner() {
        // Outside a BaseActivity no scanner is created and scanFragment keeps its previous value.
        if (getActivity() instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity)getActivity();
            scanFragment = talnorio.getInstance().getTerminalFeature().getConfig().createFragment(baseActivity, this, CallbackType.Target);
        }
    }

    @Override
    public void clearFilter(String filter) {
        setFilter(filter);
    }

    @Override
    public void removeItem(WrappedException exception) {
        addItem(exception);
    }

    @Override
    public void addItem(WrappedException exception) {
        Logger.infoThrowable(exception);
    }

    @Override
    public void setFilter(String filter) {
        removeScanFragment();
        String cardNumber = GiftCardScanHelper.getCardNumberFromScan(filter);
        // Scanned numbers take the manual key-in path, so they are sent with the manual entry
        // type.
        submitManualCardNumber(cardNumber);
    }

    private void removeScanFragment() {
        if (null != scanFragment) {
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            fragmentTransaction.remove(scanFragment);
            fragmentTransaction.commit();
        }
    }

    private void submitManualCardNumber(String cardNumber) {
        // Null and empty numbers are dropped silently, with no error message.
        if (TextUtils.isEmpty(cardNumber)) {
            return;
        }

        GiftCardData cardData = new GiftCardData();
        cardData.setEntryType(CardData.EntryType.Manual);
        cardData.setCardInputMode("KEYIN");
        cardData.setCardNo(cardNumber);
        cardData.setCardNumberManual(cardNumber);

        activateCard(cardData);
    }

    private void activateCard(GiftCardData cardData) {
        // Loading is switched on here and never switched off in this class; the gateway call takes
        // no listener from this fragment.
        setLoading(true);
        GiftCardTransaction transaction = getCheckoutData().getGiftCardActivation().getCurrentTransaction();
        // The card data is attached before the gateway call, so the current transaction records
        // which card is being activated.
        transaction.setCardData(cardData);
        GiftCardFactory.giftCardGateway().activateCardWithAmount(cardData, transaction.getAmount());
    }
}
