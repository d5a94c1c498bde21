/*
 * Request body for assigning a cash drawer device; it sends only the drawer id, under the key
 * cashDrawerId.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AssignDeviceRequest extends BaseRequest {
    @SerializedName("cashDrawerId")
    @Expose
    private final Long cashDrawerId;

    public AssignDeviceRequest(Long id) {
        this.cashDrawerId = id;
    }
}
