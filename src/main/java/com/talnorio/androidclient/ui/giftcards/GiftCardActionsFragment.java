/*
 * Shows a dialog where the user picks a gift card action (activate, add value or check balance),
 * enters an amount, and then chooses how to supply the card: swipe, camera scan or manual entry.
 * The chosen action and the amount live in the GiftCardViewModel's transaction, and the tab
 * handlers, the amount listener and updateView keep them in step. Each entry path opens another
 * fragment with this one as target. The card comes back through onCardRead, onCardNumberSubmitted
 * or setFilter and is handed to the view model with this fragment as result listener, and onResult
 * then shows either the results screen or an error message.
 */
package com.talnorio.androidclient.ui.giftcards;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.material.textfield.TextInputLayout;
import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.giftcard.GiftCardScanHelper;
import com.talnorio.androidclient.model.payment.CreditCard;
import com.talnorio.androidclient.model.payment.gateway.PaymentGateway;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.common.BaseActivity;
import com.talnorio.androidclient.ui.common.NavHeader;
import com.talnorio.androidclient.ui.common.TabTitle;
import com.talnorio.androidclient.ui.keyboard.CurrencyEditText;
import com.talnorio.androidclient.ui.stickyheaders.StickyHeaderLayoutManager;

import java.math.BigDecimal;
import java.util.ArrayList;

import unnamed.BigDecimalKt;
import unnamed.CallbackType;
import unnamed.CardDataListener;
import unnamed.CardInputHandler;
import unnamed.CurrencyFormatter;
import unnamed.DataItem;
import unnamed.DataItemHolder;
import unnamed.DeviceInfo;
import unnamed.EntryMode;
import unnamed.GiftCardAction;
import unnamed.GiftCardActionCell;
import unnamed.GiftCardManualEntryFragment;
import unnamed.GiftCardManualEntryListener;
import unnamed.GiftCardResultListener;
import unnamed.GiftCardViewModel;
import unnamed.InventoryCallbackFragment;
import unnamed.ItemListener;
import unnamed.Logger;
import unnamed.PaymentResponse;
import unnamed.SettingsAdapter;
import unnamed.SettingsSection;
import unnamed.SizedDialogFragment;
import unnamed.UiEnums;
import unnamed.WrappedException;

/**
 * Implements several listener interfaces because the reader, scanner and manual entry fragments
 * are opened with this fragment as their target.
 */
public class GiftCardActionsFragment extends SizedDialogFragment implements SettingsAdapter.SettingsAdapterListener, GiftCardResultListener, GiftCardManualEntryListener, CardDataListener, ItemListener {

    @BindView(R.id.gift_card_actions_nav_header) NavHeader navHeader;
    @BindView(R.id.gift_card_actions_tab_activate) TabTitle tabActivate;
    @BindView(R.id.gift_card_actions_tab_add_value) TabTitle tabAddValue;
    @BindView(R.id.gift_card_actions_tab_check_balance) TabTitle tabCheckBalance;
    @BindView(R.id.gift_card_actions_amount_layout) TextInputLayout layoutAmount;
    @BindView(R.id.gift_card_actions_amount) CurrencyEditText editAmount;
    @BindView(R.id.gift_card_actions_recycler_view) RecyclerView recyclerView;
    @BindView(R.id.gift_card_actions_progress_bar) ProgressBar progressBar;

    /**
     * Created in onViewCreated and set on recyclerView; it holds the single section of entry-mode
     * cells.
     */
    private SettingsAdapter adapter;

    @Override
    public Object getViewModel() {
        return getTypedViewModel();
    }

    /**
     * Meaningful only after onCreate has stored the GiftCardViewModel; every handler below reads
     * the action and transaction through it.
     */
    public GiftCardViewModel getTypedViewModel() {
        return (GiftCardViewModel)super.getViewModel();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ViewModelProviders scopes the view model to this fragment, so the chosen action and
        // transaction outlive a configuration change while the fragment exists.
        setViewModel(ViewModelProviders.of(this).get(GiftCardViewModel.class));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.gift_card_actions_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        navHeader.setColorScheme(UiEnums.ThemeMode.LightAccent);
        navHeader.setCenterTitleText(getString(R.string.GiftCards));
        // Done closes the dialog without submitting anything.
        navHeader.addRightDoneButton(view1 -> onNavBackClicked(view1));

        ArrayList<DataItem> items = new ArrayList<>();

        // Swipe is offered when the payment gateway supports either reader type, scan only when
        // the terminal feature config is enabled, and manual entry always, so the list holds one
        // to three cells.
        if (PaymentGateway.getInstance().supports(PaymentGateway.GatewayFeature.MagStripeReader) || PaymentGateway.getInstance().supports(PaymentGateway.GatewayFeature.UnencryptedCardReader)) {
            items.add(new GiftCardActionCell(EntryMode.Swipe, UiEnums.ThemeMode.Light));
        }
        if (talnorio.getInstance().getTerminalFeature().getConfig().isEnabled()) {
            items.add(new GiftCardActionCell(EntryMode.Scan, UiEnums.ThemeMode.Light));
        }
        items.add(new GiftCardActionCell(EntryMode.ManualEntry, UiEnums.ThemeMode.Light));

        SettingsSection section = new SettingsSection();
        section.setItems(items);

        ArrayList<SettingsSection> sections = new ArrayList<>();
        sections.add(section);

        adapter = new SettingsAdapter(this);
        adapter.setData(sections);
        recyclerView.setLayoutManager(new StickyHeaderLayoutManager());
        recyclerView.setAdapter(adapter);

        // Keeps the transaction amount in step with each edit, so it is current even before a cell
        // is tapped.
        editAmount.setOnAmountChangedListener(bigDecimal -> onAmountChanged(bigDecimal));

        setDialogSize(SizedDialogFragment.DialogSize.Medium);
    }

    @OnClick(R.id.gift_card_actions_tab_activate)
    void tappedActivate() {
        getTypedViewModel().setAction(GiftCardAction.Activate);
        updateView();
    }

    @OnClick(R.id.gift_card_actions_tab_add_value)
    void tappedAddValue() {
        getTypedViewModel().setAction(GiftCardAction.AddValue);
        updateView();
    }

    @OnClick(R.id.gift_card_actions_tab_check_balance)
    void tappedCheckBalance() {
        getTypedViewModel().setAction(GiftCardAction.CheckBalance);
        // Balance checks carry no amount: the field is reset to zero and the transaction synced
        // with it, and onItemClicked later replaces the amount with null.
        editAmount.setAmount(BigDecimal.ZERO);
        getTypedViewModel().getTransaction().setAmount(editAmount.getAmount());
        updateView();
    }

    private void onNavBackClicked(View view) {
        closeFragment();
    }

    private void onAmountChanged(BigDecimal newAmount) {
        getTypedViewModel().getTransaction().setAmount(newAmount);
    }

    private void closeFragment() {
        dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateView();
    }

    /**
     * Mirrors the view model's action in the tabs and the amount field, and maps it to the txn
     * type string sent with the transaction: Activate to ACTIVATE, AddValue to RELOAD,
     * CheckBalance to BALANCE.
     */
    private void updateView() {
        GiftCardAction action = getTypedViewModel().getAction();
        tabActivate.setChecked(action == GiftCardAction.Activate);
        tabAddValue.setChecked(action == GiftCardAction.AddValue);
        tabCheckBalance.setChecked(action == GiftCardAction.CheckBalance);

        // INVISIBLE rather than GONE keeps the field's space, so the list below stays in place
        // when switching to balance checks.
        layoutAmount.setVisibility(action == GiftCardAction.CheckBalance ? View.INVISIBLE : View.VISIBLE);

        switch (action) {
            case Activate:
                getTypedViewModel().getTransaction().setTxnType("ACTIVATE");
                break;
            case AddValue:
                getTypedViewModel().getTransaction().setTxnType("RELOAD");
                break;
            case CheckBalance:
                getTypedViewModel().getTransaction().setTxnType("BALANCE");
                break;
            default:
                break;
        }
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

        // Balance checks send a null amount. Other actions take the field's value and stop here if
        // the positive check fails, showing the formatted amount; for example, an amount of zero
        // shows the formatted zero and opens no reader.
        if (getTypedViewModel().getAction() == GiftCardAction.CheckBalance) {
            getTypedViewModel().getTransaction().setAmount(null);
        }
        else {
            BigDecimal balance = editAmount.getAmount();
            // The amount is stored before it is checked, so an invalid value stays on the
            // transaction until the user corrects it.
            getTypedViewModel().getTransaction().setAmount(balance);
            if (BigDecimalKt.isNotPositive(balance)) {
                showMessageWithTitle(getString(R.string.ErrorInvalidAmountTitle), CurrencyFormatter.formatCurrency(balance));
                return;
            }
        }

        // The cell id is used as an index into EntryMode.values(), so it must be the ordinal of
        // the cell's mode; an out-of-range id throws ArrayIndexOutOfBoundsException.
        EntryMode entryMode = EntryMode.values()[holder.getDataItem().getId()];

        // There is no default branch, so modes other than these three do nothing in this dialog.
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
                showManualEntry();
                break;
        }
    }

    /**
     * Builds the prompt and title for the manual entry dialog from the current action, reading the
     * amount from the field again; a balance check shows no amount.
     */
    private void showManualEntry() {
        GiftCardAction action = getTypedViewModel().getAction();
        BigDecimal amount = editAmount.getAmount();

        String message = "";
        String title = "";

        switch (action) {
            case Activate:
                message = getString(R.string.GiftCardActivationValue, CurrencyFormatter.formatCurrency(amount));
                title = getString(R.string.Activate);
                break;
            case AddValue:
                message = getString(R.string.GiftCardAddAmountValue, CurrencyFormatter.formatCurrency(amount));
                title = getString(R.string.AddValue);
                break;
            case CheckBalance:
                message = getString(R.string.GiftCardCheckBalance);
                title = getString(R.string.CheckBalance);
                break;
            default:
                break;
        }

        GiftCardManualEntryFragment fragment = GiftCardManualEntryFragment.newInstance(message, title, CallbackType.Target);
        // Registers this fragment as target, with the ManualEntry ordinal as request code,
        // matching the CallbackType.Target passed above.
        fragment.setTargetFragment(this, EntryMode.ManualEntry.ordinal());

        getHostFragment().showFragment(fragment);
    }

    @Override
    public void onCardNumberSubmitted(String cardNumber) {
        // Manual and scanned numbers both arrive here, so the amount is checked again, with
        // balance checks (whose amount is null) exempt. The amount check runs before the card
        // number check, so an invalid amount is reported first.
        if (getTypedViewModel().getAction() != GiftCardAction.CheckBalance && !BigDecimalKt.isPositive(getTypedViewModel().getTransaction().getAmount())) {
            showMessageWithTitle(getString(R.string.ErrorInvalidAmountTitle), getString(R.string.ErrorGiftCardAmountMessage));
            return;
        }

        // An empty number stops here with its own error, so the view model only receives non-empty
        // numbers.
        if (cardNumber.isEmpty()) {
            showMessageWithTitle(getString(R.string.ErrorInvalidCardNumberTitle), getString(R.string.ErrorGiftCardNumberMessage));
            return;
        }

        // This fragment is passed as the result listener, whose callback here is onResult.
        getTypedViewModel().submitManualCardNumber(cardNumber, this);
    }

    private void showSwipeReader() {
        // The reader fragment is created for the gift payment type and reports to this fragment as
        // target, with the Swipe ordinal as request code.
        InventoryCallbackFragment fragment = InventoryCallbackFragment.create(getString(R.string.GiftCard), CardInputHandler.PaymentType.Gift, CallbackType.Target);
        fragment.setTargetFragment(this, EntryMode.Swipe.ordinal());

        getHostFragment().showFragment(fragment);
    }

    @Override
    public void onCardRead(CreditCard card) {
        // Swiped cards skip the amount recheck that typed and scanned numbers get, and go straight
        // to the view model.
        getTypedViewModel().submitCreditCard(card, this);
    }

    private void showScanner() {

        // The permission request needs a BaseActivity; in any other activity the scan tap does
        // nothing.
        if (getActivity() instanceof BaseActivity) {
            BaseActivity baseActivity = (BaseActivity)getActivity();
            talnorio.getInstance().getTerminalFeature().getConfig().requestPermissions(baseActivity, getHostFragment(), this, CallbackType.Target);
        }
    }

    /**
     * clearFilter and setFilter both treat their argument as raw scanner output, while removeItem
     * and addItem only log the exception.
     */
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
        // Unless the DeviceInfo device check returns true, the host fragment steps back before the
        // scanned text is handled.
        if (!DeviceInfo.isPoyntDevice()) {
            getHostFragment().back();
        }

        // The helper pulls the card number out of the raw scan, and the result goes through the
        // same checks as a typed number.
        String cardNumber = GiftCardScanHelper.getCardNumberFromScan(filter);
        onCardNumberSubmitted(cardNumber);
    }

    @Override
    public void onResult(PaymentResponse response) {
        // Only the exact status SUCCESS counts as success; the results screen receives the view
        // model's transaction serialized under the key GC_TXN.
        if (response.getStatus().equals("SUCCESS")) {
            Bundle arguments = new Bundle();
            arguments.putSerializable("GC_TXN", getTypedViewModel().getTransaction());
            GiftCardActionResultsFragment fragment = new GiftCardActionResultsFragment();
            fragment.setArguments(arguments);

            getHostFragment().showFragment(fragment);
        }
        else {
            // The text falls back in order: error message, then status message, then error code.
            // For example, an empty error message with status message "Declined" shows "Declined".
            String errorMsg = response.getErrorCode();

            if (!TextUtils.isEmpty(response.getErrorMessage())) {
                errorMsg = response.getErrorMessage();
            }
            else if (!TextUtils.isEmpty(response.getStatusMsg())) {
                errorMsg = response.getStatusMsg();
            }
            showMessageWithTitle(getString(R.string.GiftCardError), errorMsg);
        }
    }
}
