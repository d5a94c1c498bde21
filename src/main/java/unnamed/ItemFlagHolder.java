/*
 * Pairs a register item with a checked state; both are set at construction and read through
 * getters, never changed afterwards.
 */
package unnamed;

import com.talnorio.androidclient.model.menu.RegisterItem;

public class ItemFlagHolder {
    private final RegisterItem item;
    private final boolean checked;

    public ItemFlagHolder(RegisterItem item, boolean checked) {
        this.item = item;
        this.checked = checked;
    }

    public boolean isChecked() {
        return checked;
    }

    public RegisterItem getItem() {
        return item;
    }
}
