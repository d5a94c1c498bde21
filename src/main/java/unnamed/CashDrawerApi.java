/*
 * Static client for the cash drawer endpoints: each public method builds a request body, gets the
 * cached CashDrawerService and either enqueues a Call with the caller's callback wrapped in
 * WeakCallback, or runs an Rx Observable. The shift, transaction and shift history methods publish
 * their Observable so that one HTTP request feeds two observers. One is a private observer that
 * updates the merchant's cash drawer status, refreshes the printer manager or prints a receipt;
 * the other is the caller's observer. All observers must be attached before connect(), which
 * starts the request. The service and serviceClient fields are shared static state that only
 * getService changes.
 */
package unnamed;

import com.talnorio.androidclient.model.cashdrawer.CashDrawerShiftInfo;
import com.talnorio.androidclient.model.cashdrawer.CashDrawerTransactionInfo;
import com.talnorio.androidclient.model.merchant.CashDrawerInfo;
import com.talnorio.androidclient.model.merchant.MerchantData;
import com.talnorio.androidclient.talnorio;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.observables.ConnectableObservable;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class CashDrawerApi {

    /**
     * Cached service and the primary Retrofit client it was built from; getService compares
     * serviceClient by reference to decide when to rebuild.
     */
    private static CashDrawerService service;
    private static retrofit2.Retrofit serviceClient;

    private static CashDrawerService getService() {
        // Built on first use and reused until the primary client is rebuilt (another server, or
        // rotateBaseUrl after a failure).
        if (service != null && serviceClient == ApiClient.getPrimaryClient()) {
            return service;
        }
        serviceClient = ApiClient.getPrimaryClient();
        // newBuilder copies the primary client's setup and adds the RxJava2 adapter, which the
        // Observable endpoints need. create() gives synchronous Observables, and no subscribeOn is
        // applied here, so a request runs on the thread that subscribes or connects.
        return service = serviceClient
                .newBuilder()
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(CashDrawerService.class);
    }

    public static void setCashDrawerEnabled(boolean enabled, Callback<BaseResponse> callback) {
        // Both branches post an empty BaseRequest; only the endpoint differs.
        if (enabled) {
            getService().enableCashDrawer(new BaseRequest()).enqueue(new WeakCallback<>(callback));
        } else {
            getService().disableCashDrawer(new BaseRequest()).enqueue(new WeakCallback<>(callback));
        }
    }

    public static void fetchDevices(Callback<DeviceListResponse> callback) {
        getService().listDevices().enqueue(new WeakCallback<>(callback));
    }

    public static void assignDevice(Long id, Callback<BaseResponse> callback) {
        getService().assignDevice(new AssignDeviceRequest(id)).enqueue(new WeakCallback<>(callback));
    }

    public static void addCashDrawer(CashDrawerInfo cashDrawer, Callback<AddCategoryResponse> callback) {
        getService().addCashDrawer(new CashDrawerRequest(cashDrawer)).enqueue(new WeakCallback<>(callback));
    }

    public static void editCashDrawer(CashDrawerInfo cashDrawer, Callback<BaseResponse> callback) {
        getService().editCashDrawer(new CashDrawerRequest(cashDrawer)).enqueue(new WeakCallback<>(callback));
    }

    public static void deleteCashDrawer(CashDrawerInfo cashDrawer, Callback<BaseResponse> callback) {
        getService().deleteCashDrawer(new DeleteCashDrawerRequest(cashDrawer)).enqueue(new WeakCallback<>(callback));
    }

    public static void openShift(BigDecimal openingAmount, Observer<Response<BaseResponse>> callback) {
        ShiftRequest sr = new ShiftRequest(new CashDrawerShiftInfo(openingAmount, null));
        // publish() shares one upstream subscription, so the request is sent once for both
        // observers below rather than once for each.
        final ConnectableObservable<Response<BaseResponse>> apiCall = getService().openShift(sr).publish();
        apiCall.subscribe(new Observer<Response<BaseResponse>>() {
            @Override
            public void onSubscribe(Disposable d) {
                // not using
            }

            @Override
            public void onNext(Response<BaseResponse> r) {
                // When checkResponseOk returns false, the error handed to the lambda is only
                // logged and the status stays as it was; the caller's observer still gets the same
                // response.
                if (!ClockInHelperKt.checkResponseOk(r, error -> {
                    Logger.debug(error.toString());
                    return null;
                })) {
                    return;
                }
                // Reached only for an accepted response: the local status becomes Open and the
                // printer manager is refreshed.
                talnorio.getInstance().getAppComponent().getMerchantData()
                        .setCashDrawerStatus(MerchantData.CashDrawerStatus.Open);
                talnorio.getInstance().getPrinterManager().refresh();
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
        // The caller's observer is moved to the main thread; the internal observer above is not,
        // so it runs on the thread that emits the response.
        apiCall.observeOn(AndroidSchedulers.mainThread()).subscribe(callback);
        // Must come last, because an observer subscribed after connect() would miss the single
        // response.
        apiCall.connect();
    }

    public static void closeShift(BigDecimal closingAmount, Observer<? super Response<ShiftCloseResponse>> callback) {
        // Only the closing balance is set, on a new shift object.
        CashDrawerShiftInfo shift = new CashDrawerShiftInfo();
        shift.setShiftClosingBalance(closingAmount);
        ShiftRequest sr = new ShiftRequest(shift);
        ConnectableObservable<Response<ShiftCloseResponse>> apiCall = getService().closeShift(sr).publish();
        apiCall.subscribe(new Observer<Response<ShiftCloseResponse>>() {
            @Override
            public void onSubscribe(Disposable d) {
                // not using
            }

            @Override
            public void onNext(Response<ShiftCloseResponse> r) {
                // Marks the drawer Closed only on an accepted response; the caller's observer shows
                // the error, so a failed check and errors only log here.
                if (!r.isSuccessful() || r.body() == null || !r.body().isResponseOK()) {
                    Logger.debug("Close shift Api: response not ok");
                    return;
                }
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
        // Unlike in openShift, the caller's observer is not moved to the main thread here.
        apiCall.subscribe(callback);
        apiCall.connect();
    }

    public static void saveShift(CashDrawerShiftInfo shift, Observer<? super Response<ShiftCloseResponse>> callback) {
        // No publish here: subscribing the caller starts the request, and the local drawer status
        // is left unchanged.
        getService()
                .saveShift(new ShiftRequest(shift))
                .subscribe(callback);
    }

    public static void addTransaction(CashDrawerTransactionInfo transaction, Observer<Response<? extends BaseResponse>> callback) {
        TransactionRequest request = new TransactionRequest(transaction);
        // Same publish-then-connect pattern as openShift; a successful response prints the
        // transaction through onTransactionSaved.
        final ConnectableObservable<Response<BaseResponse>> apiCall = getService().createTransaction(request).publish();
        apiCall.subscribe(new Observer<Response<BaseResponse>>() {
            @Override
            public void onSubscribe(Disposable d) {
                //not using
            }

            @Override
            public void onNext(Response<BaseResponse> r) {
                // A failed check is routed to this observer's own onError, which only logs it.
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
        // The callback is optional here: with null, only the internal observer runs, and connect()
        // still sends the request.
        if (callback != null) {
            apiCall.subscribe(callback);
        }
        apiCall.connect();
    }

    /**
     * Same flow as addTransaction but posts to the save endpoint, whose reply is a
     * ShiftCloseResponse. The same Observer<Response<? extends BaseResponse>> type fits because
     * Response<ShiftCloseResponse> is a subtype of that wildcard type.
     */
    public static void saveTransaction(CashDrawerTransactionInfo transaction, Observer<Response<? extends BaseResponse>> callback) {
        TransactionRequest request = new TransactionRequest(transaction);
        final ConnectableObservable<Response<ShiftCloseResponse>> apiCall = getService().saveTransaction(request).publish();
        apiCall.subscribe(new Observer<Response<ShiftCloseResponse>>() {
            @Override
            public void onSubscribe(Disposable d) {
                //not using
            }

            @Override
            public void onNext(Response<ShiftCloseResponse> r) {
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

    public static void fetchShiftHistory(Date startDt, Date endDt, boolean lastShiftOnly, Observer<? super Response<ShiftSearchResponse>> callback) {
        // The search covers one merchant only, the current one, whose id is read from the app's
        // MerchantData.
        ArrayList<Long> merchantIds = new ArrayList<>();
        merchantIds.add(talnorio.getInstance().getAppComponent().getMerchantData().merchantDetails().getMerchantId());
        ShiftSearchRequest.SearchCriteria criteria = new ShiftSearchRequest.SearchCriteria();
        criteria.setStartDate(DateFormats.formatDateTime(startDt));
        criteria.setEndDate(DateFormats.formatDateTime(endDt));
        // lastShiftOnly goes out as the string "TRUE" or "FALSE", not as a JSON boolean.
        criteria.setLastShiftOnly(lastShiftOnly ? "TRUE" : "FALSE");
        criteria.setMerchantIds(merchantIds);
        ConnectableObservable<Response<ShiftSearchResponse>> apiCall = getService().searchShifts(new ShiftSearchRequest(criteria)).publish();
        apiCall.subscribe(new Observer<Response<ShiftSearchResponse>>() {
            @Override
            public void onSubscribe(Disposable d) {
                //not using
            }

            @Override
            public void onNext(Response<ShiftSearchResponse> r) {
                if (!ClockInHelperKt.checkResponseOk(r, error -> {
                    onError(error);
                    return null;
                })) {
                    return;
                }
                // An empty result leaves the stored status as it was.
                if (r.body().getSearchResult().isEmpty()) {
                    return;
                }
                // Only the first result decides the status: a shift with no closed time gives
                // Open, and any closed time gives Closed.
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
        // The caller's observer is subscribed after the internal one, so for each response the
        // status update above runs first.
        apiCall.subscribe(callback);
        apiCall.connect();
    }

    /**
     * Runs after a transaction is accepted: it refreshes the printer manager, then prints the
     * transaction on the default printer.
     */
    private static void onTransactionSaved(CashDrawerTransactionInfo transaction) {
        talnorio.getInstance().getPrinterManager().refresh();
        talnorio app = talnorio.getInstance();
        ReceiptPrinter.createForDefaultPrinter(app).printCashDrawerTransaction(app, transaction);
    }

    /**
     * Endpoint definitions; Call methods are enqueued with callbacks, while the Observable ones
     * feed the shift and transaction streams.
     */
    interface CashDrawerService {
        /**
         * Add replies with a AddCategoryResponse, which is passed through to the addCashDrawer
         * callback.
         */
        @PUT("/cashdrawer/add")
        Call<AddCategoryResponse> addCashDrawer(
                @Body CashDrawerRequest request
        );

        /**
         * Add, edit and delete use PUT; the device list uses GET, and all other endpoints use
         * POST.
         */
        @PUT("/cashdrawer/edit")
        Call<BaseResponse> editCashDrawer(
                @Body CashDrawerRequest request
        );

        @PUT("/cashdrawer/delete")
        Call<BaseResponse> deleteCashDrawer(
                @Body DeleteCashDrawerRequest request
        );

        @GET("/cashdrawer/device/list")
        Call<DeviceListResponse> listDevices();

        @POST("/cashdrawer/assigndevice")
        Call<BaseResponse> assignDevice(
                @Body AssignDeviceRequest request
        );

        @POST("/cashdrawer/enable")
        Call<BaseResponse> enableCashDrawer(
                @Body BaseRequest request
        );

        @POST("/cashdrawer/disable")
        Call<BaseResponse> disableCashDrawer(
                @Body BaseRequest request
        );

        @POST("/cashdrawer/shift/open")
        Observable<Response<BaseResponse>> openShift(
                @Body ShiftRequest request
        );

        @POST("/cashdrawer/shift/close")
        Observable<Response<ShiftCloseResponse>> closeShift(
                @Body ShiftRequest request
        );

        @POST("/cashdrawer/shift/save")
        Observable<Response<ShiftCloseResponse>> saveShift(
                @Body ShiftRequest request
        );

        /**
         * Shift search sits under the reports path; in this class only fetchShiftHistory calls it.
         */
        @POST("/reports/cashdrawer/shifts")
        Observable<Response<ShiftSearchResponse>> searchShifts(@Body ShiftSearchRequest request);

        @POST("/cashdrawer/transaction")
        Observable<Response<BaseResponse>> createTransaction(@Body TransactionRequest request);

        @POST("/cashdrawer/transaction/save")
        Observable<Response<ShiftCloseResponse>> saveTransaction(@Body TransactionRequest request);
    }
}
