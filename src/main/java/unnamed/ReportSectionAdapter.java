/*
 * Adapts a list of ReportSectionData to SectioningAdapter. Each section shows a header only when
 * its title is non-empty, followed by its items. getSectionItemUserType reports each item's type.
 * createItemHolder decodes the bits of its viewType argument into a column count, a background and
 * bold settings, and inflates the matching column layout. onBindItemViewHolder writes the item's
 * strings into textView1 to textView7 and colors the last one. Clicks travel from a holder to this
 * adapter, then to the OnItemClickListener given in the constructor.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.report.ReportItemData;
import com.talnorio.androidclient.model.report.ReportSectionData;

import java.util.ArrayList;

public class ReportSectionAdapter extends SectioningAdapter implements ProcessCallback, ReportItemViewHolder.ItemClickCallback {
    private boolean selectable = false;
    private SwipeActionCallback.ButtonClickListener swipeCallback;
    ArrayList<ReportSectionData> sections = new ArrayList<ReportSectionData>();

    /**
     * Read once from the context in the constructor and returned by getErrorMessage for every
     * position.
     */
    private final String deleteLabel;

    public ReportSectionAdapter(Context context, OnItemClickListener clickListener) {
        setClickListener(clickListener);
        deleteLabel = context.getString(R.string.Delete);
    }

    private OnItemClickListener clickListener;

    public void setClickListener(OnItemClickListener listener) { this.clickListener = listener; }
    public OnItemClickListener getClickListener() {return this.clickListener; }

    @Override
    public void onItemClick(ReportItemViewHolder holder, String name) {
        // Forwards every row click, including rows with an empty name. Filtering is left to the
        // listener.
        getClickListener().onItemClick(holder, name);
    }

    public interface OnItemClickListener {
        public void onItemClick(ReportItemViewHolder holder, String name);
    }

    /**
     * The old list object is emptied before the field takes the caller's list by reference. Anyone
     * still holding the old list therefore sees it empty.
     */
    public void setSections(ArrayList<ReportSectionData> data) {
        sections.clear();
        sections = data;
        notifyAllSectionsDataSetChanged();
    }

    @Override
    public int getNumberOfSections() {
        return sections.size();
    }

    @Override
    public int getNumberOfItemsInSection(int section) {
        return sections.get(section).getItems().size();
    }

    @Override
    public boolean doesSectionHaveHeader(int section) {
        // Titles must be non-null. An empty title means the section has no header.
        return !sections.get(section).getTitle().equals("");
    }

    public boolean hasFooter(int section) {
        return false;
    }

    @Override
    public int getSectionItemUserType(int section, int position) {
        ReportItemData data = sections.get(section).getItems().get(position);
        return data.getType();
    }

    public boolean isCompatible(int leftType, int rightType) {
        return false;
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        return createHeaderHolder(parent, viewType);
    }

    @Override
    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public class SectionHeaderViewHolder extends HeaderViewHolder {
        final TextView textView;
        SectionHeaderViewHolder(View v) {
            super(v);
            textView = v.findViewById(R.id.report_section_header_text_view);
        }
    }

    public SectionHeaderViewHolder createHeaderHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.report_section_header, parent, false);
        // Header rows always use the table-header blue, whatever the view type.
        v.setBackgroundColor(v.getResources().getColor(R.color.tableHeaderBlue));
        return new SectionHeaderViewHolder(v);
    }

    @Override
    public void onBindHeaderViewHolder(HeaderViewHolder viewHolder, int section, int tag) {
        ReportSectionData data = sections.get(section);
        ((SectionHeaderViewHolder) viewHolder).textView.setText(data.getTitle());
    }


    public ReportItemViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View v;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Bit 1 keeps cell backgrounds, bit 2 makes text bold, bits 3 and 4 pick a row background,
        // and the bits from 5 up give the column count. For example, viewType 238 (7<<5 | 1<<3 |
        // 1<<2 | 1<<1) gives seven columns, the highlight background, bold text and kept cell
        // backgrounds.
        int startBackground = (viewType >> 1) & 1;
        int startBold = (viewType >> 2) & 1;
        int startBgUniform = (viewType >> 3) & 3;
        int startItemCount = viewType >> 5;

        // A count of 0, or one above 7, falls back to the single-column layout.
        switch(startItemCount) {
            case 1: v = inflater.inflate(R.layout.report_item_single_column, parent, false); break;
            case 2: v = inflater.inflate(R.layout.report_item_double_column, parent, false); break;
            case 3: v = inflater.inflate(R.layout.report_item_triple_column, parent, false); break;
            case 4: v = inflater.inflate(R.layout.report_item_quadruple_column, parent, false); break;
            case 5: v = inflater.inflate(R.layout.report_item_pentuple_column, parent, false); break;
            case 6: v = inflater.inflate(R.layout.report_item_sextuple_column, parent, false); break;
            case 7: v = inflater.inflate(R.layout.report_item_septuple_column, parent, false); break;
            default: v = inflater.inflate(R.layout.report_item_single_column, parent, false); break;
        }

        // The value 3, like 0, leaves the layout's own background.
        if (startBgUniform == 1) {
            v.setBackgroundColor(v.getResources().getColor(R.color.talnorioLightHighlight));
        } else if (startBgUniform == 2) {
            v.setBackgroundColor(v.getResources().getColor(R.color.tableHeaderBlue));
        }

        // Both loops cast the root to LinearLayout and each child to TextView, so every column
        // layout must have that shape.
        if (startBold == 1) {
            final LinearLayout layout = (LinearLayout)v;
            final int len = layout.getChildCount();
            for(int i = 0; i < len; ++i) {
                ((TextView)layout.getChildAt(i)).setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }
        }

        // With bit 1 clear, the cells are made transparent so that the row background shows
        // through.
        if (startBackground == 0) {
            final LinearLayout layout = (LinearLayout)v;
            final int len = layout.getChildCount();
            for(int i = 0; i < len; ++i) {
                ((TextView)layout.getChildAt(i)).setBackgroundColor(Color.TRANSPARENT);
            }
        }

        ReportItemViewHolder holder = new ReportItemViewHolder(v);
        // There is no callback until the holder is bound, so taps on an unbound holder are
        // ignored.
        holder.setClickCallback(null);
        return holder;
    }

    @Override
    public void onBindItemViewHolder(ItemViewHolder viewHolder, int section, int position, int tag) {
        ReportItemData item = sections.get(section).getItem(position);
        ReportItemViewHolder holder = (ReportItemViewHolder)viewHolder;
        int i = 0;
        // Values fill textView1 to textView7 in order. The layout chosen by column count must
        // contain one of these ids for each value of the item.
        for (String value : item.getData()) {
            int id = 0;
            i++;
            switch(i) {
                case 1: id = R.id.textView1; break;
                case 2: id = R.id.textView2; break;
                case 3: id = R.id.textView3; break;
                case 4: id = R.id.textView4; break;
                case 5: id = R.id.textView5; break;
                case 6: id = R.id.textView6; break;
                case 7: id = R.id.textView7; break;
            }
            TextView textView = holder.itemView.findViewById(id);
            // Only the last cell gets special color. Bit 0 of tag makes it blue. Otherwise, if it
            // is the second cell and wrapped in parentheses, it is red. That case applies only to
            // two-value rows, for example ("Net", "(5.00)").
            if (i == item.getData().length) {
                if ((tag & 1) == 1) {
                    textView.setTextColor(ThemeResources.getTalnorioBlue());
                } else if (value.startsWith("(") && value.endsWith(")") && i == 2) {
                    textView.setTextColor(Color.RED);
                } else {
                    textView.setTextColor(Color.DKGRAY);
                }
            } else {
                textView.setTextColor(Color.DKGRAY);
            }
            textView.setText(value);
        }
        // The item is set before the callback, so a click always reports this row's name.
        holder.setItem(item);
        holder.setClickCallback(this);
    }

    @Override
    public boolean onEvent(int eventType, Object eventData) {
        // Returns true for any event type of 1 or more, and false for 0 and below.
        return eventType >= 1;
    }

    @Override
    public String getErrorMessage(int position) {
        return deleteLabel;
    }

    @Override
    public SwipeActionCallback.ButtonClickListener getListener() {
        return swipeCallback;
    }

    @Override
    public void setBusy(boolean busy) {
        // Stores the busy flag in selectable.
        this.selectable = busy;
    }

    public void setSwipeCallback(SwipeActionCallback.ButtonClickListener callback) {
        this.swipeCallback = callback;
    }
}
