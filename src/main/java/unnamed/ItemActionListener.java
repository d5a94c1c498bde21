package unnamed;

import android.view.View;

/**
 * Told when a row's input field gains focus (actionDown, with the offset the keyboard needs) or
 * loses it, so the host can scroll the row into view and restore the list afterwards.
 */
public interface ItemActionListener {
    void onItemAction(View view, int position, boolean actionDown, int offset);
}
