/*
 * Nests the store id and the formatted last-update time inside a "searchCriteria" object. The JSON
 * therefore has the shape searchCriteria with storeId and lastUpdatedTime inside, not flat
 * top-level fields.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Request for employee updates of a store since a given time
 */

public class EmployeeUpdatesRequest extends BaseRequest {
    @Expose
    @SerializedName("searchCriteria")
    private final EmployeeUpdatesCriteria searchCriteria;

    public EmployeeUpdatesRequest(Long storeId, String lastUpdated) {
        this.searchCriteria = new EmployeeUpdatesCriteria(storeId, lastUpdated);
    }

    /**
     * A non-static inner class, so each instance also holds a hidden reference to its enclosing
     * request. Gson excludes that synthetic field, which leaves only the two keys.
     */
    class EmployeeUpdatesCriteria {
        @Expose
        @SerializedName("storeId")
        private final Long storeId;

        @Expose
        @SerializedName("lastUpdatedTime")
        private final String lastUpdatedTime;

        public EmployeeUpdatesCriteria(Long storeId, String lastUpdatedTime) {
            this.storeId = storeId;
            this.lastUpdatedTime = lastUpdatedTime;
        }
    }
}
