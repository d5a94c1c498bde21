/*
 * Binds a menu category tile: the item is cast to MenuCategory, its category type fills the name
 * in dip-sized text, and the image always shows the group icon.
 */
package unnamed;

import android.util.TypedValue;
import android.view.View;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.menu.MenuCategory;
import com.talnorio.androidclient.model.menu.RegisterItem;
import com.talnorio.androidclient.model.order.OrderDetails;
import com.talnorio.androidclient.ui.menu.BaseMenuViewHolder;

class CategoryViewHolder extends BaseMenuViewHolder {
  CategoryViewHolder(View v, ItemClickListener2 menuCallback, ItemLongClickListener menuItemCallback) {
    super(v, menuCallback, menuItemCallback);
  }

  @Override
  public void bindRegisterItem(OrderDetails orderDetails, RegisterItem item) {
    MenuCategory menuCategory = (MenuCategory) item;

    // The name view is set only when the layout provides one, while the image view is used without
    // that check.
    if (this.name != null) {
      name.setText(menuCategory.getCategoryType());
      name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.fontSize);
    }

    image.setImageResource(R.drawable.group_icon);
  }

}
