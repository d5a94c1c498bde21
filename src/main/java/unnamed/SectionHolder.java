/*
 * Header holder for the settings list that stores its section's header DataItem. applyColorScheme
 * does nothing here.
 */
package unnamed;

import android.view.View;

public class SectionHolder extends SectioningAdapter.HeaderViewHolder {
    private DataItem dataItem;

    public SectionHolder(View itemView) {
        super(itemView);
    }

    public void setDataItem(DataItem dataItem) {
        this.dataItem = dataItem;
    }

    public void applyColorScheme(View targetView, UiEnums.ThemeMode colorScheme) {

    }

}
