/*
 * Request body for finding a customer by identity. The identity value and its identityType string
 * are sent exactly as given, with no validation and no null check.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CustomerIdentityRequest extends BaseRequest {
    @Expose
    @SerializedName("identity")
    private final String identity;

    @Expose
    @SerializedName("identityType")
    private final String identityType;

    public CustomerIdentityRequest(String identity, String identityType) {
        this.identity = identity;
        this.identityType = identityType;
    }
}
