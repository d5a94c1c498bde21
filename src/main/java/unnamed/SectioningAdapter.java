package unnamed;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base of the sectioned list adapters: rows grouped in sections, each section with an optional
 * header. Subclasses give the sections and their rows; the adapter lays them out as one list,
 * each section's header (when it has one) followed by its rows.
 */
public abstract class SectioningAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_HEADER = 1;

    /** Holder of a row in a section; knows the section and row it is bound to. */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        private int sectionIndex;
        private int itemIndex;

        public ItemViewHolder(View itemView) {
            super(itemView);
        }

        public int getSectionIndex() {
            return sectionIndex;
        }

        public int getItemIndex() {
            return itemIndex;
        }
    }

    /** Holder of a section's header. */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        private int sectionIndex;

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }

        public int getSectionIndex() {
            return sectionIndex;
        }
    }

    public abstract int getNumberOfSections();

    public abstract int getNumberOfItemsInSection(int sectionIndex);

    public boolean doesSectionHaveHeader(int sectionIndex) {
        return false;
    }

    public int getSectionItemUserType(int sectionIndex, int itemIndex) {
        return 0;
    }

    public int getSectionHeaderUserType(int sectionIndex) {
        return 0;
    }

    public abstract ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemUserType);

    /** Only called for sections that have a header. */
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerUserType) {
        throw new IllegalStateException("no header holder for " + getClass().getSimpleName());
    }

    public abstract void onBindItemViewHolder(ItemViewHolder viewHolder, int sectionIndex, int itemIndex, int itemUserType);

    public void onBindHeaderViewHolder(HeaderViewHolder viewHolder, int sectionIndex, int headerUserType) {
    }

    /** A view type of its own for each row: the row's index counted over all sections. */
    public int getChildViewType(int sectionIndex, int itemIndex) {
        int index = itemIndex;
        for (int s = 0; s < sectionIndex; s++) {
            index += getNumberOfItemsInSection(s);
        }
        return index;
    }

    /** The section of the row that getChildViewType gave this view type. */
    public int getGroupIndexForViewType(int viewType) {
        int start = 0;
        for (int s = 0; s < getNumberOfSections(); s++) {
            start += getNumberOfItemsInSection(s);
            if (viewType < start) {
                return s;
            }
        }
        return -1;
    }

    /** The row inside its section that getChildViewType gave this view type. */
    public int getPositionInGroupForViewType(int sectionIndex, int viewType) {
        return viewType - getChildViewType(sectionIndex, 0);
    }

    public void notifyAllSectionsDataSetChanged() {
        notifyDataSetChanged();
    }

    public void notifySectionDataSetChanged(int sectionIndex) {
        int start = getAdapterPositionOfSection(sectionIndex);
        notifyItemRangeChanged(start, getSectionRowCount(sectionIndex));
    }

    /** The section that the list position falls in; the last section for a position past the end. */
    public int getSectionForAdapterPosition(int adapterPosition) {
        int start = 0;
        int sections = getNumberOfSections();
        for (int s = 0; s < sections; s++) {
            start += getSectionRowCount(s);
            if (adapterPosition < start) {
                return s;
            }
        }
        return sections - 1;
    }

    /** The row index inside the section, -1 for the section's header. */
    public int getPositionOfItemInSection(int sectionIndex, int adapterPosition) {
        int offset = adapterPosition - getAdapterPositionOfSection(sectionIndex);
        return doesSectionHaveHeader(sectionIndex) ? offset - 1 : offset;
    }

    private int getAdapterPositionOfSection(int sectionIndex) {
        int position = 0;
        for (int s = 0; s < sectionIndex; s++) {
            position += getSectionRowCount(s);
        }
        return position;
    }

    private int getSectionRowCount(int sectionIndex) {
        return getNumberOfItemsInSection(sectionIndex) + (doesSectionHaveHeader(sectionIndex) ? 1 : 0);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (int s = 0; s < getNumberOfSections(); s++) {
            count += getSectionRowCount(s);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int section = getSectionForAdapterPosition(position);
        int item = getPositionOfItemInSection(section, position);
        return item < 0 ? getSectionHeaderUserType(section) * 2 + TYPE_HEADER
                : getSectionItemUserType(section, item) * 2 + TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType % 2 == TYPE_HEADER ? onCreateHeaderViewHolder(parent, viewType / 2)
                : onCreateItemViewHolder(parent, viewType / 2);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int section = getSectionForAdapterPosition(position);
        int item = getPositionOfItemInSection(section, position);
        if (item < 0) {
            HeaderViewHolder header = (HeaderViewHolder) holder;
            header.sectionIndex = section;
            onBindHeaderViewHolder(header, section, getSectionHeaderUserType(section));
        } else {
            ItemViewHolder row = (ItemViewHolder) holder;
            row.sectionIndex = section;
            row.itemIndex = item;
            onBindItemViewHolder(row, section, item, getSectionItemUserType(section, item));
        }
    }
}
