/*
 * Feeds a list of SettingsSection objects to a SectioningAdapter. Each section's header and rows
 * are drawn by the layout and holder class named in their DataItem. Holders are created
 * reflectively through the class's first public constructor, with the inflated view as its
 * argument. When a class has no public constructor, or an item cannot be found, a plain holder
 * inflated from settings_section_data_view is used instead. Row holders report clicks, changes and
 * selections to this adapter, which passes them on to a SettingsAdapterListener.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talnorio.androidclient.R;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

public class SettingsAdapter extends SectioningAdapter implements DataItemHolder.DataItemListener {

    /**
     * Starts null, so setData must be called before the list asks for counts.
     */
    private List<SettingsSection> sections = null;
    private SettingsAdapterListener listener;

    public SettingsAdapter(SettingsAdapterListener listener) {
        super();

        this.setListener(listener);
    }

    public List<SettingsSection> getData() {
        return sections;
    }

    public void setData(List<SettingsSection> sections) {
        this.sections = sections;

        // Rebuilds every section, since the whole list may have changed.
        notifyAllSectionsDataSetChanged();
    }

    public SettingsAdapterListener getListener() {
        return listener;
    }

    public void setListener(SettingsAdapterListener listener) {
        this.listener = listener;
    }

    @Override
    public int getNumberOfSections() {
        return sections.size();
    }

    @Override
    public boolean doesSectionHaveHeader(int groupIndex) {
        return getData().get(groupIndex).hasHeader();
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int typeOfHeader) {
        // typeOfHeader is the section index, because getSectionHeaderUserType returns groupIndex;
        // each section therefore gets its own header type.
        SettingsSection section = getData().get(typeOfHeader);
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(section.getHeader().getLayoutResId(), parent, false);

        HeaderViewHolder holder;
        Class cs = section.getHeader().getDataViewClass();
        Constructor[] constructors = cs.getConstructors();

        // A class with no public constructor falls back to a default SectionHolder built from a
        // fresh inflation.
        if (constructors.length == 0) {
            holder = createDefaultHolder(parent, inflater);
        } else {
            try {
                // Takes the first public constructor and hands it the inflated view, so header
                // classes need a public constructor that accepts a single View and yields a
                // HeaderViewHolder.
                holder = (HeaderViewHolder) constructors[0].newInstance(view);
            } catch (InstantiationException | IllegalAccessException | InvocationTargetException e) {
                Logger.debug(cs.getName());
                Logger.debugThrowable(e);

                throw new RuntimeException(e);
            }
        }

        return holder;
    }

    private HeaderViewHolder createDefaultHolder(ViewGroup parent, LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.settings_section_data_view, parent, false);
        return new SectionHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(HeaderViewHolder headerViewHolder, int groupIndex, int typeOfHeader) {
        // This cast requires every header holder to be a SectionHolder or a subclass of it.
        SectionHolder holder = (SectionHolder) headerViewHolder;

        SettingsSection group = getData().get(groupIndex);
        holder.setDataItem(group.getHeader());
    }

    @Override
    public int getNumberOfItemsInSection(int groupIndex) {
        return sections.get(groupIndex).getItems().size();
    }

    @Override
    public int getSectionItemUserType(int groupIndex, int positionInGroup) {
        return getChildViewType(groupIndex, positionInGroup);
    }

    @Override
    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int typeInt) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        DataItemHolder holder;
        // The view type is decoded back into a section and row so the matching DataItem can choose
        // the layout and class.
        int groupIndex = getGroupIndexForViewType(typeInt);
        int positionInGroup = getPositionInGroupForViewType(groupIndex, typeInt);

        DataItem item = null;
        // When the decoded indexes fall outside the data, item stays null and createHolder returns
        // the default holder.
        if (groupIndex >= 0 && groupIndex < getData().size() &&
                positionInGroup >= 0 && positionInGroup < getData().get(groupIndex).getItems().size()) {
            item = getData().get(groupIndex).getItems().get(positionInGroup);
        }

        holder = createHolder(parent, inflater, item);
        // Creation leaves the holder without a listener; onBindItemViewHolder attaches this
        // adapter.
        holder.setListener(null);

        return holder;
    }

    private DataItemHolder createHolder(ViewGroup parent, LayoutInflater inflater, DataItem item) {
        if (item != null) {
            View view = inflater.inflate(item.getLayoutResId(), parent, false);

            DataItemHolder holder;
            Class cs = item.getDataViewClass();
            Constructor[] constructors = cs.getConstructors();

            if (constructors.length == 0) {
                holder = createDefaultChildViewHolder(parent, inflater);
            } else {
                try {
                    // As with headers, the class needs a public constructor that accepts a single
                    // View, and the result must be a DataItemHolder.
                    holder = (DataItemHolder) constructors[0].newInstance(view);
                } catch (InstantiationException | InvocationTargetException | IllegalAccessException e) {
                    Logger.debug(cs.getName());
                    Logger.debugThrowable(e);

                    throw new RuntimeException(e);
                }
            }

            return holder;
        } else {
            return createDefaultChildViewHolder(parent, inflater);
        }
    }

    private DataItemHolder createDefaultChildViewHolder(ViewGroup parent, LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.settings_section_data_view, parent, false);
        return new DataItemHolder(view);
    }

    @Override
    public void onBindItemViewHolder(ItemViewHolder itemViewHolder, int groupIndex, int positionInGroup, int typeInt) {
        DataItemHolder holder = (DataItemHolder) itemViewHolder;

        // Binding sets the item first, which triggers onDataItemChanged, then the indexes, then
        // the listener.
        DataItem dataItem = sections.get(groupIndex).getItems().get(positionInGroup);
        holder.setDataItem(dataItem);
        holder.setSectionIndex(groupIndex);
        holder.setItemIndex(positionInGroup);
        holder.setListener(this);
    }

    ///-----Data Item Holder listener

    @Override
    public void onItemClicked(DataItemHolder dataItemHolder) {
        if (getListener() != null) {
            getListener().onItemClicked(dataItemHolder);
        }
    }

    @Override
    public void onItemChanged(DataItemHolder dataItemHolder) {
        if (getListener() != null) {
            getListener().onItemChanged(dataItemHolder);
        }
    }

    @Override
    public void onItemSelected(DataItemHolder dataItemHolder) {
        if (getListener() != null) {
            getListener().onItemSelected(dataItemHolder);
        }
    }

    @Override
    public int getSectionHeaderUserType(int groupIndex) {
        return groupIndex;
    }

    /**
     * Always false, whatever the index.
     */
    public boolean isChildSelectable(int index) {
        return false;
    }

    public interface SettingsAdapterListener {
        void onItemClicked(DataItemHolder dataItemHolder);

        void onItemChanged(DataItemHolder dataItemHolder);

        void onItemSelected(DataItemHolder dataItemHolder);
    }
}
