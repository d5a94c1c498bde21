/*
 * Binds a gift card tile. The name is set in dip-sized text, the image background takes the card's
 * named color, and the details strip gets a translucent color. The corner badge appears only for a
 * positive selected amount, the price shows either the variable-price text or the formatted price,
 * and the type badge always shows the gift card drawable.
 */
package unnamed;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;

import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.menu.GiftCard;
import com.talnorio.androidclient.model.menu.RegisterItem;
import com.talnorio.androidclient.model.order.OrderDetails;
import com.talnorio.androidclient.ui.menu.BaseMenuViewHolder;

class GiftCardViewHolder extends BaseMenuViewHolder {

  GiftCardViewHolder(View v, ItemClickListener2 menuCallback, ItemLongClickListener menuItemCallback) {
    super(v, menuCallback, menuItemCallback);
  }

  @Override
  public void bindRegisterItem(OrderDetails orderDetails, RegisterItem item) {

    GiftCard card = (GiftCard) item;

    name.setText(card.getName());
    name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.fontSize);
    image.setBackgroundColor(MenuColor.Companion.getColorIntByName(card.getColor()));
    Context context = itemView.getContext();
    detailsLayout.setBackgroundColor(context.getResources().getColor(R.color.menuCardAlpha));

    if (BigDecimalKt.isPositive(card.getSelectedAmount())) {
      cornerLayout.setVisibility(View.VISIBLE);
    } else {
      // INVISIBLE rather than GONE keeps the corner's space in the layout.
      cornerLayout.setVisibility(View.INVISIBLE);
    }

    // Any positive variable flag selects the variable-price text instead of the formatted fixed
    // price.
    if (card.isVariable().intValue()>0) {
      price.setText(context.getString(R.string.VariablePrice));
    } else {
      price.setText(CurrencyFormatter.formatCurrency(card.getPrice()));
    }

    // The request is built only to turn the drawable resource id into a source URI that the type
    // image can load.
    ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithResourceId(R.drawable.gift_card).build();
    typeImage.setImageURI(imageRequest.getSourceUri());
    typeImage.setVisibility(View.VISIBLE);
  }



}
