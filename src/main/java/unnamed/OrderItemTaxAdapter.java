/*
 * RecyclerView adapter that lists the taxes available to one order item, each with a switch
 * showing whether the item currently carries that tax. Binding formats the title according to the
 * tax type. It checks the switch when the item has a non-deleted tax entry with the same id, and
 * only items with a non-negative price get an enabled switch. When the user flips a switch, the
 * holder passes the row position and new state to the OnSwitchChangedListener; the adapter itself
 * changes no data.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.order.OrderItem;
import com.talnorio.androidclient.model.tax.Tax;

import java.util.ArrayList;

import org.apache.commons.collections4.IterableUtils;

public class OrderItemTaxAdapter extends RecyclerView.Adapter<OrderItemTaxAdapter.TaxViewHolder> {
    // region Callback interface

    public interface OnSwitchChangedListener {
        void onSwitchChanged(int position, boolean isOn);
    }

    // endregion

    // region ViewHolder class

    public class TaxViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleText;
        public final SwitchCompat taxSwitch;

        public TaxViewHolder(@NonNull View itemView) {
            super(itemView);

            titleText = itemView.findViewById(R.id.edit_order_item_switch_cell_title_text);
            taxSwitch = itemView.findViewById(R.id.edit_order_item_switch_cell_switch);
            taxSwitch.setOnCheckedChangeListener(((buttonView, isChecked) -> {
                onTaxSwitchChanged(buttonView, isChecked);
            }));
        }

        private void onTaxSwitchChanged(CompoundButton buttonView, boolean isChecked) {
            // isPressed filters out changes made in code, such as setChecked during binding, so
            // rebinding a recycled row does not fire the listener.
            if (buttonView.isPressed() && switchListener != null) {
                switchListener.onSwitchChanged(getAdapterPosition(), isChecked);
            }
        }
    }

    // endregion

    private final Context context;
    private final OrderItem orderItem;
    private final ArrayList<Tax> taxes;
    private final OnSwitchChangedListener switchListener;

    public OrderItemTaxAdapter(
            Context context, OrderItem orderItem, ArrayList<Tax> taxes,
            OnSwitchChangedListener listener) {
        this.context = context;
        this.orderItem = orderItem;
        this.taxes = taxes;
        this.switchListener = listener;
    }

    // region RecyclerView.Adapter overrides

    @Override
    public int getItemCount() {
        return this.taxes == null ? 0 : this.taxes.size();
    }

    public TaxViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(this.context);
        View view = inflater.inflate(R.layout.edit_order_item_tax_item, parent, false);
        return new TaxViewHolder(view);
    }

    public void bindTaxRow(TaxViewHolder holder, int position) {
        Tax tax = this.taxes.get(position);
        // Percent taxes format the rate with EmailValidator.formatPercent and every other type
        // with CurrencyFormatter.formatCurrency, after the tax name and a dash.
        if (tax.getTaxType() == Tax.TaxType.Percent.ordinal()) {
            holder.titleText.setText(tax.getTaxName() + " - " + EmailValidator.formatPercent(tax.getTaxRate()));
        } else {
            holder.titleText.setText(tax.getTaxName() + " - " + CurrencyFormatter.formatCurrency(tax.getTaxRate()));
        }

        holder.taxSwitch.setEnabled(BigDecimalKt.isNotNegative(this.orderItem.getPrice()));
        // The switch is reset to disabled and unchecked before the checks below because holders
        // are recycled and would otherwise keep the state of the row they last showed.
        holder.taxSwitch.setEnabled(false);
        holder.taxSwitch.setChecked(false);
        if (BigDecimalKt.isNotNegative(this.orderItem.getPrice())) {
            holder.taxSwitch.setEnabled(true);
            // Only the first match matters; a deleted entry for this tax leaves the switch
            // unchecked.
            OrderItem orderItemTax = IterableUtils.find(this.orderItem.getOrderItemTaxes(), item -> matchesTax(tax, item));
            if (orderItemTax != null) {
                holder.taxSwitch.setChecked(true);
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull TaxViewHolder holder, int position) {
        bindTaxRow(holder, position);
    }

    @NonNull
    @Override
    public TaxViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    // endregion

    private static boolean matchesTax(Tax tax, OrderItem taxOrderItem) {
        // compareTo returning zero means the ids are equal by value rather than by reference.
        return !taxOrderItem.isDeleted() &&
                taxOrderItem.getTaxId().compareTo(tax.getId()) == 0;
    }
}
