/*
 * Backs the reorderable list of menu categories. setCategories stores the full list, and
 * applyFilter copies into data only the categories that match the merchant's current menu filter.
 * Binding, counting and moving all use positions in data, not in the full list. A drag reorders
 * data and passes it to the ItemsSetter. Each row holder listens on EventBus while attached to the
 * window and rebinds when a posted MenuCategory equals the one it shows; row clicks go to the
 * ItemClickListener.
 */
package com.talnorio.androidclient.ui.menu.edit;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.menu.MenuCategory;
import com.talnorio.androidclient.model.merchant.MerchantData;
import com.talnorio.androidclient.talnorio;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Predicate;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.DialogActionListener;
import unnamed.ItemClickListener;
import unnamed.ItemsSetter;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class EditMenuCategoriesAdapter extends RecyclerView.Adapter {
    private final ItemClickListener itemClickListener;
    private final ItemsSetter<MenuCategory> orderListener;
    /**
     * categories keeps the list reference it was given, unfiltered; data is a new list rebuilt on
     * each applyFilter call, and the rows show data.
     */
    private ArrayList<MenuCategory> categories;
    private ArrayList<MenuCategory> data;
    /**
     * Shared by all rows: it decides drag-icon visibility and is copied into each holder when it
     * binds.
     */
    private boolean editable = false;


    EditMenuCategoriesAdapter(ItemClickListener itemClickListener, ItemsSetter<MenuCategory> orderListener) {
        this.itemClickListener = itemClickListener;
        this.orderListener = orderListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.edit_categories_item, parent, false);
        return new ItemViewHolder(view, itemClickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ItemViewHolder) holder, position);
    }

    void setCategories(ArrayList<MenuCategory> categories) {
        this.categories = categories;
        applyFilter();
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        // Registering on attach and unregistering on detach keeps the EventBus calls paired, so
        // only rows on screen receive category events.
        bindHolder((ItemViewHolder) holder);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        unbindHolder((ItemViewHolder) holder);
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        // Rebinds every row so each drag icon follows the new mode.
        notifyDataSetChanged();
    }

    public void applyFilter() {
        // The filter type is read once here; after the merchant's filter changes, applyFilter must
        // run again for the rows to follow.
        data = new ArrayList<>(CollectionUtils.select(categories, createFilterPredicate()));
        notifyDataSetChanged();
    }

    private Predicate<MenuCategory> createFilterPredicate() {
        MerchantData.MenuFilterType menuFilterType =  talnorio.getInstance().getAppComponent().getMerchantData().getMenuFilterType();
        return category -> matchesFilter(menuFilterType, category);
    }

    private static boolean matchesFilter(MerchantData.MenuFilterType menuFilterType, MenuCategory category) {
        // Example: under Hidden, status 1 or 2 passes and 0 fails; under Active, only 0, 1 and 2
        // pass; any other filter type, including null, passes every category.
        if (menuFilterType == MerchantData.MenuFilterType.Active)
            return DisplayStatusChecks.isDisplayNormal(category) ||
                    DisplayStatusChecks.isDisplayHidden(category) ||
                    DisplayStatusChecks.isDisplayScheduled(category);
        if (menuFilterType == MerchantData.MenuFilterType.Hidden)
            return DisplayStatusChecks.isDisplayHidden(category) || DisplayStatusChecks.isDisplayScheduled(category);
        return true;
    }

    public void unbindHolder(ItemViewHolder holder) {
        holder.unregisterBus();
    }

    public void bindHolder(ItemViewHolder holder) {
        holder.register();
    }

    public void bindItem(ItemViewHolder holder, int position) {
        holder.bind(data.get(position), editable);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void moveItem(int fromPosition, int toPosition) {
        // A position at or past the end of data leaves the list and the listener untouched.
        if ((fromPosition >= data.size()) || (toPosition >= data.size()))
            return;

        // Adjacent swaps move one item and shift the others by one. For from 1 to 3 on [A,B,C,D]:
        // swap(1,2) gives [A,C,B,D], then swap(2,3) gives [A,C,D,B].
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(data, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(data, i, i - 1);
            }
        }
        // Uses the original positions so RecyclerView animates one move instead of rebinding every
        // row.
        notifyItemMoved(fromPosition, toPosition);
        // The listener receives this adapter's own filtered list, so only the categories that
        // passed the filter are in the reported order.
        orderListener.setItems(data);
    }

    /**
     * Display status codes: 0 is normal, 1 is hidden, 2 is scheduled.
     */
    static class DisplayStatusChecks {
        public static boolean isDisplayNormal(MenuCategory category) {
            return category.getDisplayStatus() == 0;
        }

        public static boolean isDisplayHidden(MenuCategory category) {
            return category.getDisplayStatus() == 1;
        }

        public static boolean isDisplayScheduled(MenuCategory category) {
            return category.getDisplayStatus() == 2;
        }
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder implements DialogActionListener, View.OnClickListener {
        @BindView(R.id.edit_category_item_name)
        TextView name;
        @BindView(R.id.edit_category_item_number)
        TextView number;
        @BindView(R.id.edit_category_drag)
        AppCompatImageView dragIcon;

        private final ItemClickListener itemClickListener;
        private MenuCategory category;
        /**
         * Kept so a rebind triggered by an EventBus event keeps the current drag-icon state.
         */
        private boolean isEditable;

        public ItemViewHolder(View itemView, ItemClickListener itemClickListener) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            this.itemClickListener = itemClickListener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onConfirm() {
            // onConfirm shades the row light grey, and onCancel clears it back to transparent.
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onCancel() {
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }

        void bind(MenuCategory category, boolean isEditable) {
            this.category = category;
            name.setText(category.getCategoryType());
            // specify the number of products in this category
            number.setText(String.valueOf(category.getProducts().size()));
            // INVISIBLE keeps the icon's space, so row text does not shift when edit mode toggles.
            dragIcon.setVisibility(isEditable ? View.VISIBLE : View.INVISIBLE);
            this.isEditable = isEditable;
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can return RecyclerView.NO_POSITION while the adapter is
            // updating, and that value is passed on as it is.
            itemClickListener.onItemClick(this.getAdapterPosition());
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEventCategory(MenuCategory menuCategory) {
            // Objects.equals also handles a null category. A match rebinds using the event's
            // instance, which then replaces the stored category.
            if (Objects.equals(menuCategory, category)) {
                bind(menuCategory, this.isEditable);
            }
        }

        void unregisterBus() {
            EventBus.getDefault().unregister(this);
        }

        void register() {
            EventBus.getDefault().register(this);
        }
    }
}
