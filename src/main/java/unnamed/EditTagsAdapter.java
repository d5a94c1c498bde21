/*
 * Binds tags to list rows that show each tag's name and a summary of its linked items, such as "2
 * Products & 1 Printer". Each row view stores its bound position as its view tag. The adapter is
 * the one click listener for every row: it turns that tag back into a position and forwards it to
 * the OnItemClickListener, if one is set.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.menu.Tag;
import com.talnorio.androidclient.model.menu.TagSummary;
import com.talnorio.androidclient.talnorio;

import java.util.List;

public class EditTagsAdapter extends RecyclerView.Adapter<EditTagsAdapter.TagViewHolder> implements View.OnClickListener {

    private final Context context; 
    private List<Tag> tags;
    private final LayoutInflater layoutInflater;
    private OnItemClickListener itemClickListener = null;

    public EditTagsAdapter(Context origin, List<Tag> tags) {
        context = origin;
        layoutInflater = LayoutInflater.from(origin);
        this.tags = tags;
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    @Override
    public void onBindViewHolder(@NonNull TagViewHolder holder, int position) {
        bindTagRow(holder, position);
    }

    @Override
    public TagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTagViewHolder(parent, viewType);
    }

    /**
     * This only swaps the list reference and does not notify, so callers must call
     * notifyDataSetChanged afterwards.
     */
    public void setTags(List<Tag> modifiers) {
        this.tags = modifiers;
    }

    public void bindTagRow(TagViewHolder holder, int position) {
        Tag t = tags.get(position);
        holder.nameText.setText(t.getName());

        StringBuilder summaryBuilder = new StringBuilder();
        // Tag types not handled below are skipped
        String summaryString = "";
        for (TagSummary summary : t.getTagSummary()) {
            String summaryType = summary.getTagType();
            Integer tagCount = summary.getTotal();
            // A total of exactly one uses the singular string, as in "1 Product"; any other total,
            // such as 3, gives "3 Products".
            boolean singleToast = (tagCount == 1);
            switch (summaryType) {
                case "PRODUCT":
                    summaryString = singleToast ? ("1 "+talnorio.getInstance().getString(R.string.Product)) : (tagCount + " "+talnorio.getInstance().getString(R.string.Products));
                    break;
                case "CATEGORY":
                    summaryString = singleToast ? ("1 "+talnorio.getInstance().getString(R.string.Category)) : (tagCount + " "+talnorio.getInstance().getString(R.string.Categories));
                    break;
                case "DISCOUNT":
                    summaryString = singleToast ? ("1 "+talnorio.getInstance().getString(R.string.Discount)) : (tagCount + " "+talnorio.getInstance().getString(R.string.Discounts));
                    break;
                case "PRINTER":
                    summaryString = singleToast ? ("1 "+talnorio.getInstance().getString(R.string.Printer)) : (tagCount + " "+talnorio.getInstance().getString(R.string.Printers));
                    break;
                default:
                    continue;
            }

            summaryBuilder.append(summaryString);
            // Every handled entry is followed by " & ", which is trimmed once after the loop.
            summaryBuilder.append(" ").append("&").append(" ");
        }

        // Drops the trailing " & ": "2 Products & 1 Category & " becomes "2 Products & 1
        // Category", and an empty builder is used as is.
        StringBuilder associatedBuilder = summaryBuilder.length() > 0 ? new StringBuilder(summaryBuilder.substring(0, summaryBuilder.length() - 3)) : summaryBuilder;

        holder.associatedText.setText(associatedBuilder.toString());

        // The position is saved on the row view so onClick can recover it; it reflects the
        // position at bind time.
        holder.itemView.setTag(position);
    }

    public TagViewHolder createTagViewHolder(ViewGroup parent, int viewType) {
        View itemView = layoutInflater.inflate(R.layout.item_edit_tags_list, parent, false);

        TagViewHolder holder = new TagViewHolder(itemView);

        // Every row shares this adapter as its click listener, and rows are told apart by their
        // stored tag.
        itemView.setOnClickListener(this);

        return holder;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onClick(View view) {
        if(itemClickListener != null) {
            // The tag is stored as an Integer, then converted to a string and parsed back to an
            // int position.
            itemClickListener.onItemClick(view, Integer.parseInt(String.valueOf(view.getTag())));
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View itemView, int position);
    }

    public static class TagViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameText;
        public final TextView associatedText;

        public TagViewHolder(@NonNull View itemView) {
            super(itemView);

            nameText = itemView.findViewById(R.id.item_edit_tags_name_text);
            associatedText = itemView.findViewById(R.id.item_edit_tag_associated_text);
        }
    }
}
