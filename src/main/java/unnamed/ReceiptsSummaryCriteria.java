/*
 * Criteria for the receipts summary report: a date range plus a user id, a granularity, a shifts
 * flag and a list of included reports. The constructor fills in fixed defaults, and the setters
 * let callers change them before the request is serialized.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.model.report.BaseSearchCriteria;

public class ReceiptsSummaryCriteria extends BaseSearchCriteria{
    @SerializedName("userId")
    @Expose
    private String userId;

    public void setUserId(String userId) {this.userId = userId;}

    @SerializedName("granularity")
    @Expose
    private int granularity;

    public void setGranularity(int granularity) {
        this.granularity = granularity;
    }

    @SerializedName("includeShiftsData")
    @Expose
    private String includeShiftsData;

    public void setIncludeShiftsData(String includeShiftsData) {
        this.includeShiftsData = includeShiftsData;
    }

    @SerializedName("includedReports")
    @Expose
    private String includedReports;

    public void setIncludedReports(String includedReports) {this.includedReports = includedReports;}

    public ReceiptsSummaryCriteria(String dateFrom, String dateTo, String userId)
    {
        super(dateFrom, dateTo);
        this.setUserId(userId);
        this.setGranularity(1);
        this.setIncludeShiftsData("true");
        // includedReports and includeShiftsData are Strings, so Gson sends "true" and the
        // bracketed list as quoted JSON strings, not as a boolean and an array. Changing the list
        // means passing the whole bracketed text.
        this.setIncludedReports("[103,105,106,112]");
    }
}
