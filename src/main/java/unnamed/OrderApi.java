/*
 * Static entry points for online order calls. Each method builds its request body, creates a
 * Retrofit service from the primary or the reports client, and enqueues the call asynchronously.
 * The caller's callback is wrapped in a WeakCallback. Order operations and settings go to the
 * primary client; only the summary goes to the reports client. Methods that take an order id send
 * nothing and never invoke the callback when the id is null.
 */
package unnamed;

import com.talnorio.androidclient.model.merchant.AppSetting;

import java.util.Date;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.PUT;

public class OrderApi {


    /**
     * Endpoints served by the primary client; setOnlineOrderEnabled and updateSettings share one
     * path and differ only in the body they send.
     */
    interface OnlineOrderService {
        @PUT("/order/online/list")
        Call<OnlineOrderListResponse> listOnlineOrders(@Body OrderListRequest request);

        @PUT("/order/online/approve")
        Call<BaseResponse> approveOrder(@Body OrderApproveRequest request);

        @PUT("/order/online/ready")
        Call<BaseResponse> markReady(@Body ReadyOrderRequest request);

        @PUT("/order/online/adddelay")
        Call<BaseResponse> addDelay(@Body AddDelayRequest request);

        @PUT("/onlineordersettings/editonlineordersettings")
        Call<OnlineSettingsResponse> setOnlineOrderEnabled(@Body OnlineOrderEnabledRequest request);

        @PUT("/onlineordersettings/editonlineordersettings")
        Call<OnlineSettingsResponse> updateSettings(@Body OnlineSettingsRequest request);

    }

    interface SummaryService {
        @POST("/order/online/summary")
        Call<SummaryResponse> getSummary(@Body SummaryRequest request);
    }


    /**
     * A new service proxy is created from the client on every call rather than kept.
     */
    private static OnlineOrderService orderService() {
        return ApiClient.getPrimaryClient().create(OnlineOrderService.class);
    }

    private static SummaryService summaryService() {
        return ApiClient.getReportsClient().create(SummaryService.class);
    }


    /**
     * The list request always filters on completion status 0 only.
     */
    public static void listOnlineOrders(Callback<OnlineOrderListResponse> callback) {
        Call<OnlineOrderListResponse> orderListCall = orderService().listOnlineOrders(new OrderListRequest());
        orderListCall.enqueue(new WeakCallback<>(callback));
    }

    public static void approveOrder(Long orderId, Callback<BaseResponse> callback) {
        if (orderId != null) {
            Call<BaseResponse> approveCall = orderService().approveOrder(new OrderApproveRequest(orderId));
            approveCall.enqueue(new WeakCallback<>(callback));
        }
    }

    /**
     * Rejection goes through the approve endpoint; the three-argument request constructor sets the
     * rejected status and the reason fields.
     */
    public static void rejectOrder(Long orderId, int rejectReason, String additionalRejectInfo, Callback<BaseResponse> callback) {
        if (orderId != null) {
            Call<BaseResponse> approveCall = orderService().approveOrder(new OrderApproveRequest(orderId, rejectReason, additionalRejectInfo));
            approveCall.enqueue(new WeakCallback<>(callback));
        }
    }

    public static void markReady(Long orderId, boolean isReady, boolean notify, Callback<BaseResponse> callback) {
        if (orderId != null) {
            Call<BaseResponse> approveCall = orderService().markReady(new ReadyOrderRequest(orderId, isReady, notify));
            approveCall.enqueue(new WeakCallback<>(callback));
        }
    }

    /**
     * delayMinutes is not checked here; AddDelayRequest splits it into hours and minutes.
     */
    public static void addDelay(int delayMinutes, Callback<BaseResponse> callback) {
        Call<BaseResponse> delayCall = orderService().addDelay(new AddDelayRequest(delayMinutes));
        delayCall.enqueue(new WeakCallback<>(callback));
    }


    /**
     * A null lastRefresh lets SummaryRequest choose the start time from the merchant's alert
     * setting.
     */
    public static void getSummary(Date lastRefresh, Callback<SummaryResponse> callback) {
        Call<SummaryResponse> summaryCall = summaryService().getSummary(new SummaryRequest(lastRefresh));
        summaryCall.enqueue(new WeakCallback<>(callback));
    }

    public static void setOnlineOrderEnabled(boolean isEnabled, Callback<OnlineSettingsResponse> callback) {
        Call<OnlineSettingsResponse> setCall = orderService().setOnlineOrderEnabled(new OnlineOrderEnabledRequest(isEnabled));
        setCall.enqueue(new WeakCallback<>(callback));
    }

    public static void updateSettings(AppSetting appSetting, Callback<OnlineSettingsResponse> callback) {
        Call<OnlineSettingsResponse> setCall = orderService().updateSettings(new OnlineSettingsRequest(appSetting));
        setCall.enqueue(new WeakCallback<>(callback));
    }

}
