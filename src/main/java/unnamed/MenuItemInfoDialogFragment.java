/*
 * Dialog with the details of one menu item, passed as the "menuItem" serializable argument. The
 * header takes the item's named color and shows its name. For a Product, the dialog also fills
 * inventory, price, description and SKU number, taking the inventory label from the app's order
 * manager for the active order.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.menu.MenuItem;
import com.talnorio.androidclient.model.menu.Product;
import com.talnorio.androidclient.model.order.OrderDetails;
import com.talnorio.androidclient.talnorio;

public class MenuItemInfoDialogFragment extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The style must be set here in onCreate, before the dialog is created, for the no-title
        // style to apply.
        super.onCreate(savedInstanceState);

        // Styles the dialog to have no title
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.NoTitleDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment must have arguments holding a MenuItem under "menuItem"; this code does not
        // handle a missing entry.
        MenuItem item = (MenuItem) getArguments().getSerializable("menuItem");

        View view = inflater.inflate(R.layout.menu_item_info_dialog_fragment, container, false);
        RelativeLayout nameLayout = (RelativeLayout) view.findViewById(R.id.dialog_product_name_layout);
        TextView dialogFragmentMenuItemName = (TextView)view.findViewById(R.id.dialog_fragment_menu_item_name_view);
        TextView dialogFragmentInventory = (TextView)view.findViewById(R.id.dialog_fragment_menu_item_inventory_view);
        TextView dialogFragmentMenuItemPrice = (TextView)view.findViewById(R.id.dialog_product_desc_price_view);
        TextView dialogFragmentMenuItemDescription = (TextView)view.findViewById(R.id.dialog_fragment_menu_item_desc_view);
        TextView dialogFragmentMenuItemNumber = (TextView)view.findViewById(R.id.dialog_fragment_menu_item_item_number_view);

        nameLayout.setBackgroundColor(MenuColor.Companion.getColorIntByName(item.getColor()));

        dialogFragmentMenuItemName.setText(item.getName());

        // Items that are not products get only the name and header color; the other text views
        // keep what the layout sets.
        if (item instanceof Product) {
            Product p = (Product)item;
            // The label appears only for items that are not custom and have a nonzero inventory,
            // negatives included; inventory 0 or a custom item leaves it empty.
            boolean itemInventControlled = !p.isCustomItem() && p.getInventory().intValue() != 0;
            OrderDetails orderDetails = talnorio.getInstance().getOrderManager().getActiveOrder();

            String inventoryCnt = itemInventControlled ?
                    talnorio.getInstance().getOrderManager().getQuantityLabel(orderDetails, p) : "";

            dialogFragmentInventory.setText(inventoryCnt);

            dialogFragmentMenuItemPrice.setText(p.getPriceDisplayTextUseVariableText(true));
            dialogFragmentMenuItemDescription.setText(p.getProductDescription());

            dialogFragmentMenuItemNumber.setText(p.getSkuNumber());
        }

        return view;
    }
}
