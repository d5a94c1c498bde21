package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * JSON object of the message body accepting the terms of service, for the merchant it names
 */
public class TosAcceptance extends BaseRequest {

    @Expose
    @SerializedName("tosAcceptedStatus")
    final String tosStatus;

    @Expose
    @SerializedName("signature")
    final String signature;

    public TosAcceptance(String signature){
        // Status is always "Accepted"; only the signature varies per request.
        this.tosStatus = "Accepted";
        this.signature = signature;
    }
}
