/*
 * Request body for the order history search, which serializes a single SearchCriteria under
 * searchCriteria. Criteria are built either from a search string, user id and paging values, or
 * from a list of order ids. The date range is set afterwards through the setters. Fields that are
 * never set stay null.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SearchOrderHistoryRequest extends BaseRequest {

    @Expose
    @SerializedName("searchCriteria")
    private SearchCriteria searchCriteria;

    public SearchOrderHistoryRequest(SearchCriteria searchCriteria) {
        this.searchCriteria = searchCriteria;
    }

    /**
     * Dates are preformatted strings. OrderService.getOrderHistory changes these fields on the
     * caller's object through setEndDate and setStartDate.
     */
    public static class SearchCriteria {
        @Expose
        @SerializedName("searchString")
        private String searchString;
        @Expose
        @SerializedName("userId")
        private String userId;
        @Expose
        @SerializedName("limit")
        private Long limit;
        @Expose
        @SerializedName("offset")
        private Long offset;
        @Expose
        @SerializedName("orderIds")
        private ArrayList<Long> orderIds;
        @Expose
        @SerializedName("startDate")
        private String startDate;
        @Expose
        @SerializedName("endDate")
        private String endDate;

        /**
         * Text search form; orderIds stays null.
         */
        public SearchCriteria(String searchString, String userId, Long limit, Long offset) {
            this.searchString = searchString;
            this.userId = userId;
            this.limit = limit;
            this.offset = offset;
        }

        /**
         * Id lookup form; searchString stays null, so getSearchString returns null.
         */
        public SearchCriteria(ArrayList<Long> orderIds) {
            this.orderIds = orderIds;
        }

        public void setEndDate(String endDate) {
            this.endDate = endDate;
        }

        public void setStartDate(String startDate) {
            this.startDate = startDate;
        }

        public String getSearchString() {
            return searchString;
        }
    }
}
