/*
 * Request body for the product summary report. Its constructor builds a ProductSummaryCriteria
 * from the date range, with onlyTop set to "false", and stores it under "searchCriteria";
 * setSearchCriteria can swap in a differently configured criteria.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProductSummaryRequest extends BaseRequest {

    @SerializedName("searchCriteria")
    @Expose
    private ProductSummaryCriteria searchCriteria;

    public void setSearchCriteria(ProductSummaryCriteria searchCriteria) {
        this.searchCriteria = searchCriteria;
    }

    public ProductSummaryRequest(String dateFrom, String dateTo) {
        this.setSearchCriteria(new ProductSummaryCriteria(dateFrom, dateTo));
    }
}
