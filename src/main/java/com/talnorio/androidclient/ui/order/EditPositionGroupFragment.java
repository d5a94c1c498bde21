/*
 * Dialog fragment for editing the selected position group of the active order: renumber it, send
 * it to the kitchen, delete it, split it to a new order, or pay for it. After onAttach resolves
 * the host from the grandparent fragment and onViewCreated fetches the active order, updateView
 * fills the position field and marks partly paid positions. It also shows the position's amount by
 * briefly setting the order's pay position and running the split calculator. Paying sets the pay
 * position, saves the order and opens PaymentActivity from the save callback; renumbering parses
 * the field and posts a dirty flag on EventBus.
 */
package com.talnorio.androidclient.ui.order;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.order.OrderDetails;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.common.NavHeader;
import com.talnorio.androidclient.ui.common.TextViewButton;
import com.talnorio.androidclient.ui.payment.PaymentActivity;

import unnamed.CurrencyFormatter;
import unnamed.DeletePositionFragment;
import unnamed.DialogButton;
import unnamed.DirtyFlagHolder;
import unnamed.EmailValidator;
import org.greenrobot.eventbus.EventBus;
import unnamed.SizedDialogFragment;
import unnamed.SplitPositionFragment;

public class EditPositionGroupFragment extends SizedDialogFragment {

    @BindView(R.id.edit_position_group_nav_header) NavHeader navHeader;
    @BindView(R.id.edit_position_group_sub_title) TextView subTitle;
    @BindView(R.id.edit_position_group_send_resend_button) TextViewButton sendResendButton;
    @BindView(R.id.edit_position_group_delete_position_button) TextViewButton deletePositionButton;
    @BindView(R.id.edit_position_group_split_to_new_order_button) TextViewButton splitToNewOrderButton;
    @BindView(R.id.edit_position_group_pay_position_layout) RelativeLayout payPositionLayout;
    @BindView(R.id.edit_position_group_position_edit) EditText positionEdit;
    @BindView(R.id.edit_position_group_pay_amount_text) TextView payAmountText;

    /**
     * Null until updateView runs; zero or less marks the table-level group, shown as "T" with the
     * Table title.
     */
    private Integer selectedPosition = null;

    public interface PositionGroupHost {

        void setOrderAction(OrderFragment.PendingAction action);
        void onOrderChanged();
        void onPositionSplit();
        void onPositionDeleted(boolean deleteSentItems);

    }
    /**
     * Taken from the grandparent fragment in onAttach and passed to the delete and split child
     * fragments.
     */
    private EditPositionGroupFragment.PositionGroupHost host;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // A host of the wrong type is rethrown with a readable message; a null grandparent
            // casts without error and leaves host null.
            host = (EditPositionGroupFragment.PositionGroupHost) getParentFragment().getParentFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException("Calling Fragment must implement " + EditPositionGroupFragment.PositionGroupHost.class.getSimpleName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.edit_position_group_fragment, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        orderDetails =  talnorio.getInstance().getOrderManager().observeActiveOrder(this, this);

        updateView();
    }
    private String positionText() {
        // Position 2 gives "2"; zero or less gives "T", which also serves as the baseline for the
        // unsaved-changes check.
        return selectedPosition > 0 ? selectedPosition.toString() : "T";
    }
    private void updateView() {
        int selectedIndex = orderDetails.getOrderItemGroups().getSelectedGroupIndex();
        selectedPosition = orderDetails.getOrderItemGroups().getSelectedPosition();
        // A partly paid position cannot be renumbered, deleted or split, though it can still be
        // sent and paid.
        boolean partialPaid = orderDetails.getOrderItemGroups().isPositionPartialPaid(selectedIndex);

        subTitle.setText(partialPaid ? getText(R.string.PartiallyPaid) : "");

        positionEdit.setText(positionText());
        String title;

        if (selectedPosition > 0) {
            // The title comes from PositionNumberValue filled with the number; alpha is reset to
            // 1.0 when editable so controls are not left dimmed.
            title = getString(R.string.PositionNumberValue, selectedPosition);
            positionEdit.setEnabled(!partialPaid);
            positionEdit.setAlpha(partialPaid ? 0.6f : 1.0f);
            deletePositionButton.setEnabled(!partialPaid);
            deletePositionButton.setAlpha(partialPaid ? 0.6f : 1.0f);
        } else {
            title = getString(R.string.Table);
            positionEdit.setEnabled(false);
            positionEdit.setAlpha(0.6f);
            deletePositionButton.setEnabled(false);
            deletePositionButton.setAlpha(0.6f);
        }

        // An empty group disables split, pay and send; a non-empty one enables pay and send, and
        // split only when not partly paid.
        if (orderDetails.getOrderItemGroups().getItemsGroups().get(selectedIndex).size()>0) {
            splitToNewOrderButton.setEnabled(!partialPaid);
            splitToNewOrderButton.setAlpha(!partialPaid ? 1.0f : 0.6f);

            payPositionLayout.setEnabled(true);
            payPositionLayout.setAlpha(1.0f);
            payAmountText.setAlpha(1.0f);

            sendResendButton.setEnabled(true);
            sendResendButton.setAlpha(1.0f);
        } else {
            splitToNewOrderButton.setEnabled(false);
            splitToNewOrderButton.setAlpha(0.6f);

            payPositionLayout.setEnabled(false);
            payPositionLayout.setAlpha(0.6f);
            payAmountText.setAlpha(0.6f);

            sendResendButton.setEnabled(false);
            sendResendButton.setAlpha(0.6f);
        }

        if (orderDetails != null) {
            // Temporarily limit the order to this position to compute its amount
            orderDetails.setPayPosition(selectedPosition);
            talnorio.getInstance().getOrderSplitCalculator().init(orderDetails, true, null);
            payAmountText.setText(CurrencyFormatter.formatCurrency( talnorio.getInstance().getOrderSplitCalculator().getPositionOrder().getOrderAmount() ));
            // Cleared straight away so the shared order is not left limited to this position after
            // the amount is read.
            orderDetails.setPayPosition(null);
        }

        navHeader.setCenterTitleText(title);
        navHeader.addLeftAction(NavHeader.ActionType.Text, R.string.Close, this::onNavBackClicked);
        navHeader.addRightSaveButton(this::onNavSaveClicked);
    }

    private void onNavBackClicked(View v) {
        confirmDiscardOrClose();
    }

    private void onNavSaveClicked(View v) {
        saveAndClose();
    }

    @OnClick(R.id.edit_position_group_send_resend_button)
    void sendToKitchenTapped() {
        Context ctx = requireContext();

        // Sends only when canSaveOrder returns true; the host fragment is dismissed either way.
        if ( talnorio.getInstance().getOrderManager().canSaveOrder(ctx, orderDetails, false, null)==true) {
            talnorio.getInstance().getOrderManager().sendPositionToKitchen(ctx, orderDetails, selectedPosition);
        }

        getHostFragment().dismiss();
    }

    @OnClick(R.id.edit_position_group_delete_position_button)
    void deletePositionTapped() {
        DeletePositionFragment fragment = new DeletePositionFragment();
        // initialize runs before showFragment so the child has the order, position and host when
        // shown.
        fragment.initialize(orderDetails, selectedPosition, host);
        getHostFragment().showFragment(fragment);
    }

    @OnClick(R.id.edit_position_group_split_to_new_order_button)
    void splitPositionTapped() {
        SplitPositionFragment fragment = new SplitPositionFragment();
        fragment.initialize(orderDetails, selectedPosition, host);
        getHostFragment().showFragment(fragment);
    }

    @OnClick(R.id.edit_position_group_pay_position_layout)
    void payPositionTapped() {
        // This fragment is dismissed before saving, and the pay position set here is not cleared,
        // unlike in updateView.
        dismiss();
        if(orderDetails != null) {
            orderDetails.setPayPosition(selectedPosition);
            // The payment screen opens only through the callback passed to
            // saveOrder.
            talnorio.getInstance().getOrderManager().saveOrder(requireContext(), orderDetails, false,this::openPayment);
        }
    }

    /**
     * Runs as the saveOrder callback and starts PaymentActivity with request code 101.
     */
    private void openPayment() {
        Intent startPaymentIntent = new Intent(getActivity(), PaymentActivity.class);
        startActivityForResult(startPaymentIntent, 101);
    }

    private void save() {
        hideKeyboard();

        Integer newPosition = null;

        // Empty text or text failing isDigits leaves newPosition null, and nothing changes.
        if (positionEdit.getText().length()>0 && EmailValidator.isDigits(positionEdit.getText().toString()))
        {
            newPosition = Integer.valueOf( positionEdit.getText().toString() );
        }

        // Unlike the course editor, no hold/fire status is adjusted; the group is reassigned and a
        // dirty flag posted only when the number really differs.
        if (newPosition!=null && newPosition.intValue()!=selectedPosition.intValue()) {
            orderDetails.getOrderItemGroups().assignPositionToPosition(selectedPosition, newPosition);

            EventBus.getDefault().post(new DirtyFlagHolder(OrderDetails.DirtyFlag.Yes));
        }
    }
    private void close() {
        hideKeyboard();
        getHostFragment().dismiss();
    }

    private void saveAndClose() {
        save();
        close();
    }

    private void confirmDiscardOrClose() {
        // For position 2, a field still reading "2" closes at once; any other text opens the
        // Save/Discard/Cancel prompt.
        if (positionText().equals(positionEdit.getText().toString())) {
            close();
        } else {
            // Cancel has no handler, so neither save nor close runs.
            showDialogWithThreeButtons(getString(R.string.Alert_Unsaved_Title), getString(R.string.Alert_Unsaved_Msg),
                    new DialogButton(getString(R.string.Save), this::onSaveChosen),
                    new DialogButton(getString(R.string.Discard), this::onDiscardChosen),
                    new DialogButton(getString(R.string.Cancel)));
        }
    }

    /**
     * Save from the prompt runs the same path as the header Save button.
     */
    private void onSaveChosen(DialogInterface dialog, int which) {
        saveAndClose();
    }

    private void onDiscardChosen(DialogInterface dialog, int which) {
        close();
    }

    @Override
    public void onOrderUpdated(OrderDetails orderDetails) {
        // do nothing
    }
}
