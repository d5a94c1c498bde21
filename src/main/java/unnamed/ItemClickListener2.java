package unnamed;

import android.view.View;

/**
 * Callback for a tap on the item at the given adapter position.
 */
public interface ItemClickListener2 {
    void onItemClick(View view, int position);
}
