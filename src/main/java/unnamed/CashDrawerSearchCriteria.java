/*
 * Search criteria for cash drawer shift reports: the inherited date range plus a lastShiftOnly
 * flag, which Gson serializes as a string rather than a boolean.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.model.report.BaseSearchCriteria;

public class CashDrawerSearchCriteria extends BaseSearchCriteria {

    @Expose
    @SerializedName("lastShiftOnly")
    private String lastShiftOnly;

    public CashDrawerSearchCriteria(String fromDate, String toDate) {
        super(fromDate, toDate);
        // Every new instance starts with the flag set to the string "FALSE".
        this.setLastShiftOnly("FALSE");
    }

    public void setLastShiftOnly(String lastShiftOnly) {
        this.lastShiftOnly = lastShiftOnly;
    }
}
