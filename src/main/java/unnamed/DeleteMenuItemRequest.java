/*
 * Request body that names a menu item to delete by its id, plus whether it is a discount.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DeleteMenuItemRequest extends BaseRequest {

    @Expose
    @SerializedName("id")
    private final Long id;
    /**
     * Sent under the key "isDiscount"; being a primitive, it always has a value and is false
     * unless the caller passes true.
     */
    @Expose
    @SerializedName("isDiscount")
    private final boolean discount;

    public DeleteMenuItemRequest(Long id, boolean discount) {
        this.id = id;
        this.discount = discount;
    }
}
