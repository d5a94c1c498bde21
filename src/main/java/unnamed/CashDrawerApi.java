package unnamed;

import com.talnorio.androidclient.model.cashdrawer.CashDrawerShiftInfo;
import com.talnorio.androidclient.model.cashdrawer.CashDrawerTransactionInfo;
import com.talnorio.androidclient.model.merchant.CashDrawerInfo;
import com.talnorio.androidclient.model.merchant.MerchantData;
import com.talnorio.androidclient.talnorio;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;

/**
 * Static entry points for cash drawer calls; all share one service built on the primary client
 * with an extra adapter factory.
 */
public class CashDrawerApi {

    private static CashDrawerService service;

    private static CashDrawerService getService() {
        // Built on first use and reused for every later call.
        if (service != null) {
            return service;
        }
        return service = ApiClients.getPrimaryClient()
                .newBuilder()
                .addAdapterFactory(AdapterFactory.create())
                .build()
                .create(CashDrawerService.class);
    }

    public static void setCashDrawerEnabled(boolean enabled, ApiCallback<ApiResponse> callback) {
        if (enabled) {
            // Both choices send an empty BaseRequest; only the endpoint differs.
            getService().enableCashDrawer(new BaseRequest()).enqueue(new ApiCallbackAdapter<>(callback));
        } else {
            getService().disableCashDrawer(new BaseRequest()).enqueue(new ApiCallbackAdapter<>(callback));
        }
    }

    public static void fetchDevices(ApiCallback<DeviceListResponse> callback) {
        getService().listDevices().enqueue(new ApiCallbackAdapter<>(callback));
    }

    public static void assignDevice(Long id, ApiCallback<ApiResponse> callback) {
        getService().assignDevice(new AssignDeviceRequest(id)).enqueue(new ApiCallbackAdapter<>(callback));
    }

    public static void addCashDrawer(CashDrawerInfo cashDrawer, ApiCallback<CustomerDetailsResponse> callback) {
        getService().addCashDrawer(new CashDrawerRequest(cashDrawer)).enqueue(new ApiCallbackAdapter<>(callback));
    }

    public static void editCashDrawer(CashDrawerInfo cashDrawer, ApiCallback<ApiResponse> callback) {
        getService().editCashDrawer(new CashDrawerRequest(cashDrawer)).enqueue(new ApiCallbackAdapter<>(callback));
    }

    public static void deleteCashDrawer(CashDrawerInfo cashDrawer, ApiCallback<ApiResponse> callback) {
        getService().deleteCashDrawer(new DeleteCashDrawerRequest(cashDrawer)).enqueue(new ApiCallbackAdapter<>(callback));
    }

    /**
     * The local observer is subscribed before the caller's, and connect() comes last, so both
     * receive the response of one single request.
     */
    public static void openShift(BigDecimal openingAmount, Observer2<HttpResponse<ApiResponse>> callback) {
        ShiftRequest sr = new ShiftRequest(new CashDrawerShiftInfo(openingAmount, null));
        final ApiStream<HttpResponse<ApiResponse>> apiCall = getService().openShift(sr).publish();
        apiCall.subscribe(new Observer2<HttpResponse<ApiResponse>>() {
            @Override
            public void onSubscribe(Disposable d) {
                // not using
            }

            @Override
            public void onNext(HttpResponse<ApiResponse> r) {
                // A failed check only logs; the drawer status and settings change only on an
                // accepted response.
                if (!ClockInHelperKt.checkResponseOk(r, error -> {
                    Logger.debug(error.toString());
                    return null;
                })) {
                    return;
                }
                talnorio.getInstance().getAppComponent().getMerchantData()
                        .setCashDrawerStatus(MerchantData.CashDrawerStatus.Open);
                talnorio.getInstance().getSettingsStore().refresh();
            }

            @Override
            public void onError(Throwable e) {
                Logger.debug(e.toString());
            }

            @Override
            public void onComplete() {
                // not using
            }
        });
        // The caller's observer receives results on the computation scheduler; the local observer
        // above is not moved.
        apiCall.observeOn(ComputationScheduler.get()).subscribe(callback);
        apiCall.connect();
    }

    public static void closeShift(BigDecimal closingAmount, Observer2<? super HttpResponse<ShiftCloseResponse>> callback) {
        // Only the closing balance is set; other shift fields go out as the empty constructor
        // leaves them.
        CashDrawerShiftInfo shift = new CashDrawerShiftInfo();
        shift.setShiftClosingBalance(closingAmount);
        ShiftRequest sr = new ShiftRequest(shift);
        ApiStream<HttpResponse<ShiftCloseResponse>> apiCall = getService().closeShift(sr).publish();
        apiCall.subscribe(new Observer2<HttpResponse<ShiftCloseResponse>>() {
            @Override
            public void onSubscribe(Disposable d) {
                // not using
            }

            @Override
            public void onNext(HttpResponse<ShiftCloseResponse> r) {
                // Marks the drawer Closed for any response that arrives, with no response check;
                // errors only log.
                talnorio.getInstance().getAppComponent().getMerchantData()
                        .setCashDrawerStatus(MerchantData.CashDrawerStatus.Closed);
            }

            @Override
            public void onError(Throwable e) {
                Logger.debug("Close shift Api:" + e);
            }

            @Override
            public void onComplete() {
                // not using
            }
        });
        // The caller's observer is attached with no scheduler change, unlike openShift.
        apiCall.subscribe(callback);
        apiCall.connect();
    }

    public static void saveShift(CashDrawerShiftInfo shift, Observer2<? super HttpResponse<ShiftCloseResponse>> callback) {
        // Subscribes the caller directly; no local status change or settings refresh follows a
        // save.
        getService()
                .saveShift(new ShiftRequest(shift))
                .subscribe(callback);
    }

    public static void addTransaction(CashDrawerTransactionInfo transaction, Observer2<HttpResponse<? extends ApiResponse>> callback) {
        TransactionRequest request = new TransactionRequest(transaction);
        final ApiStream<HttpResponse<ApiResponse>> apiCall = getService().createTransaction(request).publish();
        apiCall.subscribe(new Observer2<HttpResponse<ApiResponse>>() {
            @Override
            public void onSubscribe(Disposable d) {
                //not using
            }

            @Override
            public void onNext(HttpResponse<ApiResponse> r) {
                // Failed checks go to onError, which only logs; the receipt is printed only for
                // accepted responses.
                if (!ClockInHelperKt.checkResponseOk(r, error -> {
                    onError(error);
                    return null;
                })) {
                    return;
                }
                onTransactionSaved(transaction);
            }

            @Override
            public void onError(Throwable ex) {
                Logger.debugThrowable(ex);
            }

            @Override
            public void onComplete() {
                // not using
            }
        });
        // callback may be null; the request still runs and the local observer still prints on
        // success.
        if (callback != null) {
            apiCall.subscribe(callback);
        }
        apiCall.connect();
    }

    /**
     * Same flow as addTransaction against the save endpoint, which replies with a
     * ShiftCloseResponse.
     */
    public static void saveTransaction(CashDrawerTransactionInfo transaction, Observer2<HttpResponse<? extends ApiResponse>> callback) {
        TransactionRequest request = new TransactionRequest(transaction);
        final ApiStream<HttpResponse<ShiftCloseResponse>> apiCall = getService().saveTransaction(request).publish();
        apiCall.subscribe(new Observer2<HttpResponse<ShiftCloseResponse>>() {
            @Override
            public void onSubscribe(Disposable d) {
                //not using
            }

            @Override
            public void onNext(HttpResponse<ShiftCloseResponse> r) {
                if (!ClockInHelperKt.checkResponseOk(r, error -> {
                    onError(error);
                    return null;
                })) {
                    return;
                }
                onTransactionSaved(transaction);
            }

            @Override
            public void onError(Throwable ex) {
                Logger.debugThrowable(ex);
            }

            @Override
            public void onComplete() {
                // not using
            }
        });
        if (callback != null) {
            apiCall.subscribe(callback);
        }
        apiCall.connect();
    }

    public static void fetchShiftHistory(Date startDt, Date endDt, boolean lastShiftOnly, Observer2<? super HttpResponse<ShiftSearchResponse>> callback) {
        ArrayList<Long> merchantIds = new ArrayList<>();
        // Searches only the current merchant's shifts.
        merchantIds.add(talnorio.getInstance().getAppComponent().getMerchantData().merchantDetails().getMerchantId());
        ShiftSearchRequest.SearchCriteria criteria = new ShiftSearchRequest.SearchCriteria();
        criteria.setStartDate(DateFormats.formatDateTime(startDt));
        criteria.setEndDate(DateFormats.formatDateTime(endDt));
        // The flag is sent as the text "TRUE" or "FALSE", not as a JSON boolean.
        criteria.setLastShiftOnly(lastShiftOnly ? "TRUE" : "FALSE");
        criteria.setMerchantIds(merchantIds);
        ApiStream<HttpResponse<ShiftSearchResponse>> apiCall = getService().searchShifts(new ShiftSearchRequest(criteria)).publish();
        apiCall.subscribe(new Observer2<HttpResponse<ShiftSearchResponse>>() {
            @Override
            public void onSubscribe(Disposable d) {
                //not using
            }

            @Override
            public void onNext(HttpResponse<ShiftSearchResponse> r) {
                if (!ClockInHelperKt.checkResponseOk(r, error -> {
                    onError(error);
                    return null;
                })) {
                    return;
                }
                // Status comes from the first result only: no close time means the shift is still
                // Open.
                CashDrawerShiftInfo sh = r.body().getSearchResult().get(0);
                MerchantData.CashDrawerStatus cashDrawerStatus =
                        sh.getShiftClosedTime() == null ?
                                MerchantData.CashDrawerStatus.Open : MerchantData.CashDrawerStatus.Closed;
                talnorio.getInstance().getAppComponent().getMerchantData().setCashDrawerStatus(cashDrawerStatus);
            }

            @Override
            public void onError(Throwable ex) {
                Logger.debugThrowable(ex);
            }

            @Override
            public void onComplete() {
                // not using
            }
        });
        // callback is required here; connect() follows so it sees the same response as the local
        // observer.
        apiCall.subscribe(callback);
        apiCall.connect();
    }

    private static void onTransactionSaved(CashDrawerTransactionInfo transaction) {
        // The settings refresh runs before printing, and the receipt goes to the default printer.
        talnorio.getInstance().getSettingsStore().refresh();
        talnorio app = talnorio.getInstance();
        ReceiptPrinter.createForDefaultPrinter(app).printCashDrawerTransaction(app, transaction);
    }

    /**
     * Endpoint definitions; ApiCall methods are enqueued with callbacks, while the Flowable2 ones
     * feed the shift and transaction streams.
     */
    interface CashDrawerService {
        /**
         * Add replies with a CustomerDetailsResponse, which is passed through to the addCashDrawer
         * callback.
         */
        @PutRequest("/cashdrawer/add")
        ApiCall<CustomerDetailsResponse> addCashDrawer(
                @ParamMarker CashDrawerRequest request
        );

        @PutRequest("/cashdrawer/edit")
        ApiCall<ApiResponse> editCashDrawer(
                @ParamMarker CashDrawerRequest request
        );

        @PutRequest("/cashdrawer/delete")
        ApiCall<ApiResponse> deleteCashDrawer(
                @ParamMarker DeleteCashDrawerRequest request
        );

        @GetRequest("/cashdrawer/device/list")
        ApiCall<DeviceListResponse> listDevices();

        @PostRequest("/cashdrawer/assigndevice")
        ApiCall<ApiResponse> assignDevice(
                @ParamMarker AssignDeviceRequest request
        );

        @PostRequest("/cashdrawer/enable")
        ApiCall<ApiResponse> enableCashDrawer(
                @ParamMarker BaseRequest request
        );

        @PostRequest("/cashdrawer/disable")
        ApiCall<ApiResponse> disableCashDrawer(
                @ParamMarker BaseRequest request
        );

        @PostRequest("/cashdrawer/shift/open")
        Flowable2<HttpResponse<ApiResponse>> openShift(
                @ParamMarker ShiftRequest request
        );

        @PostRequest("/cashdrawer/shift/close")
        Flowable2<HttpResponse<ShiftCloseResponse>> closeShift(
                @ParamMarker ShiftRequest request
        );

        @PostRequest("/cashdrawer/shift/save")
        Flowable2<HttpResponse<ShiftCloseResponse>> saveShift(
                @ParamMarker ShiftRequest request
        );

        @PostRequest("/reports/cashdrawer/shifts")
        Flowable2<HttpResponse<ShiftSearchResponse>> searchShifts(@ParamMarker ShiftSearchRequest request);

        @PostRequest("/cashdrawer/transaction")
        Flowable2<HttpResponse<ApiResponse>> createTransaction(@ParamMarker TransactionRequest request);

        @PostRequest("/cashdrawer/transaction/save")
        Flowable2<HttpResponse<ShiftCloseResponse>> saveTransaction(@ParamMarker TransactionRequest request);
    }
}
