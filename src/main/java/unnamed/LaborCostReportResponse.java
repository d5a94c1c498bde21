/*
 * Response for the labor cost report, exposing the summary data read from the summaryData key.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.model.report.laborcostreport.SummaryData;

public class LaborCostReportResponse extends BaseResponse {

    @Expose
    @SerializedName("summaryData")
    private SummaryData summaryData;

    public SummaryData getSummaryData() {
        return summaryData;
    }
}
