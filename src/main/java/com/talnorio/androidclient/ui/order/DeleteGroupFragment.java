/*
 * Shows the items of the order's selected item group in a list, under a navigation header with a
 * back button and above an action button. onViewCreated makes that group the order's selected
 * items and then builds the list, so orderDetails must be assigned before the view is created.
 * Order updates are ignored, and the action button does nothing in this class. Subclasses can
 * override actionTapped and updateView.
 */
package com.talnorio.androidclient.ui.order;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.order.OrderDetails;
import com.talnorio.androidclient.ui.common.NavHeader;
import com.talnorio.androidclient.ui.common.TextViewButton;
import com.talnorio.androidclient.ui.order.adapter.SimpleOrderItemAdapter;

import unnamed.SizedDialogFragment;

public class DeleteGroupFragment extends SizedDialogFragment {

    @BindView(R.id.delete_group_nav_header)
    protected NavHeader navHeader;
    @BindView(R.id.delete_group_sub_title)
    protected TextView subTitleText;
    @BindView(R.id.delete_group_items_recycler_view)
    RecyclerView itemsRecyclerView;
    @BindView(R.id.delete_group_action_button)
    protected TextViewButton actionButton;

    /**
     * Must be set before onViewCreated, which dereferences it without a null check.
     */
    protected OrderDetails orderDetails;

    public DeleteGroupFragment(){
        super();
    }

    // region Lifecycle

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.delete_group_fragment, container, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The group at getSelectedGroupIndex becomes the selected items; for example, index 1
        // selects the second group. An index outside the group list throws.
        orderDetails.setSelectedOrderItems(orderDetails.getOrderItemGroups().getItemsGroups().get(orderDetails.getOrderItemGroups().getSelectedGroupIndex()));

        updateView();
    }

    @Override
    public void onOrderUpdated(OrderDetails orderDetails) {
    }

    // region Views

    protected void setupItemsList(){
        final SimpleOrderItemAdapter adapter = new SimpleOrderItemAdapter(orderDetails);
        itemsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        itemsRecyclerView.setAdapter(adapter);
    }

    private void navigateBack(View backButton) {
        // The back button hands navigation to the host fragment's back.
        getHostFragment().back();
    }

    protected void updateView(){
        navHeader.addLeftImageButton(this::navigateBack);
        setupItemsList();
    }

    @OnClick(R.id.delete_group_action_button)
    protected void actionTapped() {
    }

    // endregion Views

}
