/*
 * Shows the checkout's store credits in a selectable list and applies the chosen credit through
 * the checkout listener. It also fills in a house-account panel. When the checkout has a customer,
 * the panel shows the balance, red when negative, and a Redeem or Charge Account button. Whether
 * that button is shown depends on the merchant's negative-balance setting, the customer's
 * house-account permission and the merchant's maximum balance. The panel itself is shown only when
 * the merchant has house accounts enabled, and tapping the button applies a null credit.
 */
package com.talnorio.androidclient.ui.payment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.storecredit.StoreCredit;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.common.TextViewButton;
import com.talnorio.androidclient.ui.common.selector.SelectableStoreCreditViewHolder;

import java.util.ArrayList;

import unnamed.BigDecimalKt;
import unnamed.CheckoutFragment;
import unnamed.CurrencyFormatter;
import unnamed.SelectableAdapter;

/**
 * List of Store Credit Codes
 */
public class StoreCreditSelectFragment extends CheckoutFragment
        implements SelectableAdapter.SelectionListener {

    @BindView(R.id.store_credit_select_recycler_view)
    RecyclerView recyclerView;

    @BindView(R.id.store_credit_select_house_account_layout)
    LinearLayout layoutHouseAccountBalance;

    @BindView(R.id.store_credit_select_house_account_balance)
    TextView textAccountBalance;

    @BindView(R.id.store_credit_select_house_account_redeem_button)
    TextViewButton buttonRedeemBalance;

    private SelectableAdapter adapter;

    public StoreCreditSelectFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        return inflater.inflate(R.layout.store_credit_select_fragment, container, false);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The checkout's credit list goes to the adapter as it is, with no grouping or filtering.
        adapter = new SelectableAdapter(
                SelectableStoreCreditViewHolder.getLayoutId(),
                SelectableStoreCreditViewHolder.class,
                getCheckoutData().getStoreCredits(), new ArrayList(), 1, 1,
                false, this
        );

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        recyclerView.setAdapter(adapter);

        // With no customer, the balance text and button keep whatever the layout sets.
        if(getCheckoutData().getCustomer() != null) {
            boolean isPositive = BigDecimalKt.isPositive(getCheckoutData().getCustomer().getHouseAccountBalance());
            boolean isNegative = BigDecimalKt.isNegative(getCheckoutData().getCustomer().getHouseAccountBalance());
            // Check if the amount to redeem will be past Maximum Negative Amount. If so don't display redeem button.
            boolean displayRedeem = true;
            if (allowsNegativeHouseAccount()) {
                if (BigDecimalKt.isPositive(talnorio.getInstance().getAppComponent().getMerchantData().getMaxHouseAccountBalance())) {
                    if (getCheckoutData().getCustomer().getHouseAccountBalance().compareTo(talnorio.getInstance().getAppComponent().getMerchantData().getMaxHouseAccountBalance().negate()) <= 0) {
                        displayRedeem = false;
                    }
                }
            } else {
                displayRedeem = BigDecimalKt.isPositive(getCheckoutData().getCustomer().getHouseAccountBalance());
            }

            textAccountBalance.setText(CurrencyFormatter.formatCurrency(getCheckoutData().getCustomer().getHouseAccountBalance()));
            // Only a negative balance is red; zero and positive balances use the light text color.
            textAccountBalance.setTextColor(getResources().getColor(isNegative ? R.color.talnorioRed : R.color.talnorioLightText));

            // A positive balance is labelled Redeem; a zero or negative balance is labelled Charge
            // Account.
            buttonRedeemBalance.setText(getString(isPositive ? R.string.Redeem : R.string.ChargeAccount));
            // INVISIBLE rather than GONE, so the button keeps its space in the row.
            buttonRedeemBalance.setVisibility(displayRedeem ? View.VISIBLE : View.INVISIBLE);
        }

        // This depends only on the merchant flag, so the panel can be visible even when no
        // customer is set.
        layoutHouseAccountBalance.setVisibility(
                talnorio.getInstance().getAppComponent().getMerchantData().isCustomerHouseAccountEnabled() ?
                        View.VISIBLE : View.GONE
        );
    }

    private boolean allowsNegativeHouseAccount(){
        // A merchant setting of 0 turns off negative balances for everyone; otherwise the
        // customer's house-account setting decides. It is only called inside the customer null
        // check.
        if(talnorio.getInstance().getAppComponent().getMerchantData().getNegativeHouseAccountEnabled() == 0){
            return false;
        }
        return getCheckoutData().getCustomer().getHouseAccount().getAllowNegativeBalance();
    }

    @Override
    public void onResume() {
        super.onResume();
        getListener().createImageButton(true, false);
        getListener().createTextButton(false, null, null);
    }

    @OnClick(R.id.store_credit_select_house_account_redeem_button)
    public void balanceTapped() {
        // Passes null instead of a StoreCredit; this is the one path in this fragment that applies
        // no credit object.
        getListener().onStoreCreditApplied(null);
    }

    @Override
    public void onSelectionChanged(ArrayList selection) {
        // The first selected credit is applied as soon as the selection changes, with no
        // confirmation step.
        StoreCredit credit = (StoreCredit) selection.get(0);
        getListener().onStoreCreditApplied(credit);
    }

    @Override
    public void onItemDeselected(Object item, int selectedCount) { }

    @Override
    public void optionSelected(Object item, int menuId) { }
}
