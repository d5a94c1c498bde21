package unnamed;

import com.talnorio.androidclient.model.order.OrderType;

/**
 * Static calls for the order type endpoints. Each wraps its callback in WeakCallback.
 */
public class OrderTypeService {
    private static OrderTypeApi getOrderTypeApi() {
        return ApiClients.getPrimaryClient().getService(OrderTypeApi.class);
    }

    interface OrderTypeApi {

        @bli("/order/types/delete")
        ApiCall<BaseResponse> deleteOrderType(@ParamMarker VoidRequest voidRequest);

        @bli("/order/types/all")
        ApiCall<OrderTypesResponse> getAllOrderTypes(@ParamMarker BaseRequest voidRequest);

        @bli("/order/types/save")
        ApiCall<SaveResponse> saveOrderType(@ParamMarker SaveOrderTypeRequest orderType);
    }

    public static void getOrderTypes(ApiCallback<OrderTypesResponse> callback) {
        getOrderTypeApi().getAllOrderTypes(new BaseRequest())
                .enqueue(new WeakCallback<>(callback));
    }

    /**
     * Saving replies with a SaveResponse rather than the saved OrderType.
     */
    public static void saveOrderType(OrderType orderType, final ApiCallback<SaveResponse> callback) {
        SaveOrderTypeRequest request = new SaveOrderTypeRequest(orderType);
        getOrderTypeApi().saveOrderType(request).enqueue(new WeakCallback<>(callback));
    }

    /**
     * The id to delete is sent wrapped in a VoidRequest, and the reply is only a BaseResponse.
     */
    public static void deleteOrderType(Long orderTypeId, ApiCallback<BaseResponse> callback) {
        VoidRequest voidRequest = new VoidRequest(orderTypeId);
        getOrderTypeApi().deleteOrderType(voidRequest)
                .enqueue(new WeakCallback<>(callback));
    }
}
