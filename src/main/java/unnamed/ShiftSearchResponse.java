/*
 * Shift search reply; fetchShiftHistory reads only the first entry of searchResult to set the
 * drawer status.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.model.cashdrawer.CashDrawerShiftInfo;

import java.util.ArrayList;

public class ShiftSearchResponse extends BaseResponse {
	

	@SerializedName("searchResult") @Expose private ArrayList<CashDrawerShiftInfo> searchResult;
	
	public ArrayList<CashDrawerShiftInfo> getSearchResult() {
		return searchResult;
	}
}
