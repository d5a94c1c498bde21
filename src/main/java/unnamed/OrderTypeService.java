/*
 * Wraps the list, save and delete endpoints for order types. Each method builds its request body,
 * creates a fresh OrderTypeApi proxy from the primary client and enqueues the call with the
 * caller's callback wrapped in WeakCallback. Nothing is processed locally; replies go straight to
 * the callback.
 */
package unnamed;

import com.talnorio.androidclient.model.order.OrderType;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class OrderTypeService {
    private static OrderTypeApi getOrderTypeApi() {
        return ApiClient.getPrimaryClient().create(OrderTypeApi.class);
    }

    /**
     * All three endpoints are POSTs with a body, including the listing, which sends a plain
     * BaseRequest.
     */
    interface OrderTypeApi {

        @POST("/order/types/delete")
        Call<BaseResponse> deleteOrderType(@Body CustomerIdRequest voidRequest);

        @POST("/order/types/all")
        Call<OrderTypesResponse> getAllOrderTypes(@Body BaseRequest voidRequest);

        @POST("/order/types/save")
        Call<AddCategoryResponse> saveOrderType(@Body SaveOrderTypeRequest orderType);
    }

    /**
     * Lists every order type; the reply is parsed as an OrderTypesResponse.
     */
    public static void getOrderTypes(Callback<OrderTypesResponse> callback) {
        getOrderTypeApi().getAllOrderTypes(new BaseRequest())
                .enqueue(new WeakCallback<>(callback));
    }

    /**
     * Saving replies with a AddCategoryResponse rather than the saved OrderType.
     */
    public static void saveOrderType(OrderType orderType, final Callback<AddCategoryResponse> callback) {
        SaveOrderTypeRequest request = new SaveOrderTypeRequest(orderType);
        getOrderTypeApi().saveOrderType(request).enqueue(new WeakCallback<>(callback));
    }

    /**
     * The id to delete is sent wrapped in a CustomerIdRequest, and the reply is only a BaseResponse.
     */
    public static void deleteOrderType(Long orderTypeId, Callback<BaseResponse> callback) {
        CustomerIdRequest voidRequest = new CustomerIdRequest(orderTypeId);
        getOrderTypeApi().deleteOrderType(voidRequest)
                .enqueue(new WeakCallback<>(callback));
    }
}
