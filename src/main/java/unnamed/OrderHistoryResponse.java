/*
 * Response for order history searches, with the list of orders nested inside searchResult.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.model.order.ClosedOrderBaseInfo;

import java.util.ArrayList;

public class OrderHistoryResponse extends BaseResponse {

    @Expose
    @SerializedName("searchResult")
    private SearchResult searchResult;

    /**
     * Returns a new empty list when searchResult or its orders are missing, so callers never get
     * null.
     */
    public ArrayList<ClosedOrderBaseInfo> getOrders() {
        return (searchResult != null && searchResult.orders != null) ? searchResult.orders : new ArrayList<>();
    }

    @Override
    public boolean isResponseOK() {
        // Status code 6005 is accepted as OK in addition to whatever the base class accepts.
        return super.isResponseOK() || getResponseCode().getStatusCode().equals(6005);
    }

    public static class SearchResult {
        @Expose
        @SerializedName("orders")
        private ArrayList<ClosedOrderBaseInfo> orders;
    }
}
