/*
 * Date-range criteria for the product summary report with an "onlyTop" flag. The flag is sent as a
 * string, the constructor sets it to "false", and setOnlyTop can change it before serialization.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.model.report.BaseSearchCriteria;

public class ProductSummaryCriteria extends BaseSearchCriteria {
    @SerializedName("onlyTop")
    @Expose
    private String onlyTop;

    public void setOnlyTop(String onlyTop) {
        this.onlyTop = onlyTop;
    }

    public ProductSummaryCriteria(String dateFrom, String dateTo)
    {
        super(dateFrom, dateTo);
        this.setOnlyTop("false");
    }
}
