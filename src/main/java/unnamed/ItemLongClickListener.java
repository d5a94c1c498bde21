package unnamed;

import android.view.View;

/**
 * Long-press callback for the item at an adapter position.
 */
public interface ItemLongClickListener {
    boolean onItemLongClick(View view, int position);
}
