/*
 * View holder for SelectableAdapter that stores its item and selected flag and forwards root-view
 * clicks to a HolderClickListener. setSelected only records the flag; any visual change is left to
 * subclasses.
 */
package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SelectableHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    protected Object item;
    protected boolean selected;
    protected HolderClickListener listener;


    public SelectableHolder(View itemView) {
        super(itemView);

        itemView.setOnClickListener(this);
    }

    public void setItem(Object item) {
        this.item = item;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setListener(HolderClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // The adapter sets the listener right after creating the holder; a click before that is
        // ignored.
        if(listener != null) {
            listener.onHolderClicked(this);
        }
    }
    
    public interface HolderClickListener {
        void onHolderClicked(SelectableHolder selectorHolder);
    }
}
