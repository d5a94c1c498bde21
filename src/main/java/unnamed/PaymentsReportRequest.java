/*
 * Request body for a payments report. The constructor wraps the date range in a
 * PaymentsSearchCriteria, and Gson writes that object under the "searchCriteria" key next to
 * whatever BaseRequest adds.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PaymentsReportRequest extends BaseRequest {

    @SerializedName("searchCriteria")
    @Expose
    private PaymentsSearchCriteria searchCriteria;
    /**
     * 
     * @return
     *     The searchCriteria
     */
    public PaymentsSearchCriteria getSearchCriteria() {
        return searchCriteria;
    }

    /**
     * 
     * @param searchCriteria
     *     The searchCriteria
     */
    public void setSearchCriteria(PaymentsSearchCriteria searchCriteria) {
        this.searchCriteria = searchCriteria;
    }

    /**
     * Building the criteria reads the current store from the app component, so construction
     * depends on that store data being available.
     */
    public PaymentsReportRequest(String dateFrom, String dateTo) {
        this.setSearchCriteria(new PaymentsSearchCriteria(dateFrom, dateTo));
    }
}
