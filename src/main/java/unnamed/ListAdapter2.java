package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base of the sectioned list adapters: rows grouped in sections, each section with an optional
 * header.
 */
public abstract class ListAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** Holder of a row in a section. */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    /** Holder of a section's header. */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }
}
