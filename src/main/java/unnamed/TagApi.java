package unnamed;

import com.talnorio.androidclient.model.menu.Tag;

import java.util.ArrayList;

public class TagApi {
    
    // region Api Requests
    interface TagService {
        
        @Endpoint("/tags/add")
        ApiCall<TagResponse> callAdd(@ParamMarker() TagRequest2 data);
        
        @Endpoint("/tags/edit")
        ApiCall<TagResponse> callEdit(@ParamMarker() TagRequest2 data);
        
        @Endpoint("/tags/delete")
        ApiCall<BaseResponse> callDelete(@ParamMarker() TagRequest data);
        
        @Endpoint("/tags/apply")
        ApiCall<BaseResponse> callApply(@ParamMarker() TagApplyRequest data);
        
        @Endpoint("/tags/remove")
        ApiCall<BaseResponse> callRemove(@ParamMarker() TagApplyRequest data);
        
    }
    
    /**
     * Built on every call, so each request uses the primary client current at that moment.
     */
    private static TagService service() {
        return ApiClients.getPrimaryClient().create(TagService.class);
    }
    // endregion Api Requests
    
    // region Tag Manipulation
    public static void addTag(Tag tag, ApiCallback<TagResponse> callback) {
        service().callAdd(new TagRequest2(tag)).enqueue(new WeakCallback<>(callback));
    }
    
    public static void editTag(Tag tag, ApiCallback<TagResponse> callback) {
        service().callEdit(new TagRequest2(tag)).enqueue(new WeakCallback<>(callback));
    }
    
    public static void deleteTag(Tag tag, ApiCallback<BaseResponse> callback) {
        // Only the tag id is sent for delete. A null tag throws here before any request.
        service().callDelete(new TagRequest(tag.getTagId())).enqueue(new WeakCallback<>(callback));
    }
    
    /**
     * type must be one of the keys TagApplyRequest switches on, e.g. "categoryId". Otherwise no
     * target id is sent.
     */
    public static void applyTags(ArrayList<Tag> tags, String type, Long id, ApiCallback<BaseResponse> callback) {
        service().callApply(new TagApplyRequest(id, type, tags)).enqueue(new WeakCallback<>(callback));
    }
    
    /**
     * Uses the same request shape as apply, so the same type rule holds.
     */
    public static void removeTags(ArrayList<Tag> tags, String type, Long id, ApiCallback<BaseResponse> callback) {
        service().callRemove(new TagApplyRequest(id, type, tags)).enqueue(new WeakCallback<>(callback));
    }
    // endregion Tag Manipulation
    
}
