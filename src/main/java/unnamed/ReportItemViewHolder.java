/*
 * Holds one report row view, registers itself as that view's click listener, and passes the bound
 * item's name to the callback on each click. When no callback is set, a click does nothing. The
 * adapter sets the item before the callback in onBindItemViewHolder, so a click always sees a
 * bound item once a callback exists.
 */
package unnamed;

import android.view.View;

import com.talnorio.androidclient.model.report.ReportItemData;

public class ReportItemViewHolder extends SectioningAdapter.ItemViewHolder implements View.OnClickListener {
    public interface ItemClickCallback {
        public void onItemClick(ReportItemViewHolder holder, String name);
    }
    protected ItemClickCallback clickCallback;
    public ItemClickCallback getClickCallback() { return clickCallback; }
    public void setClickCallback(ItemClickCallback callback) { clickCallback = callback; }
    protected final View itemView;
    protected ReportItemData item = null;

    public ReportItemViewHolder(View v) {
        super(v);
        this.itemView = v;
        this.itemView.setOnClickListener(this);
    }
    public void setItem(ReportItemData item) { this.item = item; }

    @Override
    public void onClick(View v) {
        if (getClickCallback() != null) {
            getClickCallback().onItemClick(this, item.getName());
        }
    }
}
