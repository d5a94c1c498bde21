package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.model.menu.Tag;

/**
 * Body for the tag add and edit calls. The whole tag is sent under the "tag" key.
 */
public class TagSaveRequest extends BaseRequest {
    
    // region Request Properties
    @Expose
    @SerializedName("tag")
    private final Tag tag;
    // endregion Request Properties
    
    // region Constructors
    public TagSaveRequest(Tag tag) {
        this.tag = tag;
    }
    // endregion Constructors
    
}
