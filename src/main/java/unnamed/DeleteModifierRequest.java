/*
 * Request body that names one modifier to delete by its id, sent under the key "modifierId".
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DeleteModifierRequest extends BaseRequest {

    @Expose
    @SerializedName("modifierId")
    private final Long modifierId;

    public DeleteModifierRequest(Long modifierId) {
        this.modifierId = modifierId;
    }
}
