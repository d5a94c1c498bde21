/*
 * Hosts a batch-edit dialog with a nav header (Cancel and Done), a select-all toggle and a child
 * OrderItemsFragment listing the order's items. Its state lives in a BatchEditViewModel scoped to
 * the host fragment, so the state outlives this dialog and is shared with anything else that asks
 * that host for the same class. Selection changes reach onSelectionChanged from the select-all
 * button or from SelectedOrderItemsChangeEvent, which EventBus delivers only between onStart and
 * onStop. Cancel calls close directly and Done calls it through the overridable confirmEdit; close
 * commits the changes and dismisses the dialog.
 */
package com.talnorio.androidclient.ui.order.batchedit;

import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.ui.common.NavHeader;
import com.talnorio.androidclient.ui.common.TextViewButton;
import com.talnorio.androidclient.ui.order.OrderItemsFragment;

import org.greenrobot.eventbus.ThreadMode;

import unnamed.BatchEditViewModel;
import org.greenrobot.eventbus.EventBus;
import unnamed.Logger;
import unnamed.SelectedOrderItemsChangeEvent;
import unnamed.SizedDialogFragment;
import org.greenrobot.eventbus.Subscribe;

public class BatchEditBaseFragment extends SizedDialogFragment {

    @BindView(R.id.batch_edit_nav_header)
    protected NavHeader navHeader;

    @BindView(R.id.batch_edit_select_all)
    TextViewButton selectAllButton;

    /**
     * Done view returned by addRightAction; it is set in onViewCreated, so it is null until the
     * view exists.
     */
    protected View doneButton;
    private OrderItemsFragment orderItemsFragment;

    @Override
    public Object getViewModel() {
        return getBatchEditViewModel();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewModel(ViewModelProviders.of(getHostFragment()).get(BatchEditViewModel.class));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        navHeader.addLeftAction(NavHeader.ActionType.Text, R.string.Cancel, this::onCancelClicked);
        doneButton = navHeader.addRightAction(NavHeader.ActionType.Text, R.string.Done, this::onDoneClicked);

        // A new child is created each time the view is created; replace swaps out any earlier one
        // in the container instead of stacking it.
        orderItemsFragment = new OrderItemsFragment();

        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.batch_edit_order_items_fragment_layout, orderItemsFragment)
                .commit();

        selectAllButton.setOnClickListener(this::onSelectAllClicked);
    }

    private void onCancelClicked(View view) {
        close();
    }

    private void onDoneClicked(View view) {
        confirmEdit();
    }

    private void onSelectAllClicked(View view) {
        // Toggles the view's own selected flag and reads it back. For example, an unselected
        // button becomes selected, shows DeselectAll and selects every item; a second tap reverses
        // all three.
        view.setSelected(!view.isSelected());
        selectAllButton.setText(view.isSelected()? R.string.DeselectAll : R.string.SelectAll);
        getBatchEditViewModel().selectAllItems(view.isSelected());
        onSelectionChanged();
    }

    public BatchEditViewModel getBatchEditViewModel() {
        return (BatchEditViewModel) super.getViewModel();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Must stay paired with unregister in onStop, because EventBus rejects registering the
        // same subscriber twice.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    protected void confirmEdit() {
        close();
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread, so the hook may touch views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SelectedOrderItemsChangeEvent selectedOrderItemsChangeEvent) {
        Logger.debug("SelectedOrderItemsChangeEvent");
        onSelectionChanged();
    }

    protected void onSelectionChanged() {
    }

    protected void close() {
        // Commits with false before dismissing, so the host-scoped view model holds the edits
        // after this dialog is gone; Cancel takes this same path.
        getBatchEditViewModel().commitChanges(requireContext(), false);
        dismiss();
    }
}
