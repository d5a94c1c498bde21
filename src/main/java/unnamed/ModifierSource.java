/*
 * Lets a caller ask for option labels by selection index; EditModifiersFragment also opens an
 * editor for some indexes.
 */
package unnamed;

import java.util.ArrayList;

public interface ModifierSource<T>
{
    ArrayList<?> getOptionLabels(int selection);
}
