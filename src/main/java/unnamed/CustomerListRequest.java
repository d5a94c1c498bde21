/*
 * Paging body for the customer list. limit and offset are boxed Integers, so a null from the
 * caller reaches Gson unchanged.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CustomerListRequest extends BaseRequest {
    @Expose
    @SerializedName("limit")
    private final Integer limit;

    @Expose
    @SerializedName("offset")
    private final Integer offset;

    public CustomerListRequest(Integer limit, Integer offset) {
        this.limit = limit;
        this.offset = offset;
    }
}
