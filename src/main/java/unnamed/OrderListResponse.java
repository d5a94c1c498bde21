/*
 * Orders for a customer, read from JSON key "searchResult". The getter returns null rather than an
 * empty list when the key is absent.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.model.order.OrderDetails;

import java.util.List;

public class OrderListResponse extends BaseResponse {
    @Expose
    @SerializedName("searchResult")
    private List<OrderDetails> searchResult;

    public List<OrderDetails> getSearchResult() {
        return searchResult;
    }
}
