/*
 * Holds one row of the sectioned settings list: the DataItem it shows, plus its section and item
 * indexes. A click on the root view becomes onItemClicked on whatever listener is set from
 * outside. setDataItem stores the item and then runs onDataItemChanged, which subclasses override
 * to refresh their views.
 */
package unnamed;

import android.view.View;

public class DataItemHolder extends SectioningAdapter.ItemViewHolder implements View.OnClickListener {
    protected int sectionIndex;
    protected int itemIndex;
    protected DataItem dataItem = null;
    protected DataItemHolder.DataItemListener listener;

    public DataItemHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
    }

    public DataItem getDataItem() {
        return dataItem;
    }

    public void setDataItem(DataItem dataItem) {
        this.dataItem = dataItem;

        onDataItemChanged();
    }

    /**
     * Empty hook; it runs after the new item is stored, so overrides can read dataItem.
     */
    protected void onDataItemChanged() {
    }

    public int getSectionIndex() {
        return sectionIndex;
    }

    public void setSectionIndex(int sectionIndex) {
        this.sectionIndex = sectionIndex;
    }

    public int getItemIndex() {
        return itemIndex;
    }

    public void setItemIndex(int itemIndex) {
        this.itemIndex = itemIndex;
    }

    public DataItemListener getListener() {
        return listener;
    }

    public void setListener(DataItemListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // SettingsAdapter clears the listener when it creates a holder and sets it only when
        // binding, so clicks with no listener are dropped.
        if (getListener() != null) {
            getListener().onItemClicked(this);
        }
    }

    public interface DataItemListener {
        void onItemClicked(DataItemHolder dataItemHolder);

        void onItemChanged(DataItemHolder dataItemHolder);

        void onItemSelected(DataItemHolder dataItemHolder);
    }
}
