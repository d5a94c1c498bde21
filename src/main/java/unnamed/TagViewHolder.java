/*
 * Binds a tag as a menu row: its name at the holder's font size and a fixed tag icon. When the row
 * has a price view, the number of entries in the tag's summary is shown in place of a price.
 */
package unnamed;

import android.util.TypedValue;
import android.view.View;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.menu.RegisterItem;
import com.talnorio.androidclient.model.menu.Tag;
import com.talnorio.androidclient.model.order.OrderDetails;
import com.talnorio.androidclient.ui.menu.BaseMenuViewHolder;

class TagViewHolder extends BaseMenuViewHolder {

    TagViewHolder(View view, ItemClickListener2 menuItemClickListener, ItemLongClickListener menuItemLongClickListener) {
        super(view, menuItemClickListener, menuItemLongClickListener);
    }

    @Override
    public void bindRegisterItem(OrderDetails orderDetails, RegisterItem item) {
        // The item must be a Tag; any other RegisterItem throws ClassCastException.
        Tag tag = (Tag) item;

        name.setText(tag.getName());
        name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.fontSize);
        image.setImageResource(R.drawable.tag);

        int size = tag.getTagSummary().size();

        if (price != null && size != 0) {
            price.setText(String.valueOf(size));
        }
    }

}
