package unnamed;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.order.OrderDetails;
import com.talnorio.androidclient.model.payment.PaymentDetails;
import com.talnorio.androidclient.model.payment.gateway.PaymentGateway;
import com.talnorio.androidclient.model.report.BaseTransactionInfo;
import com.talnorio.androidclient.talnorio;

import java.util.ArrayList;

import org.apache.commons.collections4.CollectionUtils;

public class PaymentSender {

  /**
   * Several pairs share one path and differ only in response type or the X-POS-USID header. The
   * path strings must match those given to ApiTask.create.
   */
  static interface PaymentApi {
    @HttpPost("/payment/processPayment")
    ApiCall<PaymentInfoRequest> processPayment(@HttpHeader("X-POS-USID") String usid, @ParamMarker Payment payment);

    @HttpPost("/payment/processPayment")
    ApiCall<BaseResponse> processPaymentRecord(@HttpHeader("X-POS-USID") String usid, @ParamMarker Payment payment);

    @HttpPost("/payment/batchUpdateTIP")
    ApiCall<PaymentsResponse> batchUpdateTipRequest(@ParamMarker OrderBatch record);

    @HttpPost("/payment/capturePayment")
    ApiCall<PaymentDetailsResponse> capturePaymentRequest(@ParamMarker CaptureOrdersRequest record);

    @HttpPost("/payment/settle/all")
    ApiCall<EmptyResponse> settleAllRequest(@ParamMarker SettleAllRequest record);

    @HttpPost("/payment/batchUpdateTIP")
    ApiCall<BaseResponse> batchUpdateTip(@HttpHeader("X-POS-USID") String usid, @ParamMarker OrderPaymentRequest record);

    @HttpPut("/payment/savesignature")
    ApiCall<BaseResponse> saveSignature(@ParamMarker PaymentSignatureRequest request);

    @HttpPost("/payment/capturePayment")
    ApiCall<BaseResponse> capturePayment(@HttpHeader("X-POS-USID") String usid, @ParamMarker CaptureRequest record);

    @HttpPost("/payment/settle/all")
    ApiCall<BaseResponse> settleAll(@HttpHeader("X-POS-USID") String usid, @ParamMarker SettlementRequest record);

    @HttpPost("/payment/refund")
    ApiCall<ExchangeResponse> refundPayment(@ParamMarker RefundTransaction record);

    @HttpPost("/payment/refund")
    ApiCall<ExchangeResponse> refundPaymentRecord(@ParamMarker RefundTransaction record);

    @HttpPost("/payment/cancel")
    ApiCall<ExchangeResponse> cancelPayment(@ParamMarker RefundTransaction record);

    @HttpPost("/payment/cancel")
    ApiCall<ExchangeResponse> cancelPaymentRecord(@ParamMarker RefundTransaction record);

  }

  private static PaymentApi paymentApi() {
    return ApiClients.getPrimaryClient().create(PaymentApi.class);
  }

  /**
   * Sends immediately. queuePaymentReceipt posts the same endpoint later through the task queue.
   */
  public static void recordPayment(final OrderDetails currentOrder, Payment payment, final ApiCallback<PaymentInfoRequest> apiCallback) {
    ApiCall<PaymentInfoRequest> call = paymentApi().processPayment("" + payment.getPendingId(), payment);
    call.enqueue(apiCallback);
  }

  public static void queuePaymentReceipt(OrderDetails currentOrder, Payment payment) {
    Logger.debug("recording payment " + payment.getPaymentResponse().getStatus() + ": " + currentOrder.getTransactionCode() + " type: " + payment.getPaymentRequest().getPaymentType() + " amount: " + CurrencyFormatter.formatCurrency(payment.getPaymentRequest().getAmount()));
    String detail = talnorio.getInstance().getString(R.string.ReceiptOrderNumber, currentOrder.getTransactionCode()) + '\n'
        + talnorio.getInstance().getString(R.string.TypePayment, payment.getPaymentRequest().getPaymentType()) + ' ' + payment.getPaymentResponse().getStatus() + '\n'
        + talnorio.getInstance().getString(R.string.AmountValue, CurrencyFormatter.formatCurrency(payment.getPaymentRequest().getAmount()) + '\n' + talnorio.getInstance().getAppComponent().getCurrentUser().getUserName());
    // The task is keyed by order id, and the path must equal the processPayment endpoint.
    ApiTask apiTask = ApiTask.create("" + currentOrder.getId(), "/payment/processPayment", payment, detail);
    talnorio.getInstance().getMemoryTrimmer().enqueue(apiTask);
  }

  /**
   * Every outcome is forwarded to the caller, whether HTTP success, a non-OK body, HTTP error or
   * failure. The caller may be null.
   */
  public static void submitPayment(final Payment payment, final ApiCallback<BaseResponse> apiCallback) {
    ApiCall<BaseResponse> call = paymentApi().processPaymentRecord("" + payment.getPendingId(), payment);
    call.enqueue(new ApiCallback<BaseResponse>() {
      @Override
      public void onResponse(ApiCall<BaseResponse> call, ApiResponse<BaseResponse> response) {
        if (response.isSuccessful()) {
          BaseResponse baseResponse = response.getBody();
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
      public void onFailure(ApiCall<BaseResponse> call, Throwable t) {
        Logger.debug(call.getRequest().getUrl().toString());
        Logger.debugThrowable(t);
        if (apiCallback != null) {
          apiCallback.onFailure(call, t);
        }
      }
    });
  }

  public static void queueTipAdjustment(OrderDetails currentOrder, PaymentRequest payment) {
    // Must be set before batching, since the queued request carries it. The value is 1 unless
    // isProcessorVM is true.
    payment.setCaptureTxn(!talnorio.getInstance().getAppComponent().getMerchantSession().isProcessorVM() ? 1 : 0);
    OrderBatch batch = new OrderBatch();
    batch.getOrders().add(payment);
    String detail = talnorio.getInstance().getString(R.string.AdjustTipOrderValue, currentOrder.getTransactionCode()) + '\n'
        + CurrencyFormatter.formatCurrency(batch.getTotalTipAmount()) + '\n'
        + talnorio.getInstance().getAppComponent().getCurrentUser().getUserName();
    // The task key is the order id of the single request just added.
    ApiTask apiTask = ApiTask.create("" + batch.getOrders().get(0).getOrderId(), "/payment/batchUpdateTIP", batch, detail);
    talnorio.getInstance().getMemoryTrimmer().enqueue(apiTask);
  }

  public static void submitBatchTip(OrderBatch record, final ApiCallback<PaymentsResponse> apiCallback) {
    ApiCall<PaymentsResponse> call = paymentApi().batchUpdateTipRequest(record);
    call.enqueue(new WeakCallback<>(apiCallback));
  }

  public static void submitBatchTipResult(OrderBatch record, final ApiCallback<PaymentsResponse> apiCallback) {
    ApiCall<PaymentsResponse> call = paymentApi().batchUpdateTipRequest(record);
    call.enqueue(new WeakCallback<>(apiCallback));
  }

  public static void queueBatchTipReceipt(OrderPaymentRequest record) {
    // With no transaction code, the generic batch label is used instead.
    String code = record.getTransactionCode() != null ? record.getTransactionCode() : talnorio.getInstance().getString(R.string.Batch);
    String detail = talnorio.getInstance().getString(R.string.AdjustTipOrderValue, code) + '\n'
        + CurrencyFormatter.formatCurrency(record.getTotalTipAmount()) + '\n'
        + talnorio.getInstance().getAppComponent().getCurrentUser().getUserName();
    ApiTask apiTask = ApiTask.create("" + record.getId(), "/payment/batchUpdateTIP", record, detail);
    talnorio.getInstance().getMemoryTrimmer().enqueue(apiTask);
  }

  public static void submitBatchRecord(OrderPaymentRequest record, final ApiCallback<BaseResponse> apiCallback) {
    ApiCall<BaseResponse> call = paymentApi().batchUpdateTip(String.valueOf(record.getPendingId()), record);
    call.enqueue(new WeakCallback<>(apiCallback));
  }

  public static void queueSignatureReceipt(OrderDetails currentOrder, PaymentDetails currentPayment, String signatureImage) {
    PaymentSignatureRequest payment = new PaymentSignatureRequest();
    payment.setPaymentId(currentPayment.getId());
    payment.setSignature(signatureImage);
    String detail = talnorio.getInstance().getString(R.string.SaveSignatureOrder, currentOrder.getTransactionCode()) + '\n'
        + talnorio.getInstance().getAppComponent().getCurrentUser().getUserName();
    // Keyed by payment id, not order id.
    ApiTask apiTask = ApiTask.create("" + currentPayment.getId(), "/payment/savesignature", payment, detail);
    talnorio.getInstance().getMemoryTrimmer().enqueue(apiTask);
  }

  public static void submitSignature(PaymentSignatureRequest record, final ApiCallback<BaseResponse> apiCallback) {
    ApiCall<BaseResponse> call = paymentApi().saveSignature(record);
    call.enqueue(new WeakCallback<>(apiCallback));
  }

  /**
   * The list is wrapped in a CaptureOrdersRequest before sending.
   */
  public static void submitTransactionList(ArrayList<BaseTransactionInfo> record, final ApiCallback<PaymentDetailsResponse> apiCallback) {
    ApiCall<PaymentDetailsResponse> call = paymentApi().capturePaymentRequest(new CaptureOrdersRequest(record));
    call.enqueue(new WeakCallback<>(apiCallback));
  }

  public static void queueCaptureReceipt(CaptureRequest captureRecord, Long captureId) {
    String detail = talnorio.getInstance().getString(R.string.CapturePayments) + '\n'
        + talnorio.getInstance().getString(R.string.TotalValue, captureRecord.getCaptureRequestCount()) + '\n'
        + talnorio.getInstance().getString(R.string.SuccessfulValue, captureRecord.getSuccessfulCaptureCount());
    ApiTask apiTask = ApiTask.create("" + captureId, "/payment/capturePayment", captureRecord, detail);
    talnorio.getInstance().getMemoryTrimmer().enqueue(apiTask);
  }

  public static void submitCapture(CaptureRequest record, final ApiCallback<BaseResponse> apiCallback) {
    ApiCall<BaseResponse> call = paymentApi().capturePayment("" + record.getPendingId(), record);
    call.enqueue(new WeakCallback<>(apiCallback));
  }

  public static void fetchSettlementQuery(final ApiCallback<EmptyResponse> apiCallback) {
    SettleAllRequest settleAllRequest = new SettleAllRequest();
    // Gateways without SaleTipAdjust get capture and settle in one request.
    if (!PaymentGateway.getInstance().supports(PaymentGateway.GatewayFeature.SaleTipAdjust)) {
      settleAllRequest.setCaptureAndSettle(true);
    }
    ApiCall<EmptyResponse> call = paymentApi().settleAllRequest(settleAllRequest);
    call.enqueue(new WeakCallback<>(apiCallback));
  }

  public static void queueSettleAllReceipt(SettlementRequest settleRecord) {
    // A null record, a missing inner request or an empty id list queues nothing.
    if (settleRecord == null || settleRecord.getSettleAllRequest() == null || CollectionUtils.isEmpty(settleRecord.getSettleAllRequest().getPaymentIds())) {
      Logger.debug("empty record settle all");
      return;
    }
    // The last payment id keys the task. Example: ids [7, 9, 12] give key "12".
    Long settleId = settleRecord.getSettleAllRequest().getPaymentIds().get(settleRecord.getSettleAllRequest().getPaymentIds().size() - 1);
    SettlementSummary settlementSummary = settleRecord.getPaymentResponse();
    String encrypt = talnorio.getInstance().getString(R.string.SettleTransactions) + '\n'
        + talnorio.getInstance().getString(R.string.NumberOfTransactionsValue, settlementSummary.getNoOfTxnsSettled().toString()) + '\n'
        + talnorio.getInstance().getString(R.string.TotalAmountSettledValue, CurrencyFormatter.formatCurrency(settlementSummary.getTotalSettlementAmount()));

    // Ids are marked pending before the task is queued. submitSettleAll removes them only on a
    // server-OK response, so after any failure they stay pending.
    talnorio.getInstance().getAppComponent().addPendingSettlements(settleRecord.getSettleAllRequest().getPaymentIds());
    ApiTask apiTask = ApiTask.create("" + settleId, "/payment/settle/all", settleRecord, encrypt);
    talnorio.getInstance().getMemoryTrimmer().enqueue(apiTask);
  }

  /**
   * The caller's callback receives every onFailure and every HTTP-successful response, including
   * non-OK ones. A non-2xx response is only logged, and the caller is never told.
   */
  public static void submitSettleAll(final SettlementRequest settleRecord, final ApiCallback<BaseResponse> apiCallback) {
    ApiCall<BaseResponse> call = paymentApi().settleAll("" + settleRecord.getPendingId(), settleRecord);
    call.enqueue(new ApiCallback<BaseResponse>() {
      @Override
      public void onResponse(ApiCall<BaseResponse> call, ApiResponse<BaseResponse> response) {
        if (response.isSuccessful()) {
          BaseResponse baseResponse = response.getBody();
          if (baseResponse.isResponseOK()) {
            Logger.debug("record settlement success");
            // Clearing happens only here. A non-OK reply leaves the ids pending.
            talnorio.getInstance().getAppComponent().removePendingSettlements(settleRecord.getSettleAllRequest().getPaymentIds());
          } else {
            Logger.debug("record settlement failed: " + baseResponse.getResponseCode().getStatusCode() + " - " + baseResponse.getResponseCode().getStatusMessage());
          }
          if (apiCallback != null) {
            apiCallback.onResponse(call, response);
          }
        } else {
          Logger.debug("code: " + response.code() + " message: " + response.message());
        }
      }

      @Override
      public void onFailure(ApiCall<BaseResponse> call, Throwable t) {
        Logger.debug(call.getRequest().getUrl().toString());
        Logger.debugThrowable(t);
        if (apiCallback != null) {
          apiCallback.onFailure(call, t);
        }
      }
    });
  }

  public static void submitRefund(RefundTransaction record, final ApiCallback<ExchangeResponse> apiCallback) {
    ApiCall<ExchangeResponse> call = paymentApi().refundPayment(record);
    call.enqueue(new WeakCallback<>(apiCallback));
  }

  public static void submitRefundRecord(RefundTransaction record, final ApiCallback<ExchangeResponse> apiCallback) {
    ApiCall<ExchangeResponse> call = paymentApi().refundPaymentRecord(record);
    call.enqueue(new WeakCallback<>(apiCallback));
  }

  /**
   * Wraps the refund and posts it to the cancel endpoint, not the refund endpoint.
   */
  public static void submitRefundRequest(Refund record, final ApiCallback<ExchangeResponse> apiCallback) {
    RefundTransaction refundTransaction = new RefundTransaction();
    refundTransaction.setRefundRequest(record);
    ApiCall<ExchangeResponse> call = paymentApi().cancelPayment(refundTransaction);
    call.enqueue(new WeakCallback<>(apiCallback));
  }

  public static void submitCancel(RefundTransaction record, final ApiCallback<ExchangeResponse> apiCallback) {
    ApiCall<ExchangeResponse> call = paymentApi().cancelPaymentRecord(record);
    call.enqueue(new WeakCallback<>(apiCallback));
  }
}
