/*
 * RecyclerView adapter that shows order footer summary rows as name and value pairs, and also acts
 * as a ProcessCallback over the same list. Rows come from the list given at construction or later
 * through setFooterItems, which replaces the list and redraws every row. Binding uses the regular
 * style for bold rows and the light style for the rest. As a ProcessCallback it treats an event id
 * as a row index, hands out the listener set with setFooterListener, and reports that only
 * discount and service-charge rows accept the event.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.talnorio.androidclient.R;

import java.util.ArrayList;

public class FooterAmountAdapter extends RecyclerView.Adapter<FooterAmountAdapter.FooterViewHolder> implements ProcessCallback {
    // region ViewHolder class

    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        final TextView nameText;
        final TextView valueText;

        public FooterViewHolder(@NonNull View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.order_footer_regular_name_text);
            valueText = itemView.findViewById(R.id.order_footer_regular_value_text);
        }
    }

    // endregion

    private final Context context;
    /**
     * May be null; getItemCount then reports zero rows, so nothing is bound.
     */
    private ArrayList<SummaryRow> footerItems;
    private SwipeActionCallback.ButtonClickListener footerListener;

    // region Constructors

    public FooterAmountAdapter(
            Context context, ArrayList<SummaryRow> footerItems) {
        this.context = context;
        this.footerItems = footerItems;
    }

    // endregion

    public void setFooterListener(SwipeActionCallback.ButtonClickListener footerListener) {
        this.footerListener = footerListener;
    }

    public void setFooterItems(ArrayList<SummaryRow> items) {
        this.footerItems = items;
        // The list is swapped rather than diffed, so every visible row is rebound against the new
        // items.
        notifyDataSetChanged();
    }

    // region RecyclerView.Adapter overrides

    @Override
    public int getItemCount() {
        return this.footerItems != null ? this.footerItems.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull FooterViewHolder holder, int position) {
        bindFooterRow(holder, position);
    }

    @NonNull
    @Override
    public FooterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    // endregion

    public FooterViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(this.context);
        View view = inflater.inflate(R.layout.order_footer_amount_item, parent, false);
        return new FooterViewHolder(view);
    }

    public void bindFooterRow(FooterViewHolder holder, int position) {
        SummaryRow summaryRow = this.footerItems.get(position);

        // Name and value get the same style pair, so both views always carry the same weight; for
        // example, a bold total row gets OrderFooterFontRegular on both.
        int nameTextAppearance = summaryRow.isBold() ? R.style.OrderFooterFontRegular : R.style.OrderFooterFontLight;
        int valueTextAppearance = !summaryRow.isBold() ? R.style.OrderFooterFontLight : R.style.OrderFooterFontRegular;
        TextViewCompat.setTextAppearance(holder.nameText, nameTextAppearance);
        TextViewCompat.setTextAppearance(holder.valueText, valueTextAppearance);
        holder.nameText.setText(summaryRow.getName());
        holder.valueText.setText(summaryRow.getValue());
    }

    // region ProcessCallback overrides

    @Override
    public boolean isCompatible(int tag, int tag2) {
        return false;
    }

    @Override
    public String getErrorMessage(int errorId) {
        // Returns the Delete label whatever errorId is passed.
        return this.context.getString(R.string.Delete);
    }

    @Override
    public SwipeActionCallback.ButtonClickListener getListener() {
        return this.footerListener;
    }

    @Override
    public void setBusy(boolean busy) {
    }

    @Override
    public boolean onEvent(int eventId, Object o) {
        // eventId is used as a row position, so it must be between 0 and getItemCount() - 1, or
        // get throws IndexOutOfBoundsException.
        SummaryRow summaryRow = this.footerItems.get(eventId);
        return summaryRow.getType() == SummaryRow.SummaryRowType.Discount ||
                summaryRow.getType() == SummaryRow.SummaryRowType.ServiceCharge;
    }

    // endregion
}
