/*
 * Request body for adding or editing a menu item. The item goes into one of three keyed slots,
 * chosen by its runtime class.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.model.menu.Discount;
import com.talnorio.androidclient.model.menu.GiftCard;
import com.talnorio.androidclient.model.menu.MenuItem;
import com.talnorio.androidclient.model.menu.Product;

public class MenuItemRequest extends BaseRequest {

    @Expose
    @SerializedName("productInfo")
    private Product product;
    @Expose
    @SerializedName("discountInfo")
    private Discount discount;
    @Expose
    @SerializedName("giftCardInfo")
    private GiftCard giftCard;

    public MenuItemRequest(MenuItem item) {
        // The match is on the exact class, not instanceof, so a subclass of Product, Discount or
        // GiftCard, or any other MenuItem type, leaves all three slots null.
        Class<? extends MenuItem> itemClass = item.getClass();

        if (itemClass == Product.class) {
            this.product = (Product) item;
        }
        else if (itemClass == Discount.class) {
            this.discount = (Discount) item;
        }
        else if (itemClass == GiftCard.class) {
            this.giftCard = (GiftCard) item;
        }
    }
}
