/*
 * Response model for the payments report: Gson fills searchResult from the "searchResult" JSON
 * key, and the getter returns it as read, or null when the key is absent.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.model.report.paymentsreport.SearchResult;

public class PaymentsReportResponse extends BaseResponse {

    @SerializedName("searchResult")
    @Expose
    private SearchResult searchResult;

    /** 
     * 
     * @return
     *     The searchResult
     */
    public SearchResult getSearchResult() {
        return searchResult;
    }

}
