/*
 * Search body in which the caller's text goes out as searchingCharacter. searchingMode is always
 * false, because the final field is set inline and no constructor or setter changes it.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CustomerSearchRequest extends BaseRequest {
    @Expose
    @SerializedName("searchingMode")
    private final Boolean searchingMode = false;

    @Expose
    @SerializedName("searchingCharacter")
    private final String searchingCharacter;

    public CustomerSearchRequest(String searchingCharacter) {
        this.searchingCharacter = searchingCharacter;
    }
}
