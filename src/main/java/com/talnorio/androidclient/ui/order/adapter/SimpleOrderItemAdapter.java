/*
 * Lays out an order's selected items as sections of text rows. Each section starts with the item
 * row, then one joined row of modifier option names if the product has any, one row per add-on,
 * and a final comment row when the comment is not empty. getNumberOfItemsInSection counts exactly
 * these rows and onBindItemViewHolder maps a row index back to its kind, so the two must change
 * together. Every row uses the same single-TextView layout.
 */
package com.talnorio.androidclient.ui.order.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.order.OrderDetails;
import com.talnorio.androidclient.model.order.OrderItem;
import com.talnorio.androidclient.talnorio;

import unnamed.BigDecimalKt;
import unnamed.SectioningAdapter;

/**
 * Simplified order items adapter: one section per selected order item, with single-line rows
 * for the item, its modifier options, its add-ons and its comments.
 */

public class SimpleOrderItemAdapter extends SectioningAdapter
{
    /**
     * Read on every count and bind call, so changes to its selected items show once the adapter is
     * notified.
     */
    private final OrderDetails orderDetails;

    public SimpleOrderItemAdapter(OrderDetails orderDetails)
    {
        this.orderDetails = orderDetails;
    }

    @Override
    public int getNumberOfSections()
    {
        return orderDetails.getSelectedOrderItems().size();
    }

    @Override
    public int getNumberOfItemsInSection(int section)
    {
        OrderItem orderItem = orderDetails.getSelectedOrderItems().get(section);

        // Example: an item with modifier options, two add-ons and a comment gives 1 + 2 + 1 + 1 =
        // 5 rows.
        return 1 + orderItem.getAddOns().size() + ((orderItem.getProduct() != null && orderItem.getProduct().getModifierOptions().size() > 0) ? 1 : 0) + (orderItem.getComments().length() > 0 ? 1 : 0);
    }

    @Override
    public SectioningAdapter.ItemViewHolder onCreateItemViewHolder(ViewGroup viewGroup,int viewType)
    {
        return createItemViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindItemViewHolder(SectioningAdapter.ItemViewHolder holder, int section, int row, int dataIndex)
    {
        OrderItem orderItem = orderDetails.getSelectedOrderItems().get(section);
        ItemViewHolder itemViewHolder = (ItemViewHolder)holder;

        String itemText = "";

        if(row == 0)
        {
            // The quantity suffix appears only when the quantity is not exactly one; a quantity of
            // 3, for example, shows the name followed by x 3.
            if(BigDecimalKt.isOne(orderItem.getQuantity()))
            {
                itemText = ("\u25CF   " + orderItem.nameToDisplay());
            }
            else
            {
                itemText = ("\u25CF   " + orderItem.nameToDisplay() + "   x " + orderItem.getQuantity().toString());
            }
            itemViewHolder.title.setText(itemText);
        }
        else
        {
            // extraRows counts the rows ahead of the add-ons: 1 for the item row, or 2 when a
            // modifier row follows it.
            int extraRows = 1;
            if(orderItem.getProduct() != null && orderItem.getProduct().getModifierOptions().size() > 0)
            {
                extraRows++;
                if(row == 1)
                {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("      ");
                    int i = 0;
                    for(String optionName : orderItem.getProduct().getModifierOptionsNames())
                    {
                        i++;
                        stringBuilder.append(optionName);
                        // The separator is added after every name except the last, so three names
                        // A, B and C give A, B, C.
                        stringBuilder.append(i < orderItem.getProduct().getModifierOptionsNames().size()?", ": "");
                    }
                    itemText = stringBuilder.toString();
                    itemViewHolder.title.setText(itemText);
                    return;
                }
            }
            // In the five-row example, rows 2 and 3 map to add-ons 0 and 1, and row 4 gives
            // addonRow 2, which is past the add-ons and so shows the comment.
            int addonRow = row - extraRows;
            if(addonRow < orderItem.getAddOns().size())
            {
                OrderItem orderItemAddOn = orderItem.getAddOns().get(addonRow);
                String name = orderItemAddOn.getName();
                // Exclusion add-ons have their name inserted into the NoExclusion string resource
                // pattern.
                if(orderItemAddOn.isExclusion())
                    name = String.format(talnorio.getInstance().getString(R.string.NoExclusion), name);
                itemText = "      " + name + (BigDecimalKt.isOne(orderItemAddOn.getQuantity()) ? "" : "   x " + orderItemAddOn.getQuantity().toString());
                itemViewHolder.title.setText(itemText);
            }
            else
            {
                itemText = "      " + orderItem.getComments();
                itemViewHolder.title.setText(itemText);
            }
        }
    }


    public boolean isGroupSelectable(int section)
    {
        return false;
    }

    /**
     * No section in this adapter has a sticky header.
     */
    public boolean hasStickyHeader(int section)
    {
        return false;
    }

    public class ItemViewHolder extends SectioningAdapter.ItemViewHolder
    {
        @BindView(R.id.simple_order_item_title) TextView title;

        public ItemViewHolder(View view)
        {
            super(view);
            ButterKnife.bind(this,view);
        }
    }

    /**
     * viewType is ignored, so every row inflates the same simple_order_item layout; the
     * RecyclerView attaches it to the parent later.
     */
    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType)
    {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View view = inflater.inflate(R.layout.simple_order_item, parent, false);
        return new ItemViewHolder(view);
    }
}
