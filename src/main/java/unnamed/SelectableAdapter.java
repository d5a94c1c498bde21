/*
 * RecyclerView adapter for a pick list. Every row is built reflectively from one layout and one
 * holder class. Clicks route from SelectableHolder back to onHolderClicked, which edits the shared
 * selectedItems list in place, refreshes the affected rows and reports each change to a weakly
 * held SelectionListener. The min/max counts choose the mode: min 1 and max 1 gives a single
 * choice that cannot be cleared. With hasSelectAll, row 0 acts as a toggle for the whole list.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import io.reactivex.Single;

public class SelectableAdapter extends RecyclerView.Adapter implements SelectableHolder.HolderClickListener {
    private final int layoutResId;
    private final Class holderClass;
    private final ArrayList items;
    /**
     * The caller's list, changed in place, so the caller sees the current selection without a
     * callback.
     */
    private final ArrayList selectedItems;
    private final int minSelection;
    private final int maxSelection;
    /**
     * Held weakly, so the adapter does not keep its listener alive; each use checks get() for
     * null.
     */
    private WeakReference<SelectionListener> delegate;
    private final boolean hasSelectAll;

    public SelectableAdapter(int layoutResId, Class cs, ArrayList items, ArrayList selectedItems, int minSelection, int maxSelection, boolean hasSelectAll, SelectionListener delegate) {
        this.layoutResId = layoutResId;
        this.holderClass = cs;
        this.items = items;
        this.selectedItems = selectedItems;
        this.minSelection = minSelection;
        this.maxSelection = maxSelection;
        this.hasSelectAll = hasSelectAll;
        this.delegate = new WeakReference<>(delegate);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        this.bindHolder((SelectableHolder) viewHolder, i);
    }

    @Override
    public @NonNull
    RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return this.createHolder(parent, viewType);
    }

    public SelectableHolder createHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(this.layoutResId, parent, false);

        Constructor constructor = null;
        try {
            // getConstructor only finds a public constructor taking exactly one View. Without one,
            // creation fails with a RuntimeException after logging the class name.
            constructor = this.holderClass.getConstructor(View.class);
        } catch (NoSuchMethodException e) {
            Logger.debug(holderClass.getName());
            Logger.debugThrowable(e);

            throw new RuntimeException(e);
        }

        SelectableHolder holder = null;
        try {
            holder = (SelectableHolder) constructor.newInstance(view);
        } catch (InstantiationException | InvocationTargetException | IllegalAccessException e) {
            Logger.debug(holderClass.getName());
            Logger.debugThrowable(e);

            throw new RuntimeException(e);
        }
        // Every holder reports its clicks back to this adapter.
        holder.setListener(this);

        return holder;
    }

    public void bindHolder(SelectableHolder holder, int position) {
        Object item = items.get(position);
        holder.setItem(item);
        // Membership uses contains, so it relies on the items' equals.
        holder.setSelected(selectedItems.contains(item));
    }

    public interface SelectionListener {
        void optionSelected(Object item, int position);

        void onItemDeselected(Object item, int position);

        void onSelectionChanged(ArrayList selectedItems);
    }

    /**
     * With items [All, A, B, C] and hasSelectAll, picking A, B and C reaches three selections,
     * which is 4 - 1. isAllSelected is then true, and selectAll(true) adds all four and redraws
     * everything.
     */
    @Override
    public void onHolderClicked(SelectableHolder selectorHolder) {
        int position = selectorHolder.getAdapterPosition();
        Object clickedItem = items.get(position);

        Object specialItem = null;
        if (hasSelectAll) {
            specialItem = items.get(0);
        }

        // Tapping row 0 selects everything when row 0 is unselected and clears everything
        // otherwise. No per-item callbacks are sent.
        if (hasSelectAll && (position == 0)) {
            boolean makeSelection = !selectedItems.contains(clickedItem);
            selectAll(makeSelection);
            return;
        } else {
            if (selectedItems.contains(clickedItem)) {
                // In single-choice mode, tapping the chosen row leaves it selected.
                if (this.minSelection == 1 && this.maxSelection == 1) {
                    //do nothing
                } else {
                    selectedItems.remove(clickedItem);

                    // Dropping any item also clears row 0, because the list is no longer complete.
                    if (hasSelectAll && selectedItems.contains(specialItem)) {
                        selectedItems.remove(specialItem);

                        specialItem = null;

                        notifyItemChanged(0);
                    }

                    if (this.delegate != null && this.delegate.get() != null) {
                        this.delegate.get().onItemDeselected(clickedItem, position);
                    }
                }
            } else {
                // Adds while under the cap. onSelectionChanged fires only when the count lands
                // exactly on maxSelection; in single mode that is the first pick.
                if (this.selectedItems.size() < maxSelection) {
                    selectedItems.add(clickedItem);

                    if (this.delegate != null && this.delegate.get() != null) {
                        this.delegate.get().optionSelected(clickedItem, position);
                    }

                    if (selectedItems.size() == maxSelection) {
                        if (this.delegate != null && this.delegate.get() != null) {
                            this.delegate.get().onSelectionChanged(selectedItems);
                        }
                    }
                } else if (maxSelection == 1) {
                    Object deselectedItem = selectedItems.get(0);
                    int originalPosition = items.indexOf(deselectedItem);

                    selectedItems.clear();
                    selectedItems.add(clickedItem);

                    if (this.delegate != null && this.delegate.get() != null) {
                        this.delegate.get().onItemDeselected(deselectedItem, originalPosition);

                        this.delegate.get().optionSelected(clickedItem, position);
                    }

                    notifyItemChanged(originalPosition);
                }

                if (hasSelectAll) {
                    if (isAllSelected()) {
                        selectAll(true);
                        return;
                    }
                }
            }

            notifyItemChanged(position);
        }
    }

    private boolean isAllSelected() {
        // Counts one fewer than the item count, leaving room for the select-all row itself.
        return (selectedItems.size() == items.size() - 1);
    }

    private void selectAll(boolean selected) {
        selectedItems.clear();

        if (selected) {
            // Adds every item, row 0 included, so row 0 also shows as selected.
            selectedItems.addAll(items);
        }

        notifyDataSetChanged();
    }
}
