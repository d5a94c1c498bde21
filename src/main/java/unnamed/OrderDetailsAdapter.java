/*
 * Lists a customer's orders in a RecyclerView, one row per OrderDetails showing amount,
 * transaction code and creation time. Each row view gets this adapter as its click listener.
 * Binding stores the row position as the view's tag, so onClick can pass that position to the
 * ItemClickListener2.
 */
package unnamed;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.order.OrderDetails;

import java.util.ArrayList;
import java.util.List;

public class OrderDetailsAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    /**
     * Starts as an empty list, so the adapter reports zero rows until setOrders supplies one.
     */
    private List<OrderDetails> orders = new ArrayList<>();
    private ItemClickListener2 itemClickListener = null;

    public static class OrderViewHolder extends RecyclerView.ViewHolder {
        final TextView totalText;
        final TextView receiptText;
        final TextView timeText;

        public OrderViewHolder(View itemView) {
            super(itemView);

            this.totalText = itemView.findViewById(R.id.item_customer_orders_total_text);
            this.receiptText = itemView.findViewById(R.id.item_customer_orders_receipt_text);
            this.timeText = itemView.findViewById(R.id.item_customer_orders_time_text);
        }
    }

    @Override
    public OrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createOrderViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only ever makes OrderViewHolder, so this cast holds for every row.
        this.bindOrderDetails((OrderViewHolder)holder, position);
    }

    public void setOrders(List<OrderDetails> orders) {
        this.orders = orders;
    }

    public OrderViewHolder createOrderViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_edit_customer_orders, parent, false);

        OrderViewHolder holder = new OrderViewHolder(view);

        view.setOnClickListener(this);

        return holder;
    }

    public void bindOrderDetails(OrderViewHolder holder, int position) {
        OrderDetails orderDetails = this.orders.get(position);

        // Rows alternate: odd positions (1, 3, 5 and so on) get the fixed colour value and even
        // positions get white, so neighbouring rows always differ.
        if (position % 2 != 0) {
            holder.itemView.setBackgroundColor(0xfff2f2f2);
        } else {
            holder.itemView.setBackgroundColor(Color.WHITE);
        }

        holder.totalText.setText(CurrencyFormatter.formatCurrency(orderDetails.getOrderAmount()));
        holder.receiptText.setText(orderDetails.getTransactionCode());
        // The creation time string is parsed and reformatted as abbreviated month, day and year,
        // followed by a 12-hour time with an AM/PM marker.
        holder.timeText.setText(DateFormats.format(DateFormats.parseDateTimeQuietly(orderDetails.getOrderCreationTime()), "MMM d, yyyy - hh:mm a"));

        // The position is kept as the tag so onClick can report which item was clicked
        holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return this.orders.size();
    }

    /**
     * View.OnClickListener handler
     */
    @Override
    public void onClick(View view) {
        // Without a listener clicks are ignored; the tag read here is the position stored by
        // bindOrderDetails.
        if (this.itemClickListener != null) {
            this.itemClickListener.onItemClick(view, (Integer)view.getTag());
        }
    }

    public void setItemClickListener(ItemClickListener2 listener) {
        this.itemClickListener = listener;
    }
}
