/*
 * Shows orders grouped by date in a sectioned list, with a date header for each section and one
 * order on each row. setData takes parallel lists, where section i's date is sectionDates[i] and
 * its rows are sectionItems[i], and refreshes every section. Rows accept three order types and
 * read creation time, order code, host and amount from each. A tap on a row is turned back into a
 * section and an index and passed to the listener, which can use them to find the same item.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.BaseModel;
import com.talnorio.androidclient.model.order.BaseOrderInfo;
import com.talnorio.androidclient.model.order.OpenOrderBaseInfo;
import com.talnorio.androidclient.model.order.OrderDetails;

import java.util.ArrayList;
import java.util.Date;

public class OrdersListAdapter extends SectioningAdapter {

    /**
     * Must have the same length as sectionItems, because the section count comes from this list
     * while the rows come from the other.
     */
    private ArrayList<Date> sectionDates;
    private ArrayList<ArrayList<? extends BaseModel>> sectionItems;
    private OrdersSectionAdapter.OnItemClickListener itemClickListener;

    public void setItemClickListener(OrdersSectionAdapter.OnItemClickListener onItemClickListener) {
        itemClickListener = onItemClickListener;
    }

    public void setData(ArrayList<Date> sectionDates, ArrayList<ArrayList<? extends BaseModel>> sectionItems) {
        this.sectionDates = sectionDates;
        this.sectionItems = sectionItems;
        notifyAllSectionsDataSetChanged();
    }

    /**
     * Zero sections until setData is called with non-null dates.
     */
    @Override
    public int getNumberOfSections() {
        int count = 0;
        if(sectionDates!=null) {
            count = sectionDates.size();
        }
        return count;
    }

    /**
     * With null items the count is zero; otherwise sectionIndex must exist in sectionItems.
     */
    @Override
    public int getNumberOfItemsInSection(int sectionIndex) {
        int count = 0;
        if(sectionItems!=null) {
            ArrayList a = sectionItems.get(sectionIndex);
            count = a.size();
        }
        return count;
    }

    @Override
    public OrdersListAdapter.HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.orders_list_section_header, parent, false);
        return new SectionHeaderViewHolder(view);
    }

    @Override
    public OrdersListAdapter.ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.orders_list_compact_item, parent, false);
        return new OrderItemViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(HeaderViewHolder vh, int sectionIndex, int type) {
        SectionHeaderViewHolder holder = (SectionHeaderViewHolder) vh;
        Date date = sectionDates.get(sectionIndex);
        holder.dateText.setText(DateFormats.formatLongDate(date));
    }

    @Override
    public void onBindItemViewHolder(ItemViewHolder vh, int sectionIndex, int index, int type) {
        OrderItemViewHolder holder = (OrderItemViewHolder) vh;
        BaseModel item = sectionItems.get(sectionIndex).get(index);
        holder.bind(item);
    }

    /**
     * Every section gets a date header, and hasFooter below reports no footers.
     */
    @Override
    public boolean doesSectionHaveHeader(int sectionIndex) {
        return true;
    }

    public boolean hasFooter(int sectionIndex) {
        return false;
    }

    public class SectionHeaderViewHolder extends SectioningAdapter.HeaderViewHolder {

        final TextView dateText;

        SectionHeaderViewHolder(View view) {
            super(view);
            dateText = view.findViewById(R.id.orders_list_section_header_date_text);
        }
    }

    public class OrderItemViewHolder extends ItemViewHolder implements View.OnClickListener{

        final TextView creationTimeText;
        final TextView orderNumberText;
        final TextView hostNameText;
        final TextView totalText;

        public OrderItemViewHolder(View view) {
            super(view);
            creationTimeText = view.findViewById(R.id.orders_list_compact_item_creation_time);
            orderNumberText = view.findViewById(R.id.orders_list_compact_item_order_number);
            hostNameText = view.findViewById(R.id.orders_list_compact_item_host_name);
            totalText = view.findViewById(R.id.orders_list_compact_item_order_total);
            view.setOnClickListener(this);
        }

        /**
         * OpenOrderBaseInfo and OrderDetails parse their creation string quietly and show it as a
         * time, while BaseOrderInfo uses formatOrFallback with an empty fallback. Any other type
         * sets no text, so a recycled holder keeps the previous row's values.
         */
        public void bind(BaseModel item) {

            if(item instanceof OpenOrderBaseInfo) {
                OpenOrderBaseInfo info = (OpenOrderBaseInfo)item;
                Date date = DateFormats.parseDateTimeQuietly(info.getOrderCreationDate());
                creationTimeText.setText(DateFormats.formatTime(date));
                orderNumberText.setText(info.getOrderCode());
                hostNameText.setText(info.getHostName());
                totalText.setText(CurrencyFormatter.formatCurrency(info.getOrderAmount()));
            } else if(item instanceof OrderDetails) {

                OrderDetails oi = (OrderDetails)item;
                Date date = DateFormats.parseDateTimeQuietly(oi.getOrderCreationTime());
                creationTimeText.setText(DateFormats.formatTime(date));
                orderNumberText.setText(oi.getOrderCode());
                hostNameText.setText(oi.getHostName());
                totalText.setText(CurrencyFormatter.formatCurrency(oi.getOrderAmount()));
            } else if(item instanceof BaseOrderInfo){

                BaseOrderInfo oi = (BaseOrderInfo)item;
                creationTimeText.setText(DateFormats.formatOrFallback("", oi.getTimeCreated()));
                orderNumberText.setText(oi.getOrderCode());
                hostNameText.setText(oi.getHostName());
                totalText.setText(CurrencyFormatter.formatCurrency(oi.getOrderAmount()));
            }
        }

        /**
         * Converts the adapter position into a section and a position within that section, the
         * same pair loadOpenOrderAt takes.
         */
        @Override
        public void onClick(View view) {
            final int position = getAdapterPosition();
            int section = getSectionForAdapterPosition(position);
            int index = getPositionOfItemInSection(section, position);
            // Taps are ignored until a listener is set.
            if(itemClickListener!=null) {
                itemClickListener.onItemClick(section, index);
            }
        }
    }
}
