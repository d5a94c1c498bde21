/*
 * Request body for the revenue-by-order-type report. It wraps a RevenueByOrderTypeCriteria, built
 * from the date range and user id, under "searchCriteria"; setSearchCriteria can replace it with
 * another criteria object.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RevenueByOrderTypeRequest extends BaseRequest {

    @SerializedName("searchCriteria")
    @Expose
    private RevenueByOrderTypeCriteria searchCriteria;

    public void setSearchCriteria(RevenueByOrderTypeCriteria searchCriteria) {
        this.searchCriteria = searchCriteria;
    }

    public RevenueByOrderTypeRequest(String dateFrom, String dateTo, String userId) {
        this.setSearchCriteria(new RevenueByOrderTypeCriteria(dateFrom, dateTo, userId));
    }
}
