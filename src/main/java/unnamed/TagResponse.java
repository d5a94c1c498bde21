/*
 * Response to tag add and edit calls that adds the server's tagId, null when absent, to the base
 * response fields.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TagResponse extends BaseResponse {
    
    // region Response Properties
    @Expose
    @SerializedName("tagId")
    private Long tagId;
    // endregion Response Properties
    
    public Long getTagId() {
        return tagId;
    }
    
}
