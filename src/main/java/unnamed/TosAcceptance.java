package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * JSON object of the message body accepting the terms of service
 */
public class TosAcceptance {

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
