/*
 * Time sheet search criteria: the base date range plus a merchant id list, a clock-out shift flag
 * and an employee user id. By default the constructor excludes clock-out shifts, sets an empty
 * employee id, and builds a list holding only the given merchant id.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.model.report.BaseSearchCriteria;

import java.util.ArrayList;

public class TimeSheetSearchCriteria extends BaseSearchCriteria{
    @SerializedName("includeClockOutShifts")
    @Expose
    private Boolean includeClockOutShifts;

    @SerializedName("employeeUserId")
    @Expose
    private String employeeUserId;

    public void setIncludeClockOutShifts(Boolean includeClockOutShifts) {
        this.includeClockOutShifts = includeClockOutShifts;
    }

    public void setEmployeeUserId(String employeeUserId) {this.employeeUserId = employeeUserId;}

    public TimeSheetSearchCriteria(String dateFrom, String dateTo, Long merchantId)
    {
        super(dateFrom, dateTo);
        this.setIncludeClockOutShifts(false);
        this.setEmployeeUserId("");
        this.setMerchantIds(new ArrayList<>());
        // The id is added even when it is null, which gives a one-element list holding null.
        this.getMerchantIds().add(merchantId);
    }
}
