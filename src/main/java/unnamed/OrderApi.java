package unnamed;

import com.talnorio.androidclient.model.merchant.AppSetting;

import java.util.Date;

/**
 * Static entry points for online-order calls. Each one builds its request body, starts the call
 * and wraps the callback in WeakCallback.
 */
public class OrderApi {


    interface OnlineOrderService {
        @blj("/order/online/list")
        bjp<OnlineOrderListResponse> listOnlineOrders(@bku OrderListRequest request);

        @blj("/order/online/approve")
        bjp<BaseResponse> approveOrder(@bku OrderApproveRequest request);

        @blj("/order/online/ready")
        bjp<BaseResponse> markReady(@bku ReadyOrderRequest request);

        @blj("/order/online/adddelay")
        bjp<BaseResponse> addDelay(@bku AddDelayRequest request);

        /**
         * Both settings methods post to this same path and differ only in the request body.
         */
        @blj("/onlineordersettings/editonlineordersettings")
        bjp<OnlineSettingsResponse> setOnlineOrderEnabled(@bku OnlineOrderEnabledRequest request);

        @blj("/onlineordersettings/editonlineordersettings")
        bjp<OnlineSettingsResponse> updateSettings(@bku OnlineSettingsRequest request);

    }

    interface SummaryService {
        @bli("/order/online/summary")
        bjp<SummaryResponse> getSummary(@bku SummaryRequest request);
    }


    private static OnlineOrderService orderService() {
        return ApiClients.getPrimaryClient().r(OnlineOrderService.class);
    }

    /**
     * The summary goes through the reports client, while every other call here uses the primary
     * client.
     */
    private static SummaryService summaryService() {
        return ApiClients.getReportsClient().r(SummaryService.class);
    }


    public static void listOnlineOrders(bjr<OnlineOrderListResponse> callback) {
        bjp<OnlineOrderListResponse> orderListCall = orderService().listOnlineOrders(new OrderListRequest());
        orderListCall.n(new WeakCallback<>(callback));
    }

    /**
     * A null orderId sends nothing and the callback is never invoked. rejectOrder and markReady
     * behave the same way.
     */
    public static void approveOrder(Long orderId, bjr<BaseResponse> callback) {
        if (orderId != null) {
            bjp<BaseResponse> approveCall = orderService().approveOrder(new OrderApproveRequest(orderId));
            approveCall.n(new WeakCallback<>(callback));
        }
    }

    public static void rejectOrder(Long orderId, int rejectReason, String additionalRejectInfo, bjr<BaseResponse> callback) {
        if (orderId != null) {
            bjp<BaseResponse> approveCall = orderService().approveOrder(new OrderApproveRequest(orderId, rejectReason, additionalRejectInfo));
            approveCall.n(new WeakCallback<>(callback));
        }
    }

    public static void markReady(Long orderId, boolean isReady, boolean notify, bjr<BaseResponse> callback) {
        if (orderId != null) {
            bjp<BaseResponse> approveCall = orderService().markReady(new ReadyOrderRequest(orderId, isReady, notify));
            approveCall.n(new WeakCallback<>(callback));
        }
    }

    /**
     * No order id is sent with the delay. The minutes are formatted by AddDelayRequest.
     */
    public static void addDelay(int delayMinutes, bjr<BaseResponse> callback) {
        bjp<BaseResponse> delayCall = orderService().addDelay(new AddDelayRequest(delayMinutes));
        delayCall.n(new WeakCallback<>(callback));
    }


    /**
     * A null lastRefresh lets SummaryRequest choose the cutoff from the merchant settings.
     */
    public static void getSummary(Date lastRefresh, bjr<SummaryResponse> callback) {
        bjp<SummaryResponse> summaryCall = summaryService().getSummary(new SummaryRequest(lastRefresh));
        summaryCall.n(new WeakCallback<>(callback));
    }

    public static void setOnlineOrderEnabled(boolean isEnabled, bjr<OnlineSettingsResponse> callback) {
        bjp<OnlineSettingsResponse> setCall = orderService().setOnlineOrderEnabled(new OnlineOrderEnabledRequest(isEnabled));
        setCall.n(new WeakCallback<>(callback));
    }

    public static void updateSettings(AppSetting appSetting, bjr<OnlineSettingsResponse> callback) {
        bjp<OnlineSettingsResponse> setCall = orderService().updateSettings(new OnlineSettingsRequest(appSetting));
        setCall.n(new WeakCallback<>(callback));
    }

}
