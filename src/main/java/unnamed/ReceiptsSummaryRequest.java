/*
 * Request body for the receipts summary report. The constructor passes the date range and user id
 * into a new ReceiptsSummaryCriteria, which adds granularity 1, shifts data "true" and the fixed
 * included-reports list.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ReceiptsSummaryRequest extends BaseRequest {

    @SerializedName("searchCriteria")
    @Expose
    private ReceiptsSummaryCriteria searchCriteria;

    public void setSearchCriteria(ReceiptsSummaryCriteria searchCriteria) {
        this.searchCriteria = searchCriteria;
    }

    public ReceiptsSummaryRequest(String dateFrom, String dateTo, String userId) {
        this.setSearchCriteria(new ReceiptsSummaryCriteria(dateFrom, dateTo, userId));
    }
}
