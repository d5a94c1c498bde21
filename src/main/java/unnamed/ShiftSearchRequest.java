/*
 * Body for the shift search. The criteria are nested under searchCriteria and filled by setters;
 * fetchShiftHistory builds the criteria, then this request.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ShiftSearchRequest extends BaseRequest {
	
	@SerializedName("searchCriteria") @Expose private SearchCriteria searchCriteria;
	
	public ShiftSearchRequest(SearchCriteria searchCriteria) {
		this.searchCriteria = searchCriteria;
	}
	
	public static class SearchCriteria {

		/**
		 * Sent under the key pmerchantIds. The empty default is replaced by whatever list
		 * setMerchantIds receives.
		 */
		@SerializedName("pmerchantIds") @Expose private List<Long>  pmerchantIds = new ArrayList<>();
		@SerializedName("startDate") @Expose private String startDate;
		@SerializedName("endDate") @Expose private String endDate;
		/**
		 * Kept as a String; fetchShiftHistory sends "TRUE" or "FALSE".
		 */
		@SerializedName("lastShiftOnly") @Expose private String lastShiftOnly;
		
		public void setMerchantIds(List<Long> mids) {
			pmerchantIds = mids;
		}
		
		public void setStartDate(String dt) {
			this.startDate = dt;
		}
		
		public void setLastShiftOnly(String lastShiftOnly) {
			this.lastShiftOnly = lastShiftOnly;
		}
		
		public void setEndDate(String dt) {
			this.endDate = dt;
		}
	}

}
