/*
 * Confirmation dialog for moving the selected order items into another open order or into a new
 * one. It reads an OpenOrdersViewModel scoped to the host fragment: the selected items fill the
 * subtitle count and the item list, and the merge target order, if there is one, fills a compact
 * summary row. The right nav action runs mergeSelectedItems, which merges in the view model, tells
 * the grandparent fragment through OnOrderMergedListener, commits and dismisses. Back only asks
 * the host to go back.
 */
package com.talnorio.androidclient.ui.order.batchedit;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.ui.common.NavHeader;
import com.talnorio.androidclient.ui.order.adapter.SimpleOrderItemAdapter;

import unnamed.CurrencyFormatter;
import unnamed.DateFormats;
import unnamed.OpenOrdersViewModel;
import unnamed.SizedDialogFragment;

public class MergeOrderFragment extends SizedDialogFragment {

    @BindView(R.id.batch_edit_nav_header)
    NavHeader navHeader;

    @BindView(R.id.merge_order_info_layout)
    LinearLayout infoLayout;

    @BindView(R.id.orders_list_compact_item_creation_time)
    TextView mergeToOrderTimeText;

    @BindView(R.id.orders_list_compact_item_order_number)
    TextView mergeToOrderOrderNoText;

    @BindView(R.id.orders_list_compact_item_host_name)
    TextView mergeToOrderHostNameText;

    @BindView(R.id.orders_list_compact_item_order_total)
    TextView mergeToOrderTotalText;

    @BindView(R.id.orders_list_compact_item_divider)
    View mergeToOrderDivider;

    @BindView(R.id.merge_order_new_order_text)
    TextView newOrderText;

    @BindView(R.id.merge_order_subtitle)
    TextView subTitle;

    @BindView(R.id.merge_order_recycler_view)
    RecyclerView orderItemsRecyclerView;

    private OnOrderMergedListener orderMergedListener;

    @Override
    public Object getViewModel() {
        return getMergeViewModel();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // The listener is the parent's parent, not the direct parent. A null grandparent casts
            // to null, which is why mergeSelectedItems checks for null. Any other type fails here
            // at attach time, with a clearer message.
            orderMergedListener = (OnOrderMergedListener) getParentFragment().getParentFragment();
        } catch (ClassCastException e) {
            throw new ClassCastException("Calling Fragment must implement "
                    + OnOrderMergedListener.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ViewModelProviders returns one instance per host fragment and class, so this fragment
        // sees the selection and merge target set by other fragments that use the same host.
        setViewModel(ViewModelProviders.of(getHostFragment()).get(OpenOrdersViewModel.class));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.merge_order_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        navHeader.setCenterTitleText(getString(R.string.SplitAndMerge));
        navHeader.addLeftAction(NavHeader.ActionType.Text, R.string.Back, this::onBackClicked);
        navHeader.addRightAction(NavHeader.ActionType.Text, R.string.Split, this::onSplitClicked);

        // The format takes the number of selected items; for example, three selected items fill
        // the placeholder with 3.
        subTitle.setText(String.format(getString(R.string.ToMergeItems),
                getMergeViewModel().getOrderDetails().getSelectedOrderItems().size()));

        // A null target means merging into a new order: only the new-order text shows, and the
        // summary row is hidden.
        if (getMergeViewModel().getMergeTargetOrder() == null) {
            newOrderText.setVisibility(View.VISIBLE);
            infoLayout.setVisibility(View.GONE);
        } else {
            newOrderText.setVisibility(View.GONE);
            infoLayout.setVisibility(View.VISIBLE);

            mergeToOrderTimeText.setText(DateFormats.formatTime(DateFormats.parseDateTimeQuietly(getMergeViewModel().getMergeTargetOrder().getOrderCreationTime())));
            mergeToOrderOrderNoText.setText(getMergeViewModel().getMergeTargetOrder().getOrderCode());
            mergeToOrderHostNameText.setText(getMergeViewModel().getMergeTargetOrder().getHostName());
            mergeToOrderTotalText.setText(CurrencyFormatter.formatCurrency(getMergeViewModel().getMergeTargetOrder().getOrderAmount()));
            // INVISIBLE hides the divider but keeps its space in the row.
            mergeToOrderDivider.setVisibility(View.INVISIBLE);
        }

        SimpleOrderItemAdapter adapter = new SimpleOrderItemAdapter(getMergeViewModel().getOrderDetails());

        orderItemsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        orderItemsRecyclerView.setAdapter(adapter);
    }

    private void onBackClicked(View view) {
        getHostFragment().back();
    }

    private void onSplitClicked(View view) {
        mergeSelectedItems();
    }

    public OpenOrdersViewModel getMergeViewModel() {
        return (OpenOrdersViewModel)super.getViewModel();
    }

    /**
     * Runs merge, notify, commit and dismiss in that order. commitChanges needs a context, so this
     * must run while the fragment is attached, since requireContext throws otherwise.
     */
    private void mergeSelectedItems() {
        getMergeViewModel().mergeIntoTargetOrder();
        if (orderMergedListener != null) {
            orderMergedListener.onOrderMerged();
        }
        getMergeViewModel().commitChanges(requireContext(), false);
        dismiss();
    }

    /**
     * Implemented by the fragment two levels up, which onAttach looks up.
     */
    public interface OnOrderMergedListener {
        void onOrderMerged();
    }
}
