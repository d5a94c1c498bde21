/*
 * Request body that sends a single tag id, which may be null, under the tagId key.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TagRequest extends BaseRequest {

    @SerializedName("tagId")
    @Expose
    private final Long tagId;

    public TagRequest(Long tagId) {
        this.tagId = tagId;
    }

}
