/*
 * Response carrying the product count under "productCount"; Long, so it is null when absent.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProductCountResponse extends BaseResponse {

    @Expose
    @SerializedName("productCount")
    private Long productCount;

    public Long getProductCount() {
        return productCount;
    }
}
