/*
 * Static entry points for tag requests: adding, editing and deleting one tag, and applying or
 * removing a list of tags on one item. Each method builds a request body, gets a Retrofit service
 * proxy through service(), and enqueues the call asynchronously with the caller's callback wrapped
 * in a WeakCallback. Add and edit reply with a TagResponse; the other three reply with a
 * BaseResponse.
 */
package unnamed;

import com.talnorio.androidclient.model.menu.Tag;

import java.util.ArrayList;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class TagApi {
    
    // region Api Requests
    interface TagService {
        
        @POST("/tags/add")
        Call<TagResponse> callAdd(@Body() TagSaveRequest data);
        
        @POST("/tags/edit")
        Call<TagResponse> callEdit(@Body() TagSaveRequest data);
        
        @POST("/tags/delete")
        Call<BaseResponse> callDelete(@Body() TagRequest data);
        
        @POST("/tags/apply")
        Call<BaseResponse> callApply(@Body() TagApplyRequest data);
        
        @POST("/tags/remove")
        Call<BaseResponse> callRemove(@Body() TagApplyRequest data);
        
    }
    
    private static TagService service() {
        // A new service proxy is created on every call rather than cached.
        return ApiClient.getPrimaryClient().create(TagService.class);
    }
    // endregion Api Requests
    
    // region Tag Manipulation
    public static void addTag(Tag tag, Callback<TagResponse> callback) {
        service().callAdd(new TagSaveRequest(tag)).enqueue(new WeakCallback<>(callback));
    }
    
    public static void editTag(Tag tag, Callback<TagResponse> callback) {
        service().callEdit(new TagSaveRequest(tag)).enqueue(new WeakCallback<>(callback));
    }
    
    public static void deleteTag(Tag tag, Callback<BaseResponse> callback) {
        // Only the tag's id is sent for deletion.
        service().callDelete(new TagRequest(tag.getTagId())).enqueue(new WeakCallback<>(callback));
    }
    
    public static void applyTags(ArrayList<Tag> tags, String type, Long id, Callback<BaseResponse> callback) {
        // Arguments go to TagApplyRequest in the order id, type, tags; the type chooses which id
        // field is filled.
        service().callApply(new TagApplyRequest(id, type, tags)).enqueue(new WeakCallback<>(callback));
    }
    
    public static void removeTags(ArrayList<Tag> tags, String type, Long id, Callback<BaseResponse> callback) {
        service().callRemove(new TagApplyRequest(id, type, tags)).enqueue(new WeakCallback<>(callback));
    }
    // endregion Tag Manipulation
    
}
