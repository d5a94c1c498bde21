/*
 * Response carrying a signed URL under the JSON key "signedURL", with a setter so callers can
 * replace it.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SignedUrlResponse extends BaseResponse {

    @Expose
    @SerializedName("signedURL")
    private String signedUrl;

    public String getSignedUrl() {
        return signedUrl;
    }

    public void setSignedUrl(String signedUrl) {
        this.signedUrl = signedUrl;
    }
}
