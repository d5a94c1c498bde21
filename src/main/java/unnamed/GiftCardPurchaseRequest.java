/*
 * Request body for the gift card purchase report. The constructor wraps the from and to dates in
 * plain report search criteria, sent under the searchCriteria key.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GiftCardPurchaseRequest extends BaseRequest {

    @Expose
    @SerializedName("searchCriteria")
    private ReportSearchCriteria searchCriteria;

    public void setSearchCriteria(ReportSearchCriteria searchCriteria) {
        this.searchCriteria = searchCriteria;
    }

    public GiftCardPurchaseRequest(String fromDate, String toDate) {
        this.setSearchCriteria(new ReportSearchCriteria(fromDate, toDate));
    }
}
