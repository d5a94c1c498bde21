/*
 * Row for a StoreCredit with its own layout, showing the credit's number, creation time, issued
 * amount and balance, plus a redeem button. Row taps are switched off, and the button is the only
 * view given this holder as click listener, so clicks reach the holder's handler only from the
 * button. The number is masked for employees without store admin access. The button shows only
 * while the balance is non-zero.
 */
package com.talnorio.androidclient.ui.common.selector;

import android.view.View;
import android.widget.TextView;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.employee.EmployeePermissions;
import com.talnorio.androidclient.model.storecredit.StoreCredit;
import com.talnorio.androidclient.talnorio;

import unnamed.BigDecimalKt;
import unnamed.CurrencyFormatter;
import unnamed.SelectableHolder;

public class SelectableStoreCreditViewHolder extends SelectableHolder {
    protected final TextView numberTextView;
    protected final TextView timeTextView;
    protected final TextView issuedTextView;
    protected final TextView availableTextView;
    protected final TextView redeemButton;

    public SelectableStoreCreditViewHolder(View itemView) {
        super(itemView);
        // Clears the row's click listener after the base constructor has run, so tapping the row
        // outside the button does nothing through this holder.
        itemView.setOnClickListener(null);

        numberTextView = itemView.findViewById(R.id.store_credit_selectable_number_text_view);
        timeTextView = itemView.findViewById(R.id.store_credit_selectable_time_text_view);
        issuedTextView = itemView.findViewById(R.id.store_credit_selectable_issued_text_view);
        availableTextView = itemView.findViewById(R.id.store_credit_selectable_available_text_view);
        redeemButton = itemView.findViewById(R.id.store_credit_selectable_redeem_button);

        redeemButton.setOnClickListener(this);
    }

    @Override
    public void setItem(Object item) {
        super.setItem(item);

        if(item instanceof StoreCredit) {
            StoreCredit storeCredit = (StoreCredit)item;
            String barCode = storeCredit.getBarCode();

            if (!talnorio.getInstance().getAppComponent().getCurrentEmployee().getPermission(EmployeePermissions.Permission.StoreAdminAccess)) {
                // Keeps only the last four characters for the masked string. Math.max stops a code
                // shorter than four from giving a negative start, so a 10-character code keeps
                // characters 7 to 10 and a 3-character code is kept whole.
                barCode = talnorio.getInstance().getString(R.string.SecureCardNumber, barCode.substring(Math.max(barCode.length() - 4, 0)));
            }

            numberTextView.setText(barCode);
            timeTextView.setText(storeCredit.getTimeCreated());
            issuedTextView.setText(CurrencyFormatter.formatCurrency(storeCredit.getIssuedAmount()));
            availableTextView.setText(CurrencyFormatter.formatCurrency(storeCredit.getBalance()));

            // A zero balance hides the button with INVISIBLE, which keeps its layout space so the
            // other views stay in place.
            redeemButton.setVisibility((!BigDecimalKt.isZero(storeCredit.getBalance()))
                    ? View.VISIBLE
                    : View.INVISIBLE);
        }
    }

    public static int getLayoutId() {
        return R.layout.store_credit_selectable;
    }
}
