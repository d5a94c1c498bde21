/*
 * Lets the user pick a reason for rejecting an online order, add optional text and then reject it.
 * Reasons come from the OrderActionViewModel shared through the host fragment and are shown in a
 * single-choice RecyclerView. Pressing reject first refunds the inherited orderDetails; the
 * rejection is sent through the view model only when the refund reports no failed payment. A
 * refund failure clears the loading state and shows an error instead. Back returns through the
 * host.
 */
package com.talnorio.androidclient.ui.order.onlineorder;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.payment.PaymentDetails;
import com.talnorio.androidclient.ui.common.NavHeader;

import java.util.ArrayList;

import unnamed.Callback;
import unnamed.DividerItemDecoration2;
import unnamed.ExchangeResponse;
import unnamed.OrderActionViewModel;
import unnamed.OrderRefundProcessor;
import unnamed.SizedDialogFragment;
import unnamed.ThemeResources;

public class RejectOnlineOrderFragment extends SizedDialogFragment {

    /**
     * Created in onViewCreated; holds the reason list and the current selection, which
     * rejectOnlineOrder reads.
     */
    private RejectionReasonAdapter rejectionReasonAdapter;

    @BindView(R.id.reject_online_order_nav_header)
    NavHeader navHeader;

    @BindView(R.id.reject_online_order_recycler_view)
    RecyclerView rejectionReasonsRecyclerView;

    @BindView(R.id.reject_online_order_additional_info_edit)
    EditText additionalInfoEdit;

    @Override
    public OrderActionViewModel getViewModel() {
        return (OrderActionViewModel) super.getViewModel();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Same host-scoped provider as OnlineOrderFragment, so both screens share one view model
        // and its reject reasons.
        setViewModel(ViewModelProviders.of(getHostFragment()).get(OrderActionViewModel.class));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.reject_online_order_fragment, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        navHeader.setCenterTitleText(getString(R.string.RejectOrder));
        navHeader.addLeftImageButton(this::onNavBackClicked);
        RecyclerView.LayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        rejectionReasonsRecyclerView.setLayoutManager(linearLayoutManager);
        DividerItemDecoration2 dividerItemDecoration = new DividerItemDecoration2(1);
        dividerItemDecoration.setColor(getResources().getColor(R.color.talnorioDarkHighlight));
        rejectionReasonsRecyclerView.addItemDecoration(dividerItemDecoration);

        // The adapter keeps the list it is given, so it shows the view model's reasons as they are
        // at view creation.
        rejectionReasonAdapter = new RejectionReasonAdapter(getViewModel().getRejectReasons());
        rejectionReasonsRecyclerView.setAdapter(rejectionReasonAdapter);
    }

    private void onNavBackClicked(View v) {
        backTapped();
    }

    private void backTapped() {
        // Goes back through the host fragment instead of dismissing this dialog.
        getHostFragment().back();
    }

    @OnClick(R.id.reject_online_order_reject_button)
    void rejectOnlineOrder() {
        // A selection of -1 means no reason has been picked; the user is asked to choose one and
        // nothing is sent.
        if (rejectionReasonAdapter.getSelectedPosition() < 0) {
            showMessageWithTitle("", getString(R.string.PleaseSelectReasonForRejection));
        }
        else {
            // Loading stays on through the refund; it is cleared here only on refund failure, and
            // on success it is passed on with rejectOrder.
            setLoading(true);

            OrderRefundProcessor refundProcessor = new OrderRefundProcessor();
            // The refund runs first; the rejection is only submitted from handleResponse when no
            // payment failed.
            refundProcessor.refund(orderDetails, new Callback() {
                @Override
                public void onComplete(Object obj) {
                    // The result is cast to ExchangeResponse, so the refund callback has to
                    // deliver that type.
                    handleResponse((ExchangeResponse) obj);
                }

                @Override
                public void onFailure(Throwable t) {
                    // On failure the loading state is cleared and an error message is shown. No
                    // rejection is sent.
                    RejectOnlineOrderFragment.this.setLoading(false);
                    // Falls back to a fixed text when the throwable or its message is null or the
                    // message is empty.
                    String message = (t != null && t.getMessage() != null && t.getMessage().length() > 0) ? t.getMessage() : "Refund Failed";
                    RejectOnlineOrderFragment.this.showMessageWithTitle(getString(R.string.RefundError), message);
                }

                public void handleResponse(ExchangeResponse exchangeResponse) {
                    // A non-null failed payment means the refund did not go through: its error
                    // text, or the fixed fallback when that is null or empty, is shown and the
                    // rejection is not sent.
                    PaymentDetails failedPayment = exchangeResponse.getFailedPayment();
                    if (failedPayment != null) {
                        RejectOnlineOrderFragment.this.setLoading(false);

                        String message = null;
                        if (failedPayment.getErrorMessage() != null && failedPayment.getErrorMessage().length() > 0) {
                            message = failedPayment.getErrorMessage();
                        }
                        else {
                            message = "Refund Failed";
                        }
                        RejectOnlineOrderFragment.this.showMessageWithTitle(getString(R.string.RefundError), message);
                    }
                    else {
                        submitRejection();
                    }
                }
            });
        }
    }

    private void submitRejection() {
        // The reason is sent as its list position, so the index matches the order of the view
        // model's reject reasons.
        int rejectionReasonIndex = rejectionReasonAdapter.getSelectedPosition();
        // Additional info is sent as typed and may be an empty string.
        String additionalInfo = additionalInfoEdit.getText().toString();
        getViewModel().rejectOrder(rejectionReasonIndex, additionalInfo, this);
    }

    /**
     * RecyclerView Adapter
     */
    static class RejectionReasonAdapter extends RecyclerView.Adapter<RejectionReasonAdapter.ReasonViewHolder> {
        private final ArrayList<String> reasons;
        /**
         * Index of the chosen reason, or -1 while none is chosen; it starts at -1.
         */
        private int selectedPosition;

        RejectionReasonAdapter (ArrayList<String> reasons) {
            this.reasons = reasons;
            selectedPosition = -1;
        }

        int getSelectedPosition() {
            return selectedPosition;
        }

        void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
            // The whole list is refreshed so the old row loses its highlight and the new one gains
            // it.
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return reasons.size();
        }

        @Override
        public ReasonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View itemView = inflater.inflate(R.layout.void_reason_item, parent, false);
            ReasonViewHolder holder = new ReasonViewHolder(itemView);
            return holder;
        }

        @Override
        public void onBindViewHolder(ReasonViewHolder holder, int position) {
            String title = reasons.get(position);
            holder.titleText.setText(title);

            // Rows are recycled, so both branches set the color and image; INVISIBLE keeps the
            // check image's space so row text does not shift.
            if (position == selectedPosition) {
                holder.titleText.setTextColor(ThemeResources.getTalnorioBlue());
                holder.selectedImage.setVisibility(View.VISIBLE);
            }
            else {
                holder.titleText.setTextColor(ThemeResources.getWhite());
                holder.selectedImage.setVisibility(View.INVISIBLE);
            }
        }

        // ViewHolder
        class ReasonViewHolder extends RecyclerView.ViewHolder {
            final TextView titleText;
            final ImageView selectedImage;

            public ReasonViewHolder(View itemView) {
                super(itemView);

                titleText = itemView.findViewById(R.id.void_reason_text);
                selectedImage = itemView.findViewById(R.id.void_reason_selected_image);

                itemView.setOnClickListener(this::onItemClicked);
            }

            private void onItemClicked(View v) {
                // getAdapterPosition returns NO_POSITION, which is -1, while the adapter is
                // updating; in that case the selection falls back to none.
                setSelectedPosition(getAdapterPosition());
            }
        }
    }
}
