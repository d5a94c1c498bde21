/*
 * Request body for a time sheet search. It takes the merchant id from getMerchantId(), turns a
 * null employee id into an empty string, and passes the clock-out flag through unchanged, even
 * when it is null.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TimeSheetSearchRequest extends BaseRequest
{
    @SerializedName("searchCriteria")
    @Expose
    private final TimeSheetSearchCriteria searchCriteria;


    public TimeSheetSearchRequest(String dateFrom, String dateTo, String employeeUserId, Boolean includeClockOutShifts)
    {
        searchCriteria = new TimeSheetSearchCriteria(dateFrom, dateTo, getMerchantId());
        searchCriteria.setEmployeeUserId(employeeUserId == null ? "" : employeeUserId);
        searchCriteria.setIncludeClockOutShifts(includeClockOutShifts);
    }
}
