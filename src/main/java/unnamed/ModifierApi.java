package unnamed;

import com.talnorio.androidclient.model.menu.Modifier;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.PUT;

/**
 * Static entry points for modifier calls; each call creates the service from the primary client.
 */
public class ModifierApi {

    /**
     * A generic Service for Modifier Management
     */
    interface ModifierService {

        @PUT("/modifier/addmodifier")
        Call<ModifierResponse> addModifier(@Body ModifierRequest request);

        @PUT("/modifier/editmodifier")
        Call<ModifierResponse> editModifier(@Body ModifierRequest request);

        @PUT("/modifier/deletemodifier")
        Call<BaseResponse> deleteModifier(@Body DeleteModifierRequest request);

        /**
         * Unlike the other calls here, this one is a read endpoint under /managemenu.
         */
        @POST("/managemenu/productCount")
        Call<ProductCountResponse> fetchProductCount(@Body ProductCountRequest request);
    }

    private static ModifierService getModifierService() {
        return ApiClient.getPrimaryClient().create(ModifierService.class);
    }

    /**
     * Add a Modifier.
     * <p>
     *
     * @param modifier The {@link Modifier} to add.
     *                 <p>
     * @param callback A callback for the modifier updates.
     */
    public static void addModifier(Modifier modifier, Callback<ModifierResponse> callback) {
        getModifierService().addModifier(new ModifierRequest(modifier)).enqueue(new WeakCallback<>(callback));
    }

    /**
     * Edit a Modifier.
     * <p>
     *
     * @param modifier The {@link Modifier} to edit.
     *                 <p>
     * @param callback A callback for the modifier updates.
     */
    public static void editModifier(Modifier modifier, Callback<ModifierResponse> callback) {
        getModifierService().editModifier(new ModifierRequest(modifier)).enqueue(new WeakCallback<>(callback));
    }

    /**
     * delete a Modifier.
     */
    public static void deleteModifier(Long modifierId, Callback<BaseResponse> callback) {
        getModifierService().deleteModifier(new DeleteModifierRequest(modifierId)).enqueue(new WeakCallback<>(callback));
    }

    /**
     * fetch product count for a Modifier or a ModifierOption
     */
    public static void getProductCount(Long modifierId, Long modifierOptionId, Callback<ProductCountResponse> callback) {
        // Pass a null modifierOptionId to count for the modifier alone; the request then carries
        // only modifierId.
        getModifierService().fetchProductCount(new ProductCountRequest(modifierId, modifierOptionId)).enqueue(new WeakCallback<>(callback));
    }

}
