/*
 * Shows one online order in a sized dialog: a nav header titled with the order code, a child
 * header fragment, an items list, and reject, accept and send buttons in a bottom bar. The view
 * model is fetched through the host fragment, so the reject screen opened from here gets the same
 * OrderActionViewModel instance in the same way. Each order update from the base class reruns
 * updateView, which hides the bottom bar for rejected orders and shows the send button only for
 * restaurant merchants. Dismissing closes the dialog and then clears the active order on a
 * background thread.
 */
package com.talnorio.androidclient.ui.order.onlineorder;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;
import butterknife.OnClick;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.order.OrderDetails;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.common.NavHeader;
import com.talnorio.androidclient.ui.common.TextViewButton;
import com.talnorio.androidclient.ui.order.OrderItemsFragment;

import unnamed.OrderActionViewModel;
import unnamed.SizedDialogFragment;
import unnamed.ThreadUtil;

public class OnlineOrderFragment extends SizedDialogFragment {

    @BindView(R.id.online_order_nav_header)
    NavHeader navHeader;

    @BindView(R.id.online_order_reject_button)
    TextViewButton rejectButton;

    @BindView(R.id.online_order_accept_button)
    TextViewButton acceptButton;

    @BindView(R.id.online_order_send_button)
    TextViewButton sendButton;

    @BindView(R.id.online_order_bottom_layout)
    LinearLayout bottomLayout;

    /**
     * Casts the base view model to the OrderActionViewModel type set in onCreate.
     */
    @Override
    public OrderActionViewModel getViewModel() {
        return (OrderActionViewModel) super.getViewModel();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Scoping the provider to the host fragment, not this dialog, lets
        // RejectOnlineOrderFragment fetch the same instance the same way.
        setViewModel(ViewModelProviders.of(getHostFragment()).get(OrderActionViewModel.class));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.online_order_fragment, container, false);

        // The header and items screens are added as child fragments so they live inside this
        // dialog's view; replace keeps a single fragment in each container.
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.online_order_header_fragment, new OnlineOrderHeaderFragment())
                .commit();

        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.online_order_items_fragment, new OrderItemsFragment())
                .commit();

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        navHeader.addLeftAction(NavHeader.ActionType.Text, R.string.Close, this::onCloseClicked);
        // Draws once the bound views exist, since order data may already be set; updateView
        // returns early while no order is set.
        updateView();
    }

    private void onCloseClicked(View v) {
        dismiss();
    }

    private void updateView() {

        if (orderDetails == null) {
            return;
        }

        // Completion status is an int compared with the enum ordinal, so reordering
        // OnlineOrderStatus would change which orders count as rejected.
        if (orderDetails.getCompletionStatus() == OrderDetails.OnlineOrderStatus.Rejected.ordinal()) {
            navHeader.setCenterTitleText(getString(R.string.RejectedOrderValue, orderDetails.getOrderCode()));
            // A rejected order shows no actions, so the whole bottom bar with all three buttons is
            // hidden.
            bottomLayout.setVisibility(View.GONE);
        }
        else {
            navHeader.setCenterTitleText(getString(R.string.OnlineOrderValue, orderDetails.getOrderCode()));
            bottomLayout.setVisibility(View.VISIBLE);
        }

        sendButton.setVisibility(talnorio.getInstance().getAppComponent().getMerchantData().merchantDetails().isRestaurant() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // super.dismiss runs first so the dialog closes at once; clearing the order manager's
        // active order is then moved off the calling thread.
        ThreadUtil.runInBackground(OnlineOrderFragment::clearCurrentOrder);
    }

    private static void clearCurrentOrder() {
        talnorio.getInstance().getOrderManager().setActiveOrder((OrderDetails) null);
    }

    @Override
    public void onOrderUpdated(OrderDetails orderDetails) {
        // Runs the base handling before redrawing the title, bottom bar and send button.
        super.onOrderUpdated(orderDetails);
        updateView();
    }

    @OnClick(R.id.online_order_reject_button)
    void rejectOnlineOrder() {
        RejectOnlineOrderFragment rejectOnlineOrderFragment = new RejectOnlineOrderFragment();
        // Rejection opens as a separate screen in the host; the order is only rejected from there.
        getHostFragment().showFragment(rejectOnlineOrderFragment);
    }

    @OnClick(R.id.online_order_accept_button)
    void acceptOnlineOrder() {
        // Loading is turned on before the request, and this fragment is passed to the view model
        // along with the context.
        setLoading(true);
        getViewModel().acceptOrder(requireContext(), this);
    }

    @OnClick(R.id.online_order_send_button)
    void acceptAndSendOnlineOrder() {
        setLoading(true);
        // Same as accept but through acceptOrderAndPrint; this button is only visible for
        // restaurant merchants.
        getViewModel().acceptOrderAndPrint(requireContext(), this);
    }

}
