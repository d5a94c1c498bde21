/*
 * Exposes the order REST endpoints as static methods that build request bodies and enqueue
 * Retrofit calls on a fresh OrderApi proxy from the primary client. Most calls wrap the caller's
 * callback in WeakCallback. getOrderById and getRefundReceipt instead use anonymous callbacks that
 * post-process the body before forwarding it. saveOrder and deleteOrder do not call the server:
 * they put an ApiTask with a readable summary on the offline queue and update the local order
 * store, while sendSaveOrder and sendDeleteOrder do the actual send. getOrderHistory works out the
 * date window that is sent with a search.
 */
package unnamed;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.employee.Employee;
import com.talnorio.androidclient.model.order.OrderDetails;
import com.talnorio.androidclient.model.order.OrderItem;
import com.talnorio.androidclient.model.order.RefundedOrderDetails;
import com.talnorio.androidclient.model.order.RefundedOrderItem;
import com.talnorio.androidclient.model.payment.PaymentDetails;
import com.talnorio.androidclient.talnorio;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;

public class OrderService {

    /**
     * A new proxy is created on every call; nothing is cached here.
     */
    private static OrderApi getOrderApi() {
        return ApiClient.getPrimaryClient().create(OrderApi.class);
    }


    /**
     * Each method maps to one endpoint. saveOrder and deleteOrder carry the pending request id in
     * the X-POS-USID header; the others send only a body.
     */
    interface OrderApi {

        @PUT("/order/saveorder")
        Call<BaseResponse> saveOrder(@Header("X-POS-USID") String requestId, @Body OrderSaveRequest request);

        @POST("/order/deleteorder")
        Call<BaseResponse> deleteOrder(@Header("X-POS-USID") String requestId, @Body VoidOrderRequest request);

        @POST("/order/associateCustomer")
        Call<BaseResponse> associateCustomer(@Body OrderCustomerLinkRequest request);

        @POST("/order/getallunpaidorderids")
        Call<OpenOrdersResponse> getAllUnpaidOrderIds(@Body BaseRequest request);

        @POST("/order/getorderbyid")
        Call<OrderDetailsResponse> getOrderById(@Body OrderRequest request);

        @POST("/order/getorderhistory")
        Call<OrderHistoryResponse> getOrderHistory(@Body SearchOrderHistoryRequest request);

        @POST("/order/refundReceipt")
        Call<RefundResponse> getRefundReceipt(@Body RefundRequest request);

        @POST("/order/notifyorderdetails")
        Call<BaseResponse> notifyOrderDetails(@Body RefundNotificationRequest request);

        @POST("/order/transfer")
        Call<BaseResponse> transferOrder(@Body TransferOrderRequest request);

        /**
         * The only GET, with no request body.
         */
        @GET("/generalsettings/ticket")
        Call<TicketResponse> getReceiptSettings();

    }

    /**
     * Queues the save for later sending instead of calling the server now. Items and payments are
     * read first so they can be put back after the local save. Between preSave and postSave the
     * order is in its stripped form.
     */
    public static void saveOrder(OrderDetails orderDetails) {
        final OrderSaveRequest request = new OrderSaveRequest(orderDetails);
        //Save Order in Database
        ArrayList<OrderItem> items = orderDetails.getOrderItems();
        ArrayList<PaymentDetails> tmpPayments = orderDetails.getPaymentDetails();
        orderDetails.preSave();
        // Payments stay null while the task is queued and the local copy is stored, and are
        // restored at the end.
        orderDetails.setPaymentDetails(null);
        Employee emp = talnorio.getInstance().getAppComponent().getCurrentEmployee();
        // With no signed-in employee the name is an empty string, not null.
        String username = emp == null ? "" : emp.getUserName();
        // Summary text for the queued task. For a voided order it reads "Void Order #" plus the
        // code, then the void reason, then the total, due and user lines. Otherwise it reads "Save
        // Order #" plus the code, followed by the same lines.
        String value = "Total: " + orderDetails.getOrderAmount() +
                "\nDue: " + CurrencyFormatter.formatCurrency(orderDetails.getAmountRemainingToBePaid()) +
                "\n" + username;

        if (orderDetails.getVoidInfo() != null) {
            value = "Void Order #" + orderDetails.getTransactionCode() + "\n" +
                    orderDetails.getVoidInfo().getVoidReasonStr() + "\n" +
                    value;
        } else {
            value = "Save Order #" + orderDetails.getTransactionCode() + "\n" +
                    value;
        }

        // The order id is the task key, so getId() must be non-null here or toString throws.
        ApiTask task = ApiTask.create(orderDetails.getId().toString(), "/order/saveorder", request, value);
        talnorio.getInstance().getOfflineQueueManager().enqueueTask(task);

        // Stored while payments are still null; items and payments are put back only after this,
        // followed by postSave.
        talnorio.getInstance().getOrderManager().getOrderStore().saveLocalOrder(orderDetails);
        orderDetails.setOrderItems(items);
        orderDetails.setPaymentDetails(tmpPayments);
        orderDetails.postSave();
    }

    /**
     * Same strip, store and restore sequence as saveOrder, but it sends at once through
     * sendSaveOrder instead of the offline queue. The callback can run after this method has
     * already restored the order.
     */
    public static void saveOrderWithCallback(OrderDetails orderDetails, Callback<BaseResponse> callback) {
        final OrderSaveRequest request = new OrderSaveRequest(orderDetails);
        //Save Order in Database
        ArrayList<OrderItem> items = orderDetails.getOrderItems();
        ArrayList<PaymentDetails> tmpPayments = orderDetails.getPaymentDetails();
        orderDetails.preSave();
        orderDetails.setPaymentDetails(null);

        sendSaveOrder(request, callback);

        talnorio.getInstance().getOrderManager().getOrderStore().saveLocalOrder(orderDetails);
        orderDetails.setOrderItems(items);
        orderDetails.setPaymentDetails(tmpPayments);
        orderDetails.postSave();
    }

    public static void sendSaveOrder(OrderSaveRequest request, Callback<BaseResponse> callback) {
        // With no pending id the header is sent as an empty string.
        String requestId = request.getPendingId() != null ? request.getPendingId().toString() : "";
        getOrderApi().saveOrder(requestId, request)
                .enqueue(new WeakCallback<>(callback));
    }

    /**
     * Orders that were never saved (null or 0 id) are skipped, with nothing queued and nothing
     * removed. Otherwise a void request is queued with a message built from the DeleteOrderValue
     * string plus the user name. The local copy is deleted at once, without waiting for the
     * server.
     */
    public static void deleteOrder(OrderDetails orderDetails) {
        if (orderDetails.getId() == null || orderDetails.getId().equals(0L)) return;

        VoidOrderRequest voidOrderRequest = new VoidOrderRequest(orderDetails);
        //use it to void order in server
        String message = talnorio.getInstance().getString(R.string.DeleteOrderValue,
                orderDetails.getTransactionCode());
        Employee emp = talnorio.getInstance().getAppComponent().getCurrentEmployee();
        message += "\n" + (emp == null ? "" : emp.getUserName());
        ApiTask task = ApiTask.create(orderDetails.getId().toString(), "/order/deleteorder", voidOrderRequest, message);
        talnorio.getInstance().getOfflineQueueManager().enqueueTask(task);

        //Remove order from database
        talnorio.getInstance().getOrderManager().getOrderStore().deleteLocalOrder(orderDetails.getId());
    }

    public static void sendDeleteOrder(VoidOrderRequest voidOrderRequest, Callback<BaseResponse> callback) {
        // Same header rule as sendSaveOrder: an empty string when there is no pending id.
        String requestId = voidOrderRequest.getPendingId() != null ? voidOrderRequest.getPendingId().toString() : "";
        getOrderApi()
                .deleteOrder(requestId, voidOrderRequest)
                .enqueue(new WeakCallback<>(callback));
    }

    /**
     * Identical to associateCustomerFlagged except for the last OrderCustomerLinkRequest argument,
     * which is false here and true there.
     */
    public static void associateCustomer(Long orderId, Long customerId, boolean checkDuplicate, Callback<BaseResponse> callback) {
        getOrderApi().associateCustomer(
                new OrderCustomerLinkRequest(orderId, customerId, checkDuplicate, false))
                .enqueue(new WeakCallback<>(callback));
    }

    public static void associateCustomerFlagged(Long orderId, Long customerId, boolean checkDuplicate, Callback<BaseResponse> callback) {
        getOrderApi().associateCustomer(
                new OrderCustomerLinkRequest(orderId, customerId, checkDuplicate, true))
                .enqueue(new WeakCallback<>(callback));
    }

    /**
     * The body is a plain BaseRequest with no extra fields.
     */
    public static void getUnpaidOrderIds(Callback<OpenOrdersResponse> callback) {
        getOrderApi().getAllUnpaidOrderIds(new BaseRequest())
                .enqueue(new WeakCallback<>(callback));
    }

    /**
     * Before forwarding a successful body, normalizes the order: converts unicode to emoji, sorts
     * items, each item's add-ons and sub-items, and the order discounts by sequence, then calls
     * metaDataToMeta. The callback gets the same response object, so it sees the sorted lists. A
     * null callback is allowed.
     */
    public static void getOrderById(Long orderId, final Callback<OrderDetailsResponse> callback) {
        OrderRequest request = new OrderRequest(orderId);
        getOrderApi().getOrderById(request).enqueue(new Callback<OrderDetailsResponse>() {
            @Override
            public void onResponse(Call<OrderDetailsResponse> call, Response<OrderDetailsResponse> response) {
                if (response.isSuccessful()) {
                    OrderDetails details = response.body().getOrderDetails();
                    if (details != null) {
                        details.convertUnicodeToEmoji();
                        // Sorts the held lists in place; every sequence must be non-null for
                        // compareTo.
                        Collections.sort(details.getOrderItems(), (o1, o2) -> o1.getSequence().compareTo(o2.getSequence()));

                        for (OrderItem item : details.getOrderItems()) {
                            Collections.sort(item.getAddOns(), (o1, o2) -> o1.getSequence().compareTo(o2.getSequence()));
                            Collections.sort(item.getSubItems(), (o1, o2) -> o1.getSequence().compareTo(o2.getSequence()));
                        }
                        Collections.sort(details.getOrderDiscounts(), (o1, o2) -> o1.getSequence().compareTo(o2.getSequence()));
                        details.metaDataToMeta();
                        Logger.debug("get order " + details.getTransactionCode());
                    }
                }
                // Non-successful responses are forwarded too, unchanged.
                if (callback != null) {
                    callback.onResponse(call, response);
                }
            }

            @Override
            public void onFailure(Call<OrderDetailsResponse> call, Throwable t) {
                Logger.debug(call.request().url().toString());
                Logger.debugThrowable(t);
                if (callback != null) {
                    callback.onFailure(call, t);
                }
            }
        });
    }


    /**
     * Fills the date window on the caller's criteria object before sending. A non-empty search
     * string searches the last three months up to now. With no search string, restaurants get one
     * business day bounded by the store close hour, and other merchants send no dates.
     */
    public static void getOrderHistory(SearchOrderHistoryRequest.SearchCriteria searchCriteria, Callback<OrderHistoryResponse> callback) {
        Date endDate = new Date();
        Calendar cal = Calendar.getInstance();
        // getSearchString must be non-null here, since length() is called on it.
        if (searchCriteria.getSearchString().length() > 0) {
            //last 3 months
            cal.add(Calendar.MONTH, -3);
            Date startDate = cal.getTime();
            searchCriteria.setEndDate(DateFormats.formatDateTime(endDate));
            searchCriteria.setStartDate(DateFormats.formatDateTime(startDate));
        } else {
            if (talnorio.getInstance().getAppComponent().getMerchantData().merchantDetails().isRestaurant()) {
                // Restaurants see the current business day, bounded by the store's close hour
                int closeHour = 4;
                if (talnorio.getInstance().getAppComponent().getMerchantData().currentStore().getBusinessCloseHour().length() > 0) {
                    cal.setTime(DateFormats.parseTime24(talnorio.getInstance().getAppComponent().getMerchantData().currentStore().getBusinessCloseHour()));
                    closeHour = cal.get(Calendar.HOUR_OF_DAY);
                }
                Date now = new Date();
                cal.setTime(now);
                int hour = cal.get(Calendar.HOUR_OF_DAY);
                int min = cal.get(Calendar.MINUTE);
                int sec = cal.get(Calendar.SECOND);
                // Before the close hour, the current business day began yesterday. Example with
                // closeHour 4: at 02:30 the window runs from yesterday 04:00 to today 04:00; at
                // 10:00, or at exactly 04:00:00, it runs from today 04:00 to tomorrow 04:00.
                boolean checkYesterday = hour < closeHour || (hour == closeHour && (min < 0 || min == 0 && sec < 0));

                Calendar calendar2 = Calendar.getInstance();
                calendar2.setTime(now);
                // Anchors calendar2 at today's close hour with zero minutes and seconds;
                // milliseconds keep the value from now.
                calendar2.set(Calendar.HOUR_OF_DAY, closeHour);
                calendar2.set(Calendar.MINUTE, 0);
                calendar2.set(Calendar.SECOND, 0);

                Date startDate;
                Date endDate2;
                if (checkYesterday) {
                    endDate2 = calendar2.getTime();
                    // Steps back 24 hours from the anchor to get the start of the window.
                    calendar2.add(Calendar.HOUR_OF_DAY, -24);
                    startDate = calendar2.getTime();
                } else {
                    startDate = calendar2.getTime();
                    calendar2.add(Calendar.HOUR_OF_DAY, 24);
                    endDate2 = calendar2.getTime();
                }
                searchCriteria.setEndDate(DateFormats.formatDateTime(endDate2));
                searchCriteria.setStartDate(DateFormats.formatDateTime(startDate));
            } else {
                // Both dates are cleared so that values left on a reused criteria object are not
                // sent.
                searchCriteria.setStartDate(null);
                searchCriteria.setEndDate(null);
            }
        }
        SearchOrderHistoryRequest request = new SearchOrderHistoryRequest(searchCriteria);
        getOrderApi().getOrderHistory(request).enqueue(new WeakCallback<>(callback));
    }


    /**
     * Looks up specific orders, always limited to the last three months up to now; the criteria
     * carry only the ids and the dates.
     */
    public static void getOrderHistoryByIds(ArrayList<Long> orderIds, Callback<OrderHistoryResponse> callback) {
        SearchOrderHistoryRequest.SearchCriteria searchCriteria = new SearchOrderHistoryRequest.SearchCriteria(orderIds);
        Date endDate = new Date();
        Calendar cal = Calendar.getInstance();
        //last 3 months
        cal.add(Calendar.MONTH, -3);
        Date startDate = cal.getTime();
        searchCriteria.setEndDate(DateFormats.formatDateTime(endDate));
        searchCriteria.setStartDate(DateFormats.formatDateTime(startDate));

        SearchOrderHistoryRequest request = new SearchOrderHistoryRequest(searchCriteria);
        getOrderApi().getOrderHistory(request).enqueue(new WeakCallback<>(callback));
    }

    /**
     * On success, fills in the refund details before forwarding. It sets refundId and refundOid on
     * them, and copies the customer and the original order from the original order details. Each
     * refunded item gets the product and product id of the original item whose id matches its
     * order-details id. A missing body or a not-OK status becomes an AppException sent to this
     * callback's own onFailure, which forwards it.
     */
    public static void getRefundReceipt(Long refundId, Long refundOid, final Callback<RefundResponse> callback) {
        getOrderApi().getRefundReceipt(new RefundRequest(refundId))
                .enqueue(new Callback<RefundResponse>() {
                    @Override
                    public void onResponse(Call<RefundResponse> call, Response<RefundResponse> response) {
                        RefundResponse refundResponse = response.body();
                        if (response.isSuccessful() && refundResponse.isResponseOK()) {
                            // With no callback there is nothing to deliver to, so the filling-in
                            // is skipped.
                            if (callback == null) return;
                            RefundedOrderDetails details = refundResponse.getRefundOrderDetails();
                            details.setRefundId(refundId);
                            details.setId(refundOid);
                            details.setCustomer(refundResponse.getOriginalOrderDetails().getCustomer());
                            details.setOriginalOrderDetails(refundResponse.getOriginalOrderDetails());
                            // Nested scan where the first match wins; refunded items with no match
                            // keep their existing product.
                            for (RefundedOrderItem refundedItem : refundResponse.getRefundOrderDetails().getRefundedOrderItems()) {
                                for (OrderItem item : refundResponse.getOriginalOrderDetails().getOrderItems()) {
                                    if (refundedItem.getOrderDetailsId().equals(item.getId())) {
                                        refundedItem.setProduct(item.getProduct());
                                        refundedItem.setProductId(item.getProductId());
                                        break;
                                    }
                                }
                            }

                            callback.onResponse(call, response);
                        } else if (refundResponse == null) {
                            onFailure(call, new AppException(response.code() + " - " + response.message()));
                        } else {
                            StatusResponse statusError = refundResponse.getResponseCode();
                            onFailure(call, new AppException(statusError.getStatusCode() + " - " +
                                    statusError.getDescription()));
                        }
                    }

                    @Override
                    public void onFailure(Call<RefundResponse> call, Throwable t) {
                        Logger.debug("Request failed " + call.request().url().toString());
                        if (callback != null) {
                            callback.onFailure(call, t);
                        }
                    }
                });
    }

    /**
     * Null or zero payment and refund ids are left off the request. Email and text differ only in
     * the third constructor argument, 0 or 1.
     */
    public static void notifyOrderByEmail(String recipient, Long orderId, Long paymentId, Long refundId, Callback<BaseResponse> callback) {
        RefundNotificationRequest notifyRequest = new RefundNotificationRequest(recipient, orderId, 0L);
        if (paymentId != null && paymentId != 0L) {
            notifyRequest.setPaymentInfoId(paymentId);
        }

        if (refundId != null && refundId != 0L) {
            notifyRequest.setRefundNumber(refundId);
        }
        // Replies go straight to the caller through WeakCallback, without post-processing.
        getOrderApi().notifyOrderDetails(notifyRequest).enqueue(new WeakCallback<>(callback));

    }

    public static void notifyOrderByText(String recipient, Long orderId, Long paymentId, Long refundId, Callback<BaseResponse> callback) {
        RefundNotificationRequest notifyRequest = new RefundNotificationRequest(recipient, orderId, 1L);
        if (paymentId != null && paymentId != 0L) {
            notifyRequest.setPaymentInfoId(paymentId);
        }

        if (refundId != null && refundId != 0L) {
            notifyRequest.setRefundNumber(refundId);
        }
        getOrderApi().notifyOrderDetails(notifyRequest).enqueue(new WeakCallback<>(callback));
    }

    /**
     * The employeeId is sent as ownedBy in the request.
     */
    public static void transferOrder(Long orderId, Long employeeId, Callback<BaseResponse> callback) {
        getOrderApi().transferOrder(new TransferOrderRequest(orderId, employeeId))
                .enqueue(new WeakCallback<>(callback));
    }

    /**
     * The settings reply is parsed as a TicketResponse.
     */
    public static void getReceiptSettings(Callback<TicketResponse> callback) {
        getOrderApi().getReceiptSettings().enqueue(new WeakCallback<>(callback));
    }
}
