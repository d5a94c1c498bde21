/*
 * Response model for the revenue-by-order-type report: Gson maps the "summaryData" object into
 * that report's own SummaryData type, which the getter returns as read.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.model.report.revenuebyordertypereport.SummaryData;

public class RevenueByOrderTypeResponse extends BaseResponse {
    @SerializedName("summaryData")
    @Expose
    private SummaryData summaryData;

    /**
     * @return The summaryData
     */
    public SummaryData getSummaryData() {
        return summaryData;
    }
}
