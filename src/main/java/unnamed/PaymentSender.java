/*
 * Sends payment operations to the server's /payment endpoints through Retrofit, and builds
 * offline-queue tasks for the same endpoints. Methods that call the server build a call from a
 * fresh PaymentApi proxy and enqueue it asynchronously, either wrapping the caller's callback in
 * WeakCallback or, for submitPayment and submitSettleAll, in an inline callback that logs before
 * forwarding. The queue methods instead pack the request body with a key and a multi-line readable
 * detail into an ApiTask and pass it to the offline queue manager. Settle-all links both paths
 * through the app component's pending bulk settlement list: queueSettleAllReceipt adds the payment
 * ids and an OK reply in submitSettleAll removes them.
 */
package unnamed;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.order.OrderDetails;
import com.talnorio.androidclient.model.payment.PaymentDetails;
import com.talnorio.androidclient.model.payment.gateway.PaymentGateway;
import com.talnorio.androidclient.model.report.BaseTransactionInfo;
import com.talnorio.androidclient.talnorio;

import java.util.ArrayList;

import org.apache.commons.collections4.CollectionUtils;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;

public class PaymentSender {

  /**
   * Several methods post to the same path and differ only in body, header or reply type;
   * processPayment and processPaymentRecord send the same body, so choosing one only changes how
   * the reply is parsed.
   */
  static interface PaymentApi {
    /**
     * The X-POS-USID header carries the pending id of the object being sent, as text.
     */
    @POST("/payment/processPayment")
    Call<PaymentInfoRequest> processPayment(@Header("X-POS-USID") String usid, @Body Payment payment);

    @POST("/payment/processPayment")
    Call<BaseResponse> processPaymentRecord(@Header("X-POS-USID") String usid, @Body Payment payment);

    @POST("/payment/batchUpdateTIP")
    Call<PaymentsResponse> batchUpdateTipRequest(@Body OrderBatch record);

    @POST("/payment/capturePayment")
    Call<PaymentDetailsResponse> capturePaymentRequest(@Body CaptureOrdersRequest record);

    @POST("/payment/settle/all")
    Call<EmptyResponse> settleAllRequest(@Body SettleAllRequest record);

    @POST("/payment/batchUpdateTIP")
    Call<BaseResponse> batchUpdateTip(@Header("X-POS-USID") String usid, @Body OrderPaymentRequest record);

    @PUT("/payment/savesignature")
    Call<BaseResponse> saveSignature(@Body PaymentSignatureRequest request);

    @POST("/payment/capturePayment")
    Call<BaseResponse> capturePayment(@Header("X-POS-USID") String usid, @Body CaptureRequest record);

    @POST("/payment/settle/all")
    Call<BaseResponse> settleAll(@Header("X-POS-USID") String usid, @Body SettlementRequest record);

    @POST("/payment/refund")
    Call<ExchangeResponse> refundPayment(@Body RefundTransaction record);

    @POST("/payment/refund")
    Call<ExchangeResponse> refundPaymentRecord(@Body RefundTransaction record);

    @POST("/payment/cancel")
    Call<ExchangeResponse> cancelPayment(@Body RefundTransaction record);

    @POST("/payment/cancel")
    Call<ExchangeResponse> cancelPaymentRecord(@Body RefundTransaction record);

  }

  private static PaymentApi paymentApi() {
    // A new proxy is created from the primary client on every call; none is cached here.
    return ApiClient.getPrimaryClient().create(PaymentApi.class);
  }

  public static void recordPayment(final OrderDetails currentOrder, Payment payment, final Callback<PaymentInfoRequest> apiCallback) {
    // The caller's callback goes straight to Retrofit with no logging; a pending id of 17 is sent
    // as the header "17".
    Call<PaymentInfoRequest> call = paymentApi().processPayment("" + payment.getPendingId(), payment);
    call.enqueue(apiCallback);
  }

  public static void queuePaymentReceipt(OrderDetails currentOrder, Payment payment) {
    // Queues the payment for later delivery instead of calling the server; the task is keyed by
    // the order id.
    Logger.debug("recording payment " + payment.getPaymentResponse().getStatus() + ": " + currentOrder.getTransactionCode() + " type: " + payment.getPaymentRequest().getPaymentType() + " amount: " + CurrencyFormatter.formatCurrency(payment.getPaymentRequest().getAmount()));
    String detail = talnorio.getInstance().getString(R.string.ReceiptOrderNumber, currentOrder.getTransactionCode()) + '\n'
        + talnorio.getInstance().getString(R.string.TypePayment, payment.getPaymentRequest().getPaymentType()) + ' ' + payment.getPaymentResponse().getStatus() + '\n'
        + talnorio.getInstance().getString(R.string.AmountValue, CurrencyFormatter.formatCurrency(payment.getPaymentRequest().getAmount()) + '\n' + talnorio.getInstance().getAppComponent().getCurrentEmployee().getUserName());
    ApiTask apiTask = ApiTask.create("" + currentOrder.getId(), "/payment/processPayment", payment, detail);
    talnorio.getInstance().getOfflineQueueManager().enqueueTask(apiTask);
  }

  public static void submitPayment(final Payment payment, final Callback<BaseResponse> apiCallback) {
    Call<BaseResponse> call = paymentApi().processPaymentRecord("" + payment.getPendingId(), payment);
    // Logs the outcome first; the caller gets every onResponse, whether or not the HTTP status or
    // the body's response code was OK, and every onFailure, and a null callback only turns
    // forwarding off.
    call.enqueue(new Callback<BaseResponse>() {
      @Override
      public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
        if (response.isSuccessful()) {
          BaseResponse baseResponse = response.body();
          // isSuccessful covers HTTP 2xx only; the body's own response code decides the business
          // result.
          if (baseResponse.isResponseOK()) {
            Logger.debug("record " + payment.getPaymentResponse().getStatus() + " payment successful!\nid: " + payment.getPaymentRequest().getOrderId() + "\ntype: " + payment.getPaymentRequest().getPaymentType() + "\namount: " + CurrencyFormatter.formatCurrency(payment.getPaymentRequest().getAmount()) + "\ntip: " + CurrencyFormatter.formatCurrency(payment.getPaymentRequest().getTipAmount()));
          } else {
            Logger.debug("response error: " + baseResponse.getResponseCode());
          }
        } else {
          Logger.debug("record payment failed: " + payment.getPaymentRequest().getPaymentId());
        }
        if (apiCallback != null) {
          apiCallback.onResponse(call, response);
        }
      }

      @Override
      public void onFailure(Call<BaseResponse> call, Throwable t) {
        Logger.debug(call.request().url().toString());
        Logger.debugThrowable(t);
        if (apiCallback != null) {
          apiCallback.onFailure(call, t);
        }
      }
    });
  }

  public static void queueTipAdjustment(OrderDetails currentOrder, PaymentRequest payment) {
    // captureTxn is 1 unless the merchant's processor is VM, in which case it is 0.
    payment.setCaptureTxn(!talnorio.getInstance().getAppComponent().getMerchantData().isProcessorVM() ? 1 : 0);
    OrderBatch batch = new OrderBatch();
    batch.getOrders().add(payment);
    String detail = talnorio.getInstance().getString(R.string.AdjustTipOrderValue, currentOrder.getTransactionCode()) + '\n'
        + CurrencyFormatter.formatCurrency(batch.getTotalTipAmount()) + '\n'
        + talnorio.getInstance().getAppComponent().getCurrentEmployee().getUserName();
    // The key comes from the single order in the batch, so it equals the payment's order id.
    ApiTask apiTask = ApiTask.create("" + batch.getOrders().get(0).getOrderId(), "/payment/batchUpdateTIP", batch, detail);
    talnorio.getInstance().getOfflineQueueManager().enqueueTask(apiTask);
  }

  public static void submitBatchTip(OrderBatch record, final Callback<PaymentsResponse> apiCallback) {
    Call<PaymentsResponse> call = paymentApi().batchUpdateTipRequest(record);
    // submitBatchTip and submitBatchTipResult build the same call, each wrapping the callback in
    // WeakCallback.
    call.enqueue(new WeakCallback<>(apiCallback));
  }

  public static void submitBatchTipResult(OrderBatch record, final Callback<PaymentsResponse> apiCallback) {
    Call<PaymentsResponse> call = paymentApi().batchUpdateTipRequest(record);
    call.enqueue(new WeakCallback<>(apiCallback));
  }

  public static void queueBatchTipReceipt(OrderPaymentRequest record) {
    // Falls back to the generic Batch label when the record has no transaction code.
    String code = record.getTransactionCode() != null ? record.getTransactionCode() : talnorio.getInstance().getString(R.string.Batch);
    String detail = talnorio.getInstance().getString(R.string.AdjustTipOrderValue, code) + '\n'
        + CurrencyFormatter.formatCurrency(record.getTotalTipAmount()) + '\n'
        + talnorio.getInstance().getAppComponent().getCurrentEmployee().getUserName();
    ApiTask apiTask = ApiTask.create("" + record.getId(), "/payment/batchUpdateTIP", record, detail);
    talnorio.getInstance().getOfflineQueueManager().enqueueTask(apiTask);
  }

  public static void submitBatchRecord(OrderPaymentRequest record, final Callback<BaseResponse> apiCallback) {
    // Unlike submitBatchTip, this sends an OrderPaymentRequest with its pending id header and
    // parses a BaseResponse.
    Call<BaseResponse> call = paymentApi().batchUpdateTip(String.valueOf(record.getPendingId()), record);
    call.enqueue(new WeakCallback<>(apiCallback));
  }

  public static void queueSignatureReceipt(OrderDetails currentOrder, PaymentDetails currentPayment, String signatureImage) {
    PaymentSignatureRequest payment = new PaymentSignatureRequest();
    payment.setPaymentId(currentPayment.getId());
    payment.setSignature(signatureImage);
    String detail = talnorio.getInstance().getString(R.string.SaveSignatureOrder, currentOrder.getTransactionCode()) + '\n'
        + talnorio.getInstance().getAppComponent().getCurrentEmployee().getUserName();
    // Keyed by the payment id; the signature image string is sent as given.
    ApiTask apiTask = ApiTask.create("" + currentPayment.getId(), "/payment/savesignature", payment, detail);
    talnorio.getInstance().getOfflineQueueManager().enqueueTask(apiTask);
  }

  public static void submitSignature(PaymentSignatureRequest record, final Callback<BaseResponse> apiCallback) {
    Call<BaseResponse> call = paymentApi().saveSignature(record);
    call.enqueue(new WeakCallback<>(apiCallback));
  }

  public static void submitTransactionList(ArrayList<BaseTransactionInfo> record, final Callback<PaymentDetailsResponse> apiCallback) {
    // Wraps the transaction list in a CaptureOrdersRequest for the capture endpoint.
    Call<PaymentDetailsResponse> call = paymentApi().capturePaymentRequest(new CaptureOrdersRequest(record));
    call.enqueue(new WeakCallback<>(apiCallback));
  }

  public static void queueCaptureReceipt(CaptureRequest captureRecord, Long captureId) {
    String detail = talnorio.getInstance().getString(R.string.CapturePayments) + '\n'
        + talnorio.getInstance().getString(R.string.TotalValue, captureRecord.getCaptureRequestCount()) + '\n'
        + talnorio.getInstance().getString(R.string.SuccessfulValue, captureRecord.getSuccessfulCaptureCount());
    // The task is keyed by the supplied captureId, and its detail shows the total and successful
    // capture counts.
    ApiTask apiTask = ApiTask.create("" + captureId, "/payment/capturePayment", captureRecord, detail);
    talnorio.getInstance().getOfflineQueueManager().enqueueTask(apiTask);
  }

  public static void submitCapture(CaptureRequest record, final Callback<BaseResponse> apiCallback) {
    Call<BaseResponse> call = paymentApi().capturePayment("" + record.getPendingId(), record);
    call.enqueue(new WeakCallback<>(apiCallback));
  }

  public static void fetchSettlementQuery(final Callback<EmptyResponse> apiCallback) {
    SettleAllRequest settleAllRequest = new SettleAllRequest();
    // When the gateway cannot adjust tips on sales, the request also asks for capture before
    // settling; otherwise that flag keeps its default.
    if (!PaymentGateway.getInstance().supports(PaymentGateway.GatewayFeature.SaleTipAdjust)) {
      settleAllRequest.setCaptureAndSettle(true);
    }
    Call<EmptyResponse> call = paymentApi().settleAllRequest(settleAllRequest);
    call.enqueue(new WeakCallback<>(apiCallback));
  }

  public static void queueSettleAllReceipt(SettlementRequest settleRecord) {
    // A null record, a missing inner request or an empty id list is logged and returns without
    // queueing or recording anything.
    if (settleRecord == null || settleRecord.getSettleAllRequest() == null || CollectionUtils.isEmpty(settleRecord.getSettleAllRequest().getPaymentsToBeSettled())) {
      Logger.debug("empty record settle all");
      return;
    }
    // The last payment id keys the task; for example [101, 102, 105] gives "105".
    Long settleId = settleRecord.getSettleAllRequest().getPaymentsToBeSettled().get(settleRecord.getSettleAllRequest().getPaymentsToBeSettled().size() - 1);
    SettlementSummary settlementSummary = settleRecord.getPaymentResponse();
    String encrypt = talnorio.getInstance().getString(R.string.SettleTransactions) + '\n'
        + talnorio.getInstance().getString(R.string.NumberOfTransactionsValue, settlementSummary.getNoOfTxnsSettled().toString()) + '\n'
        + talnorio.getInstance().getString(R.string.TotalAmountSettledValue, CurrencyFormatter.formatCurrency(settlementSummary.getTotalSettlementAmount()));

    // The ids are marked pending before the task is queued, so they stay marked until a settle
    // reply in submitSettleAll reports OK.
    talnorio.getInstance().getAppComponent().addPendingBulkSettlement(settleRecord.getSettleAllRequest().getPaymentsToBeSettled());
    ApiTask apiTask = ApiTask.create("" + settleId, "/payment/settle/all", settleRecord, encrypt);
    talnorio.getInstance().getOfflineQueueManager().enqueueTask(apiTask);
  }

  /**
   * The caller's callback receives every onFailure and every HTTP-successful response, including
   * non-OK ones. A non-2xx response is logged and also forwarded to the caller.
   */
  public static void submitSettleAll(final SettlementRequest settleRecord, final Callback<BaseResponse> apiCallback) {
    Call<BaseResponse> call = paymentApi().settleAll("" + settleRecord.getPendingId(), settleRecord);
    call.enqueue(new Callback<BaseResponse>() {
      @Override
      public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
        if (response.isSuccessful()) {
          BaseResponse baseResponse = response.body();
          if (baseResponse.isResponseOK()) {
            Logger.debug("record settlement success");
            // Pending ids are cleared only on a 2xx reply whose body reports OK; a rejected or
            // failed settle leaves them pending.
            talnorio.getInstance().getAppComponent().removePendingBulkSettlement(settleRecord.getSettleAllRequest().getPaymentsToBeSettled());
          } else {
            Logger.debug("record settlement failed: " + baseResponse.getResponseCode().getStatusCode() + " - " + baseResponse.getResponseCode().getStatusMessage());
          }
          if (apiCallback != null) {
            apiCallback.onResponse(call, response);
          }
        } else {
          Logger.debug("code: " + response.code() + " message: " + response.message());
          if (apiCallback != null) {
            apiCallback.onResponse(call, response);
          }
        }
      }

      @Override
      public void onFailure(Call<BaseResponse> call, Throwable t) {
        Logger.debug(call.request().url().toString());
        Logger.debugThrowable(t);
        if (apiCallback != null) {
          apiCallback.onFailure(call, t);
        }
      }
    });
  }

  public static void submitRefund(RefundTransaction record, final Callback<ExchangeResponse> apiCallback) {
    // submitRefund and submitRefundRecord build equivalent calls to the refund path.
    Call<ExchangeResponse> call = paymentApi().refundPayment(record);
    call.enqueue(new WeakCallback<>(apiCallback));
  }

  public static void submitRefundRecord(RefundTransaction record, final Callback<ExchangeResponse> apiCallback) {
    Call<ExchangeResponse> call = paymentApi().refundPaymentRecord(record);
    call.enqueue(new WeakCallback<>(apiCallback));
  }

  public static void submitRefundRequest(Refund record, final Callback<ExchangeResponse> apiCallback) {
    // Wraps a bare Refund in a RefundTransaction and posts it to /payment/cancel.
    RefundTransaction refundTransaction = new RefundTransaction();
    refundTransaction.setRefundRequest(record);
    Call<ExchangeResponse> call = paymentApi().cancelPayment(refundTransaction);
    call.enqueue(new WeakCallback<>(apiCallback));
  }

  public static void submitCancel(RefundTransaction record, final Callback<ExchangeResponse> apiCallback) {
    // Posts an already built RefundTransaction to the cancel path and parses the reply as
    // ExchangeResponse.
    Call<ExchangeResponse> call = paymentApi().cancelPaymentRecord(record);
    call.enqueue(new WeakCallback<>(apiCallback));
  }
}
