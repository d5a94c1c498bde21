/*
 * Request body that carries one category id under the JSON key "categoryId", which the category
 * delete call sends.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CategoryIdRequest extends BaseRequest {

    @Expose
    @SerializedName("categoryId")
    private final Long categoryId;

    public CategoryIdRequest(Long categoryId) {
        this.categoryId = categoryId;
    }
}
