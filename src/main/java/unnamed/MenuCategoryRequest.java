/*
 * Request body that wraps one menu category under the key "category" for the add and edit category
 * calls.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.model.menu.MenuCategory;

public class MenuCategoryRequest extends BaseRequest {

    @Expose
    @SerializedName("category")
    private final MenuCategory category;

    public MenuCategoryRequest(MenuCategory category) {
        this.category = category;
    }
}
