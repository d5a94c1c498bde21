/*
 * Request body asking how many products use a modifier, optionally narrowed to one modifier
 * option; the option id stays null when none is given.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProductCountRequest extends BaseRequest {

    @Expose
    @SerializedName("modifierId")
    private final Long modifierId;
    @Expose
    @SerializedName("modifierOptionId")
    private Long modifierOptionId;

    public ProductCountRequest(Long modifierId, Long modifierOptionId) {
        this.modifierId = modifierId;
        if (modifierOptionId != null) {
            this.modifierOptionId = modifierOptionId;
        }
    }
}
