/*
 * Request body for the void report. It builds a VoidReportCriteria from the date range, with
 * userId 0, and stores it under "searchCriteria"; setSearchCriteria can replace it.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VoidReportRequest extends BaseRequest {

    @SerializedName("searchCriteria")
    @Expose
    private VoidReportCriteria searchCriteria;

    public void setSearchCriteria(VoidReportCriteria searchCriteria) {
        this.searchCriteria = searchCriteria;
    }

    public VoidReportRequest(String dateFrom, String dateTo) {
        this.setSearchCriteria(new VoidReportCriteria(dateFrom, dateTo));
    }
}
