/*
 * Response model holding one time sheet entry, which Gson reads from the "timeSheetInfo" key; this
 * is the same key and type that TimeSheetEntryRequest sends.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.model.report.timesheetreport.TimeSheetEntry;

public class TimeSheetEntryResponse extends BaseResponse {

    @SerializedName("timeSheetInfo")
    @Expose
    private TimeSheetEntry timeSheetInfo;

    /** 
     * 
     * @return The timeSheetInfo
     */
    public TimeSheetEntry getTimeSheetInfo() {
        return timeSheetInfo;
    }
}
