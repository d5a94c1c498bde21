package unnamed;

import org.greenrobot.eventbus.EventBus;
import com.talnorio.androidclient.model.menu.MenuCategory;
import com.talnorio.androidclient.model.menu.MenuItem;
import com.talnorio.androidclient.talnorio;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.PUT;

/**
 * Static entry points for menu calls; each call creates the service from the primary client.
 */
public final class MenuApi {

    /**
     * A generic Service for Menu Management
     */
    interface MenuService {

        @POST("/managemenu/getMenuUpdates")
        Call<MenuUpdatesResponse> fetchMenuUpdates(@Body MenuUpdatesRequest request);

        @PUT("/managemenu/menuitem/addmenuitem")
        Call<MenuItemResponse> addMenuItem(@Body MenuItemRequest request);

        @PUT("/managemenu/menuitem/editmenuitem")
        Call<MenuItemResponse> editMenuItem(@Body MenuItemRequest request);

        @PUT("/managemenu/menuitem/deletemenuitem")
        Call<BaseResponse> deleteMenuItem(@Body DeleteMenuItemRequest request);

        @PUT("/managemenu/category/addcategory")
        Call<AddCategoryResponse> addCategory(@Body MenuCategoryRequest request);

        @PUT("/managemenu/category/editcategory")
        Call<BaseResponse> editCategory(@Body MenuCategoryRequest request);

        @PUT("/managemenu/category/deletecategory")
        Call<BaseResponse> deleteCategory(@Body CategoryIdRequest request);
    }

    private static MenuService getMenuService() {
        return ApiClient.getPrimaryClient().create(MenuService.class);
    }

    /**
     * Fetch the menu items (categories) for the merchant. Results will be stored locally.
     * <p>
     *
     * @param forceFullUpdate <code>true</code> to ignore cached data and fetch all items, <code>false</code> to apply changes to existing data.
     */
    public static void getMenuUpdates(boolean forceFullUpdate, Callback<MenuUpdatesResponse> callback) {
        // With forceFullUpdate the callback is invoked directly. Otherwise it goes through this
        // reference and is skipped once the reference is cleared.
        WeakReference weakCallback = new WeakReference(callback);

        // Build the request...
        MenuUpdatesRequest request = new MenuUpdatesRequest();

        // The stored time is in seconds and Date takes milliseconds: 90 s becomes 90000 ms.
        if (!forceFullUpdate) { // send the last update time if !forceFullUpdate
            long lastModifiedS = talnorio.getInstance().getMenuRegistry().getLastMenuUpdateDate();
            Date date = new Date(TimeUnit.SECONDS.toMillis(lastModifiedS));
            request.setModifiedSince(DateFormats.formatDateTime(date));
        }

        // Take note of the update time...
        long lastUpdatedTime = DateFormats.nowInSeconds();
        Call<MenuUpdatesResponse> menuUpdatesCall = getMenuService().fetchMenuUpdates(request);

        // Enqueue the call...
        menuUpdatesCall.enqueue(new Callback<MenuUpdatesResponse>() {
            @Override
            public void onResponse(Call<MenuUpdatesResponse> call, Response<MenuUpdatesResponse> response) {
                // A non-success HTTP status goes through onFailure, so callers get one failure
                // path.
                if (!response.isSuccessful()) {
                    onFailure(call, new RuntimeException(response.toString()));
                    return;
                }

                // Unpack the response...
                MenuUpdatesResponse menuUpdates = response.body();
                // A missing body or a not-OK body is logged and goes through onFailure.
                if (menuUpdates == null || !menuUpdates.isResponseOK()) {
                    Logger.debug("fail to get menu updates");
                    onFailure(call, new RuntimeException("fail to get menu updates"));
                    return;
                }

                // The true and false flags bracket the save, so listeners see the update in
                // progress for exactly the duration of saveMenuUpdates.
                FlagHolder flagHolder = new FlagHolder(true);
                EventBus.getDefault().post(flagHolder);
                Logger.debug("get menu updates successfully");
                // Saved before the callback runs, so the callback sees the stored menu.
                talnorio.getInstance().getMenuRegistry().handleMenuUpdateResponse(menuUpdates, lastUpdatedTime);
                flagHolder = new FlagHolder(false);
                EventBus.getDefault().post(flagHolder);
                if (forceFullUpdate && callback != null) {
                    callback.onResponse(call, response);
                } else {
                    if (weakCallback.get() != null) {
                        ((Callback)weakCallback.get()).onResponse(call, response);
                    }

                }
            }

            @Override
            public void onFailure(Call<MenuUpdatesResponse> call, Throwable t) {
                Logger.debug("MenuAPI.getMenuUpdates");
                Logger.debugThrowable(t);
                if (forceFullUpdate && callback != null) {
                    callback.onFailure(call, t);
                } else {
                    if (weakCallback.get() != null) {
                        ((Callback)weakCallback.get()).onFailure(call, t);
                    }

                }
            }
        });
    }

    /**
     * Add a MenuItem.
     * <p>
     *
     * @param item     The {@link MenuItem} to add. <p>
     * @param callback A callback for the menu updates.
     */
    public static void addMenuItem(MenuItem item, Callback<MenuItemResponse> callback) {
        getMenuService().addMenuItem(new MenuItemRequest(item)).enqueue(new WeakCallback<>(callback));
    }

    /**
     * Edit a MenuItem.
     * <p>
     *
     * @param item     The {@link MenuItem} to edit. <p>
     * @param callback A callback for the menu updates.
     */
    public static void editMenuItem(MenuItem item, Callback<MenuItemResponse> callback) {
        getMenuService().editMenuItem(new MenuItemRequest(item)).enqueue(new WeakCallback<>(callback));
    }

    public static void deleteMenuItem(Long id, boolean isDiscount, Callback<BaseResponse> callback) {
        getMenuService().deleteMenuItem(new DeleteMenuItemRequest(id, isDiscount)).enqueue(new WeakCallback<>(callback));
    }

    /**
     * Add a MenuCategory.
     * <p>
     *
     * @param category The {@link MenuCategory} to add. <p>
     * @param callback A callback for the menu updates.
     */
    public static void addCategory(MenuCategory category, Callback<AddCategoryResponse> callback) {
        getMenuService().addCategory(new MenuCategoryRequest(category)).enqueue(new WeakCallback<>(callback));
    }

    /**
     * Edit a MenuCategory.
     * <p>
     *
     * @param category The {@link MenuCategory} to edit. <p>
     * @param callback A callback for the menu updates.
     */
    public static void editCategory(MenuCategory category, Callback<BaseResponse> callback) {
        getMenuService().editCategory(new MenuCategoryRequest(category)).enqueue(new WeakCallback<>(callback));
    }

    /**
     * delete a MenuCategory.
     */
    public static void deleteCategory(Long categoryId, Callback<BaseResponse> callback) {
        getMenuService().deleteCategory(new CategoryIdRequest(categoryId)).enqueue(new WeakCallback<>(callback));
    }
}
