/*
 * Data item for the price and quantity editor, drawn with edit_price_quantity_data_view by
 * EditPriceQuantityDataView. It wraps a fixed product and a selected flag that setSelected can
 * change later.
 */
package unnamed;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.menu.Product;
import com.talnorio.androidclient.ui.menu.edit.EditPriceQuantityDataView;

public class PriceQuantityDataItem extends DataItem {
    private final Product product;

    private boolean selected;

    public PriceQuantityDataItem(int position, Product product, boolean selected, UiEnums.ThemeMode themeMode)
    {
        super(position, R.layout.edit_price_quantity_data_view, EditPriceQuantityDataView.class, themeMode);

        this.product = product;
        this.selected = selected;
    }

    public Product getProduct()
    {
        return product;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
