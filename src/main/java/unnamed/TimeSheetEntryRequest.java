/*
 * Request body that sends one time sheet entry under "timeSheetInfo". The entry is built from
 * clock-in and clock-out strings, the entry id, the employee user id and an optional merchant id.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.model.report.timesheetreport.TimeSheetEntry;

public class TimeSheetEntryRequest  extends BaseRequest {

    @SerializedName("timeSheetInfo")
    @Expose
    private TimeSheetEntry timeSheetInfo;


    public TimeSheetEntryRequest(String clockIn, String clockOut, Long timeSheetEntryId, Long employeeUserId, Long merchantId)
    {
        timeSheetInfo = new TimeSheetEntry(clockIn, clockOut, timeSheetEntryId, employeeUserId, merchantId);
    }

    /**
     * The four-argument form delegates to the full constructor and passes null as the merchant id
     * to TimeSheetEntry.
     */
    public TimeSheetEntryRequest(String clockIn, String clockOut, Long timeSheetEntryId, Long employeeUserId)
    {
        this(clockIn, clockOut, timeSheetEntryId, employeeUserId, null);
    }
}
