package unnamed;

import com.talnorio.androidclient.model.menu.Modifier;

/**
 * Static entry points for modifier calls; each call creates the service from the primary client.
 */
public class ModifierApi {

    /**
     * A generic Service for Modifier Management
     */
    interface ModifierService {

        @WriteEndpoint("/modifier/addmodifier")
        ApiCall<ModifierResponse> addModifier(@ParamMarker ModifierRequest request);

        @WriteEndpoint("/modifier/editmodifier")
        ApiCall<ModifierResponse> editModifier(@ParamMarker ModifierRequest request);

        @WriteEndpoint("/modifier/deletemodifier")
        ApiCall<BaseResponse> deleteModifier(@ParamMarker DeleteModifierRequest request);

        /**
         * Unlike the other calls here, this one is a read endpoint under /managemenu.
         */
        @ReadEndpoint("/managemenu/productCount")
        ApiCall<ProductCountResponse> fetchProductCount(@ParamMarker ProductCountRequest request);
    }

    private static ModifierService getModifierService() {
        return ApiClients.getPrimaryClient().create(ModifierService.class);
    }

    /**
     * Add a Modifier.
     * <p>
     *
     * @param modifier The {@link Modifier} to add.
     *                 <p>
     * @param callback A callback for the modifier updates.
     */
    public static void addModifier(Modifier modifier, ApiCallback<ModifierResponse> callback) {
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
    public static void editModifier(Modifier modifier, ApiCallback<ModifierResponse> callback) {
        getModifierService().editModifier(new ModifierRequest(modifier)).enqueue(new WeakCallback<>(callback));
    }

    /**
     * delete a Modifier.
     */
    public static void deleteModifier(Long modifierId, ApiCallback<BaseResponse> callback) {
        getModifierService().deleteModifier(new DeleteModifierRequest(modifierId)).enqueue(new WeakCallback<>(callback));
    }

    /**
     * fetch product count for a Modifier or a ModifierOption
     */
    public static void getProductCount(Long modifierId, Long modifierOptionId, ApiCallback<ProductCountResponse> callback) {
        // Pass a null modifierOptionId to count for the modifier alone; the request then carries
        // only modifierId.
        getModifierService().fetchProductCount(new ProductCountRequest(modifierId, modifierOptionId)).enqueue(new WeakCallback<>(callback));
    }

}
