/*
 * Data item for one service product row, rendered with the edit_user_role_services_data_view
 * layout through EditUserRoleServicesDataView. It carries the product, a template id and the
 * selected and offered flags, all fixed at construction.
 */
package unnamed;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.menu.Product;
import com.talnorio.androidclient.ui.employee.EditUserRoleServicesDataView;

public class UserRoleServiceItem extends DataItem {
    private final Integer templateId;
    private final Product product;
    private final boolean offered;
    private final boolean isSelected;

    /**
     * isSelected comes before isOffered in the parameters, so callers must keep that order.
     */
    public UserRoleServiceItem(int itemId, Product product, Integer templateId, boolean isSelected, boolean isOffered, UiEnums.ThemeMode themeMode) {
        super(itemId, R.layout.edit_user_role_services_data_view, EditUserRoleServicesDataView.class, themeMode);
        this.templateId = templateId;
        this.product = product;
        this.offered = isOffered;
        this.isSelected = isSelected;
    }

    public Product getProduct() {
        return this.product;
    }

    public boolean isSelected() {
        return this.isSelected;
    }

    public boolean isOffered() {
        return this.offered;
    }
}
