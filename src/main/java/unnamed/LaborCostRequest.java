/*
 * Request body for the labor cost report. The constructor builds shift report criteria from the
 * date range and a job title id, sent under searchCriteria.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LaborCostRequest extends BaseRequest {
    @Expose
    @SerializedName("searchCriteria")
    private ShiftReportCriteria searchCriteria;

    public void setSearchCriteria(ShiftReportCriteria searchCriteria) {
        this.searchCriteria = searchCriteria;
    }

    public LaborCostRequest(final String from, final String to, final int jobTitleId) {
        this.setSearchCriteria(new ShiftReportCriteria(from, to, jobTitleId));
    }
}
