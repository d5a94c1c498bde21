/*
 * Request body for the cash drawer shift report. The constructor wraps the date range in criteria
 * whose lastShiftOnly flag starts as "FALSE", sent under the searchCriteria key.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CashDrawerShiftRequest extends BaseRequest {

    @Expose
    @SerializedName("searchCriteria")
    private CashDrawerSearchCriteria searchCriteria;

    public void setSearchCriteria(CashDrawerSearchCriteria searchCriteria) {
        this.searchCriteria = searchCriteria;
    }

    public CashDrawerShiftRequest(final String fromDate, final String toDate) {
        this.setSearchCriteria(new CashDrawerSearchCriteria(fromDate, toDate));
    }
}
