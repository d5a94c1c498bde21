/*
 * Response for the cash drawer shift report, holding the list of shifts found under the
 * searchResult key.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.model.cashdrawer.CashDrawerShiftInfo;

import java.util.ArrayList;

public class CashDrawerShiftResponse extends BaseResponse {
    @Expose
    @SerializedName("searchResult")
    private ArrayList<CashDrawerShiftInfo> searchResult;

    public CashDrawerShiftResponse() {
        // Starts with an empty list, so a response built with this constructor returns no shifts
        // rather than null.
        searchResult = new ArrayList<>();
    }

    public  ArrayList<CashDrawerShiftInfo> getSearchResult() {
        return searchResult;
    }

}
