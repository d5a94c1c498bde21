/*
 * Response model for the void report, which Gson reads from a "searchResult" JSON array of
 * VoidReportEntry items. The getter returns the live list, and an explicit JSON null leaves the
 * field null.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.model.report.voidreport.VoidReportEntry;

import java.util.ArrayList;
import java.util.List;

public class VoidReportResponse extends BaseResponse {

    @SerializedName("searchResult")
    @Expose
    private List<VoidReportEntry> searchResult = new ArrayList<VoidReportEntry>();

    /** 
     * 
     * @return The searchResult
     */
    public List<VoidReportEntry> getSearchResult() {
        return searchResult;
    }
}
