/*
 * Criteria for a shift report: a date range, the caller's granularity, and the merchant id read
 * from the app-wide merchant details at construction. The constructor fixes userId at 0, turns
 * labor revenue data on and turns shifts data off. The setters can change any of these before
 * serialization.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.model.report.BaseSearchCriteria;
import com.talnorio.androidclient.talnorio;

public class ShiftReportCriteria extends BaseSearchCriteria {

    @SerializedName("userId")
    @Expose
    private int userId;
    public void setUserId(int userId) {
        this.userId = userId;
    }

    @SerializedName("merchantId")
    @Expose
    private Long merchantId;
    public void setMerchantId(Long merchantId) {this.merchantId = merchantId;}

    @SerializedName("granularity")
    @Expose
    private int granularity;
    public void setGranularity(int granularity) {
        this.granularity = granularity;
    }

    @SerializedName("includeShiftsData")
    @Expose
    private Boolean includeShiftsData;
    public void setIncludeShiftsData(Boolean includeShiftsData) {
        this.includeShiftsData = includeShiftsData;
    }

    @SerializedName("includeLaborRevenueData")
    @Expose
    private Boolean includeLaborRevenueData;
    public void setIncludeLaborRevenueData(Boolean includeLaborRevenueData) {
        this.includeLaborRevenueData = includeLaborRevenueData;
    }

    public ShiftReportCriteria(String dateFrom, String dateTo, int granularity) {
        super(dateFrom, dateTo);

        // The merchant id is taken from the app component when the object is built, so it reflects
        // the merchant details loaded at that moment, and construction depends on those details
        // being present.
        this.setMerchantId(talnorio.getInstance().getAppComponent().getMerchantData().merchantDetails().getMerchantId());
        this.setUserId(0);
        this.setIncludeLaborRevenueData(true);
        this.setIncludeShiftsData(false);
        this.setGranularity(granularity);
    }
}
