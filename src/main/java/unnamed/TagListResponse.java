/*
 * Response body that adds a list of tags, read from the tags key, to the BaseResponse fields.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.model.menu.Tag;

import java.util.ArrayList;

public class TagListResponse extends BaseResponse {

    @Expose
    @SerializedName("tags")
    private ArrayList<Tag> tags;

    public ArrayList<Tag> getTags() {
        return tags;
    }

}
