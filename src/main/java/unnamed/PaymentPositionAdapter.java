/*
 * Binds one row per order-split position and reads every value from the order split calculator
 * held by the talnorio singleton, not from data owned by the adapter. The positionIds and
 * positionOrders lists are read with the same row index, so they must stay aligned. Tapping a
 * checkbox or a title toggles that position id in the calculator. Tapping the amount or the
 * chevron passes the row index to the OrderReceiptListener.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.order.OrderDetails;
import com.talnorio.androidclient.talnorio;

public class PaymentPositionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Implemented by the host to open a receipt; onBindViewHolder calls it with the row index.
     */
    public interface OrderReceiptListener {
        void showOrderReceipt(Integer posId);
    }

    private final OrderReceiptListener orderReceiptListener;

    public PaymentPositionAdapter(OrderReceiptListener orderReceiptListener) {
        this.orderReceiptListener = orderReceiptListener;
    }

    @Override

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.payment_position_view, parent, false);
        return new PositionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PositionViewHolder posHolder = (PositionViewHolder) holder;

        // The row index is mapped to a position id, and selection is then checked by id, not by
        // index.
        final Integer positionId = talnorio.getInstance().getOrderSplitCalculator().getPositionIds().get(position);
        final boolean selected = talnorio.getInstance().getOrderSplitCalculator().getSelectedPositions().contains(positionId);
        posHolder.checkboxImageView.setImageResource(selected ? R.drawable.checkbox_on : R.drawable.checkbox_off);
        posHolder.checkboxImageView.setOnClickListener((v) -> onCheckboxClicked(positionId, v));
        // Id 0 is shown as Unassigned; any other id fills the PositionNumberValue string, so id 3
        // is passed in as 3.
        final String posTitle = positionId == 0 ? talnorio.getInstance().getString(R.string.Unassigned) : talnorio.getInstance().getString(R.string.PositionNumberValue, positionId);
        // Selected rows use the light text colour and unselected rows the placeholder colour, for
        // both the title and the amount.
        posHolder.titleTextView.setTextColor(talnorio.getInstance().getResources().getColor(selected ? R.color.talnorioLightText : R.color.talnorioLightPlaceholder));
        posHolder.titleTextView.setText(posTitle);
        posHolder.titleTextView.setOnClickListener((v) -> onTitleClicked(positionId, v));
        final OrderDetails details = talnorio.getInstance().getOrderSplitCalculator().getPositionOrders().get(position);
        posHolder.amountTextView.setTextColor(talnorio.getInstance().getResources().getColor(selected ? R.color.talnorioLightText : R.color.talnorioLightPlaceholder));
        posHolder.amountTextView.setText(CurrencyFormatter.formatCurrency(details.getOrderAmount()));
        posHolder.amountTextView.setOnClickListener((v) -> onAmountClicked(position, v));
        posHolder.chevronImageView.setOnClickListener((v) -> onChevronClicked(position, v));
    }

    /**
     * The checkbox and the title do the same thing: each toggles the position id in the
     * calculator, which is where the selection state lives.
     */
    private static void onCheckboxClicked(Integer posId, View view) {
        talnorio.getInstance().getOrderSplitCalculator().togglePosition(posId);
    }

    private static void onTitleClicked(Integer posId, View view) {
        talnorio.getInstance().getOrderSplitCalculator().togglePosition(posId);
    }

    /**
     * The amount and the chevron both open the receipt for the row, passing the index position
     * rather than the position id.
     */
    private void onAmountClicked(int position, View view) {
        orderReceiptListener.showOrderReceipt(position);
    }

    private void onChevronClicked(int position, View view) {
        orderReceiptListener.showOrderReceipt(position);
    }

    @Override
    public int getItemCount() {
        // The row count equals the number of position ids, so an empty list shows no rows.
        return talnorio.getInstance().getOrderSplitCalculator().getPositionIds().size();
    }

    /**
     * Looks up the four views once when the holder is created, so binding does not search the view
     * tree.
     */
    class PositionViewHolder extends RecyclerView.ViewHolder {
        public final ImageView checkboxImageView;
        public final TextView titleTextView;
        public final TextView amountTextView;
        public final ImageView chevronImageView;

        public PositionViewHolder(View itemView) {
            super(itemView);
            checkboxImageView = (ImageView) itemView.findViewById(R.id.payment_position_checkbox_image_view);
            titleTextView = (TextView) itemView.findViewById(R.id.payment_position_title_text_view);
            amountTextView = (TextView) itemView.findViewById(R.id.payment_position_amount_text_view);
            chevronImageView = (ImageView) itemView.findViewById(R.id.payment_position_chevron_image_view);
        }
    }
}
