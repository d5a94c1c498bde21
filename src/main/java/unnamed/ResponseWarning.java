/*
 * Warning entry with text read from JSON key "desc" and a boxed statusCode. Both getters return
 * null when their keys are absent.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResponseWarning {
    @Expose
    @SerializedName("desc")
    private String description;

    @Expose
    @SerializedName("statusCode")
    private Integer statusCode;

    public String getDescription() {
        return description;
    }

    public Integer getStatusCode() {
        return statusCode;
    }

}
