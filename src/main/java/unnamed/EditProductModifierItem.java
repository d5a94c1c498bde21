/*
 * Data item for the product modifier editor, drawn with edit_product_modifiers_data_view by
 * EditProductModifiersDataView. It carries a modifier, that modifier's position and a selected
 * flag, all fixed at construction.
 */
package unnamed;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.menu.Modifier;
import com.talnorio.androidclient.ui.menu.edit.EditProductModifiersDataView;

public class EditProductModifierItem extends DataItem
{
    private final Modifier modifier;
    /**
     * This holds modifierPosition, separate from the int position passed to the superclass, and it
     * may be null.
     */
    private final Integer position;
    private final boolean isSelected;

    public EditProductModifierItem(int position, Modifier modifier, Integer modifierPosition, boolean selected, UiEnums.ThemeMode themeMode)
    {
        super(position, R.layout.edit_product_modifiers_data_view, EditProductModifiersDataView.class, themeMode);

        this.modifier = modifier;
        this.position = modifierPosition;
        this.isSelected = selected;
    }

    public Modifier getModifier()
    {
        return modifier;
    }

    public Integer getPosition()
    {
        return position;
    }

    public boolean isSelected() {
        return isSelected;
    }
}
