/*
 * Response to adding or editing a menu item, carrying the item's id under "id" and the saved
 * product under "item".
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.model.menu.Product;

public class MenuItemResponse extends BaseResponse {

    @Expose
    @SerializedName("id")
    private Long identifier;
    @Expose
    @SerializedName("item")
    private Product product;

    public Long getIdentifier() {
        return identifier;
    }

    public Product getProduct() {
        return product;
    }
}
