/*
 * Groups one optional header DataItem with the rows that follow it in SettingsAdapter. A null
 * header means the section is drawn without one.
 */
package unnamed;

import java.util.ArrayList;

public class SettingsSection {

    private DataItem header;
    private ArrayList<DataItem> items = new ArrayList<>();

    public DataItem getHeader() {
        return header;
    }

    public void setHeader(DataItem header) {
        this.header = header;
    }

    public boolean hasHeader() {
        return header != null;
    }

    /**
     * Returns the live list, so edits to it change the section directly.
     */
    public ArrayList<DataItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<DataItem> items) {
        this.items = items;
    }
}
