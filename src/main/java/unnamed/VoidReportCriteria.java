/*
 * Criteria for the void report: the base date range plus an int userId that the constructor sets
 * to 0 and setUserId can change before serialization.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.model.report.BaseSearchCriteria;

public class VoidReportCriteria extends BaseSearchCriteria {
    @SerializedName("userId")
    @Expose
    private int userId;

    public void setUserId(int userId) {this.userId = userId;}

    public VoidReportCriteria(String dateFrom, String dateTo)
    {
        super(dateFrom, dateTo);
        this.setUserId(0);
    }


}
