/*
 * Criteria for the revenue-by-order-type report: the base date range plus a user id. The user id
 * is kept as a String and written to JSON under "userId", and the constructor takes all three
 * values.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.model.report.BaseSearchCriteria;

public class RevenueByOrderTypeCriteria extends BaseSearchCriteria{
    @SerializedName("userId")
    @Expose
    private String userId;

    public void setUserId(String userId) {this.userId = userId;}

    public RevenueByOrderTypeCriteria(String dateFrom, String dateTo, String userId)
    {
        super(dateFrom, dateTo);
        this.setUserId(userId);
    }
}
