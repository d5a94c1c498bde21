/*
 * Request body for fetching menu updates; modifiedSince is set only for incremental fetches and
 * otherwise stays null.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MenuUpdatesRequest extends BaseRequest {

    @Expose
    @SerializedName("modifiedSince")
    private String modifiedSince;

    public void setModifiedSince(String modifiedSince) {
        this.modifiedSince = modifiedSince;
    }
}
