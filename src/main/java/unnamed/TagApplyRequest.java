/*
 * Request body that applies tags to, or removes them from, one item named by an id and an id type.
 * The constructor puts the id in the one field matching the type and copies each tag into a
 * reduced form for the list.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.model.menu.Tag;

import java.util.ArrayList;

public class TagApplyRequest extends BaseRequest {
    
    // region Request Properties
    @Expose
    @SerializedName("productid")
    private Long productId;
    
    @Expose
    @SerializedName("discountId")
    private Long discountId;
    
    @Expose
    @SerializedName("categoryId")
    private Long categoryId;
    
    @Expose
    @SerializedName("printerId")
    private Long printerId;
    
    @Expose
    @SerializedName("tag")
    private final ArrayList<Tag> tags = new ArrayList<>();
    // endregion Request Properties
    
    // region Constructors
    public TagApplyRequest(Long id, String idType, ArrayList<Tag> tags) {
        
        // idType must be non-null, because a switch on a null String throws NullPointerException;
        // a type with no matching case leaves all four ids null.
        switch (idType) {
            
            case "discountId":
                discountId = id;
                break;
                
            case "categoryId":
                categoryId = id;
                break;
                
            case "productId":
                productId = id;
                break;
                
            case "printerId":
                printerId = id;
                break;
        }
        
        for (Tag tag : tags) {
            Tag t = new Tag();
            // A new tag (null or 0 id) is sent as id 0 with its name, while an existing tag
            // carries only its id: id 7 yields a copy with id 7 and no name set.
            if (tag.getTagId() == null || tag.getTagId() == 0) {
                t.setTagId((long) 0);
                t.setName(tag.getName());
            } else {
                t.setTagId(tag.getTagId());
            }
            this.tags.add(t);
        }
    }
    // endregion Constructors
    
}
