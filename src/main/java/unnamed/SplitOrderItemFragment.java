/*
 * Dialog that offers ways to split an order item: by table, two ways, three ways, or a custom
 * count chosen with a stepper. Each choice goes to the SplitListener set with setOrderListener, if
 * there is one, and then steps the host back, so the dialog never changes the order itself. The
 * split-by-table button shows only when the merchant sorts order items by position, and the custom
 * panel shows only while its toggle is on.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.order.OrderDetails;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.common.NavHeader;
import com.talnorio.androidclient.ui.common.TextViewButton;

import java.math.BigDecimal;

public class SplitOrderItemFragment extends SizedDialogFragment {
    // region Callback interface

    public interface SplitListener {
        /**
         * onSplitWays receives the number of parts: 2 or 3 from the fixed buttons, or the stepper
         * value from the custom panel.
         */
        void onSplitByTable();
        void onSplitWays(int ways);
    }

    // endregion

    private SplitListener splitListener;

    // region Lifecycle

    public void setOrderListener(SplitListener splitListener) {
        this.splitListener = splitListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.split_order_item_fragment, container, false);

        NavHeader navHeader = view.findViewById(R.id.split_order_item_header);
        navHeader.setCenterTitleText(getString(R.string.SplitItem));
        navHeader.addLeftBackButton(v -> onHeaderBackClicked(v));

        TextViewButton splitWithTableButton = view.findViewById(R.id.split_order_item_split_with_table_button);
        // Checked once when the view is created; changing the merchant's sort setting while the
        // dialog is open does not show or hide the button.
        if (talnorio.getInstance().getAppComponent().getMerchantData().getSortOrderItemsBy() == OrderDetails.SortOrderItemsBy.Position) {
            splitWithTableButton.setVisibility(View.VISIBLE);
        } else {
            splitWithTableButton.setVisibility(View.GONE);
        }
        // The listener is set even when the button is hidden, since GONE views receive no clicks.
        splitWithTableButton.setOnClickListener(v -> onSplitWithTableClicked(v));

        TextViewButton split2WaysButton = view.findViewById(R.id.split_order_item_split_2_ways_button);
        split2WaysButton.setOnClickListener(v -> onSplitTwoWaysClicked(v));

        TextViewButton split3WaysButton = view.findViewById(R.id.split_order_item_split_3_ways_button);
        split3WaysButton.setOnClickListener(v -> onSplitThreeWaysClicked(v));

        LinearLayout customSplitLayout = view.findViewById(R.id.split_order_item_custom_split_layout);
        ToggleButton customSplitButton = view.findViewById(R.id.split_order_item_custom_split_button);
        customSplitButton.setOnCheckedChangeListener((v, isChecked) ->
                onCustomSplitToggled(customSplitLayout, v, isChecked));

        View stepperV = view.findViewById(R.id.split_order_item_custom_split_stepper);
        NumericStepper stepperButton = NumericStepper.Factory.createStepper(stepperV, 4);
        stepperButton.bind();
        stepperButton.getEditText().setMinAmount(BigDecimal.ONE);

        TextViewButton customSplitCancelButton = view.findViewById(R.id.split_order_item_custom_split_cancel_button);
        customSplitCancelButton.setOnClickListener(v -> onCustomSplitCancelClicked(v));

        TextViewButton customSplitAcceptButton = view.findViewById(R.id.split_order_item_custom_split_accept_button);
        // The stepper is captured so the count is read when Accept is tapped, not when the view is
        // built.
        customSplitAcceptButton.setOnClickListener(v -> onCustomSplitAcceptClicked(stepperButton, v));

        return view;
    }

    @Override
    protected void onOrderUpdated(OrderDetails orderDetails) {
    }

    private void onHeaderBackClicked(View v) {
        // Back, like every other exit here, goes through the host fragment rather than dismissing
        // the dialog directly.
        getHostFragment().back();
    }

    private void onSplitWithTableClicked(View v) {
        if (this.splitListener != null) {
            this.splitListener.onSplitByTable();
        }
        getHostFragment().back();
    }

    private void onSplitTwoWaysClicked(View v) {
        if (this.splitListener != null) {
            this.splitListener.onSplitWays(2);
        }
        getHostFragment().back();
    }

    private void onSplitThreeWaysClicked(View v) {
        if (this.splitListener != null) {
            this.splitListener.onSplitWays(3);
        }
        getHostFragment().back();
    }

    private void onCustomSplitToggled(LinearLayout customSplitLayout, CompoundButton button, boolean isChecked) {
        if (isChecked) {
            // The toggle's background and the panel's visibility change together: blue with the
            // panel shown when on, the dark highlight color with the panel hidden when off.
            button.setBackgroundColor(ThemeResources.getTalnorioBlue());
            customSplitLayout.setVisibility(View.VISIBLE);
        } else {
            button.setBackgroundColor(getResources().getColor(R.color.talnorioDarkHighlight));
            customSplitLayout.setVisibility(View.GONE);
        }
    }

    private void onCustomSplitCancelClicked(View v) {
        getHostFragment().back();
    }

    private void onCustomSplitAcceptClicked(NumericStepper stepper, View v) {
        if (this.splitListener != null) {
            // intValue drops any fraction, so a stepper amount of 4.5 would report 4 ways.
            this.splitListener.onSplitWays(stepper.getAmount().intValue());
        }
        getHostFragment().back();
    }

    // endregion
}
