/*
 * Holds a final reference to a list of strings; the list itself stays mutable.
 */
package unnamed;

import java.util.ArrayList;

public class StringListHolder {
    public final ArrayList<String> values;

    public StringListHolder(ArrayList<String> values) {
        this.values = values;
    }
}
