/*
 * Lists the ways a gift card can be given for payment and turns each one into a payment on the
 * checkout. onResume rebuilds a one-section list of action cells: swipe when the gateway supports
 * a mag stripe or unencrypted reader, scan when the terminal feature config is enabled, and manual
 * entry every time. A tap on a cell is dispatched by entry mode. Swipe opens a card-input fragment
 * with this fragment as its target, and the card comes back through onCardRead. Scan creates a
 * scanner fragment, whose text arrives through setFilter and whose errors arrive through addItem.
 * Manual entry is handed to the listener. Swiped and scanned cards both end in submitCard.
 */
package com.talnorio.androidclient.ui.giftcards;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.talnorio.androidclient.model.payment.CreditCard;
import com.talnorio.androidclient.model.payment.gateway.PaymentGateway;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.common.BaseActivity;
import com.talnorio.androidclient.ui.stickyheaders.StickyHeaderLayoutManager;

import java.util.ArrayList;

import unnamed.CallbackType;
import unnamed.CardDataListener;
import unnamed.CardInputHandler;
import unnamed.CheckoutFragment;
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

public class PaymentGiftCardEntryFragment extends CheckoutFragment
        implements SettingsAdapter.SettingsAdapterListener, CardDataListener, ItemListener {

    @BindView(R.id.payment_gift_card_entry_instruction_text_view) TextView instructionsTextView;
    @BindView(R.id.payment_gift_card_entry_recycler_view) RecyclerView recyclerView;

    private SettingsAdapter adapter;
    /**
     * Holds the scanner created by launchScanner so that a scan result or scan error can remove
     * it; it stays null if launchScanner never ran with a BaseActivity host.
     */
    private Fragment scanFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.payment_gift_card_entry_fragment, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        getListener().createImageButton(true, false);
        getListener().createTextButton(false, null, null);
        // The list is rebuilt and a new adapter is set on every resume, so the cells shown follow
        // the current gateway and terminal settings.
        ArrayList<DataItem> dataItems = new ArrayList<>();
        PaymentGateway gateway = PaymentGateway.getInstance();
        if (gateway.supports(PaymentGateway.GatewayFeature.MagStripeReader) ||
                gateway.supports(PaymentGateway.GatewayFeature.UnencryptedCardReader)) {
            dataItems.add(new GiftCardActionCell(EntryMode.Swipe, UiEnums.ThemeMode.Light));
        }
        if (talnorio.getInstance().getTerminalFeature().getConfig().isEnabled()) {
            dataItems.add(new GiftCardActionCell(EntryMode.Scan, UiEnums.ThemeMode.Light));
        }
        // Manual entry is added unconditionally, so the section always has at least one cell.
        dataItems.add(new GiftCardActionCell(EntryMode.ManualEntry, UiEnums.ThemeMode.Light));
        SettingsSection settingsSection = new SettingsSection();
        settingsSection.setItems(dataItems);
        ArrayList<SettingsSection> sections = new ArrayList<>();
        sections.add(settingsSection);
        adapter = new SettingsAdapter(this);
        adapter.setData(sections);
        recyclerView.setLayoutManager(new StickyHeaderLayoutManager());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onItemClicked(DataItemHolder cell) {
        // The keyboard is hidden before any navigation so it does not stay open over the next
        // screen.
        hideKeyboard();
        // The cell id is used as an index into EntryMode.values(), so this only works if each
        // cell's id equals its mode's ordinal; for example, the scan cell must report
        // Scan.ordinal().
        EntryMode entryMode = EntryMode.values()[cell.getDataItem().getId()];
        switch (entryMode) {
            case Swipe:
                Logger.debug("swipe clicked");
                launchSwipeReader();
                break;
            case Scan:
                Logger.debug("scan clicked");
                launchScanner();
                break;
            case ManualEntry:
                Logger.debug("manual entry clicked");
                getListener().openGiftCardEntry();
                break;
            case EGift:
                Logger.debug("send e-gift clicked");
                getListener().openPaymentMethods();
                break;
        }

    }

    private void launchSwipeReader() {
        InventoryCallbackFragment fragment =
                InventoryCallbackFragment.create(
                        getString(R.string.GiftCard),
                        CardInputHandler.PaymentType.Gift,
                        CallbackType.Target
                );
        // This fragment is set as the target, with the Swipe ordinal as the request code and
        // CallbackType.Target, so the input fragment can send its result back here.
        fragment.setTargetFragment(this, EntryMode.Swipe.ordinal());
        FragmentUtilsKt.showFragmentOnRoot((AppCompatActivity) getContext(), fragment);
    }

    @Override
    public void onItemChanged(DataItemHolder cell) {
    }

    @Override
    public void onItemSelected(DataItemHolder cell) {
    }

    @Override
    public void onCardRead(CreditCard creditCard) {
        // The swiped card's three tracks go into the encrypted track fields, together with its
        // last four digits, KSN, gift card number and the reader's entry type.
        GiftCardData giftCardData = new GiftCardData();
        giftCardData.setEntryType(creditCard.getEntryType());
        giftCardData.setEncryptedTrack1(creditCard.getTrack1());
        giftCardData.setEncryptedTrack2(creditCard.getTrack2());
        giftCardData.setEncryptedTrack3(creditCard.getTrack3());
        giftCardData.setCardLast4Digit(creditCard.getCardLast4Digits());
        giftCardData.setKsn(creditCard.getKsn());
        giftCardData.setCardNo(creditCard.getGiftCardNo());
        submitCard(creditCard, giftCardData);
    }

    private void launchScanner() {
        // If the host is not a BaseActivity, nothing is launched and scanFragment keeps whatever
        // value it had before.
        if (getActivity() instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity) getActivity();
            // createFragment is passed this fragment and CallbackType.Target, so the scanner can
            // report its text and errors to this fragment's listener methods.
            scanFragment = talnorio.getInstance().getTerminalFeature().getConfig().createFragment(baseActivity, this, CallbackType.Target);
        }

    }

    @Override
    public void clearFilter(String text) {
        // Forwards straight to setFilter, so scanned text sent through either method is handled
        // the same way.
        setFilter(text);
    }

    @Override
    public void removeItem(WrappedException exception) {
        // Forwards to addItem, so both methods remove the scanner and log the exception.
        addItem(exception);
    }

    @Override
    public void addItem(WrappedException scanException) {
        // remove scan fragment
        removeScanFragment();
        Logger.infoThrowable(scanException);
    }

    private void removeScanFragment() {
        if (scanFragment != null) {
            // commit only schedules the removal, so the fragment is removed when the manager runs
            // the transaction, not right away.
            FragmentTransaction trans = getActivity().getSupportFragmentManager().beginTransaction();
            trans.remove(scanFragment);
            trans.commit();
        }
    }

    @Override
    public void setFilter(String text) {
        removeScanFragment();
        // GiftCardScanHelper reduces the raw scanned text to a card number; a null or empty result
        // is dropped by processManualCardNumber.
        String giftCardNo = GiftCardScanHelper.getCardNumberFromScan(text);
        processManualCardNumber(giftCardNo);

    }

    private void processManualCardNumber(String text) {
        // TextUtils.isEmpty treats null the same as an empty string, so a scan that yields no
        // number simply returns.
        if (TextUtils.isEmpty(text)) {
            Logger.debug("cardNumber.isEmpty()");
            return;
        }
        // The card is built the same way as the typed card in ManualGiftCardEntry: manual entry,
        // Sign validation, KEYIN input mode, and the number stored both as cardNo and as
        // cardNumberManual.
        CreditCard creditCard = new CreditCard();
        creditCard.setEntryType(CardData.EntryType.Manual);
        creditCard.setCardValidation(CardData.CardValidation.Sign);
        creditCard.setCardNumber(text);
        GiftCardData cardData = new GiftCardData();
        cardData.setEntryType(CardData.EntryType.Manual);
        cardData.setCardInputMode("KEYIN");
        cardData.setCardNo(text);
        cardData.setCardNumberManual(text);
        submitCard(creditCard, cardData);
    }

    private void submitCard(CreditCard creditCard, GiftCardData giftCardData) {
        // The payment mode and credit card are set on the order payment before the listener is
        // notified, so onGiftCardApplied sees the order payment already filled in.
        getCheckoutData().getOrderPayment().setPaymentMode("CLIENT");
        getCheckoutData().getOrderPayment().setCreditCard(creditCard);
        getListener().onGiftCardApplied(giftCardData, true);
    }


}
