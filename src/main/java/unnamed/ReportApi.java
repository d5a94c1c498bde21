/*
 * Client calls for the report and timesheet endpoints. Each public method builds the matching
 * request body and enqueues it on a Retrofit service created from the primary API client. Every
 * call is asynchronous, and results reach the caller through a WeakCallback that wraps the given
 * callback. Only the two payments report methods adjust the search criteria before sending; the
 * rest hand their arguments straight to a request constructor.
 */
package unnamed;

import com.talnorio.androidclient.model.payment.gateway.PaymentGateway;

import java.util.ArrayList;
import java.util.Collections;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.PUT;

public class ReportApi {
    /**
     * Retrofit endpoint definitions. Report lookups and shift closing use POST, while adding,
     * editing and deleting timesheet entries use PUT, with the delete request built from the entry
     * id alone.
     */
    interface ReportService {
        @POST("/reports/cashdrawer/shifts")
        Call<CashDrawerShiftResponse> getCashDrawerShifts(@Body CashDrawerShiftRequest request);

        @POST("/reports/productsummaryreport")
        Call<ProductSummaryResponse> getProductSummaryReport(@Body ProductSummaryRequest request);

        @POST("/reports/payments")
        Call<PaymentsReportResponse> getPaymentsReport(@Body PaymentsReportRequest request);

        @POST("/reports/giftcard/purchase")
        Call<GiftCardPurchaseResponse> getGiftCardPurchaseReport(@Body GiftCardPurchaseRequest request);

        @PUT("/manageemployee/addTimeSheetEntry")
        Call<TimeSheetEntryResponse> addTimeSheetEntry(@Body TimeSheetEntryRequest request);

        @PUT("/manageemployee/editTimeSheetEntry")
        Call<TimeSheetEntryResponse> editTimeSheetEntry(@Body TimeSheetEntryRequest request);

        @PUT("/manageemployee/deleteTimeSheetEntry")
        Call<TimeSheetEntryResponse> deleteTimeSheetEntry(@Body UserTimeSheetRequest request);

        @POST("/reports/timesheet")
        Call<TimeSheetReportResponse> getTimesheetReport(@Body TimeSheetSearchRequest request);

        @POST("/reports/receiptssummaryreport")
        Call<ReceiptsSummaryResponse> getReceiptsSummaryReport(@Body ReceiptsSummaryRequest request);

        @POST("/reports/revenuebyordertypereport")
        Call<RevenueByOrderTypeResponse> getRevenueByOrderTypeReport(@Body RevenueByOrderTypeRequest request);

        @POST("/reports/laborcostreport")
        Call<LaborCostReportResponse> getLaborCostReport(@Body LaborCostRequest r);

        @POST("/reports/voidreport")
        Call<VoidReportResponse> getVoidReport(@Body VoidReportRequest r);

        @POST("/store/shift/close")
        Call<BaseResponse> closeShift(@Body BaseRequest r);

    }

    /**
     * Creates a new service proxy from the primary client each time it is called.
     */
    private static ReportService getReportService() {
        return ApiClient.getPrimaryClient().create(ReportService.class);
    }

    /**
     * The dates and the timezone are passed unchanged into the request.
     */
    public static void getReceiptsSummaryReport(final String start, final String end, final String timezone, final Callback<ReceiptsSummaryResponse> callback) {
        getReportService().getReceiptsSummaryReport(new ReceiptsSummaryRequest(start, end, timezone)).enqueue(new WeakCallback<ReceiptsSummaryResponse>(callback));
    }


    public static void getRevenueByOrderTypeReport(final String start, final String end, final String timezone, final Callback<RevenueByOrderTypeResponse> callback) {
        getReportService().getRevenueByOrderTypeReport(new RevenueByOrderTypeRequest(start, end, timezone)).enqueue(new WeakCallback<RevenueByOrderTypeResponse>(callback));
    }

    /**
     * hideFixedTimesheet is a boxed Boolean, so a null value is passed to the request as given.
     */
    public static void getTimesheetReport(final String start, final String end, final String timezone, final Boolean hideFixedTimesheet, final Callback<TimeSheetReportResponse> callback) {
        getReportService().getTimesheetReport(new TimeSheetSearchRequest(start, end, timezone, hideFixedTimesheet))
                .enqueue(new WeakCallback<TimeSheetReportResponse>(callback));
    }

    /**
     * Creates a timesheet entry from the date and clockin strings, the user id and the role id.
     */
    public static void addTimeSheetEntry(final String date, final String clockin, final Long userId, final Long clockinRoleId, final Callback<TimeSheetEntryResponse> callback) {
        getReportService().addTimeSheetEntry(new TimeSheetEntryRequest(date, clockin, userId, clockinRoleId)).enqueue(new WeakCallback<TimeSheetEntryResponse>(callback));
    }

    public static void editTimeSheetEntry(final String date, final String clockin, final Long userId, final Long clockinRoleId, final Long timeSheetEntryId, final Callback<TimeSheetEntryResponse> callback ) {
        // Uses the five-argument request constructor, which takes the entry id before the role id,
        // the reverse of this method's parameter order. Swapping them would send the wrong ids.
        getReportService().editTimeSheetEntry(new TimeSheetEntryRequest(date, clockin, userId, timeSheetEntryId, clockinRoleId)).enqueue(new WeakCallback<TimeSheetEntryResponse>(callback));
    }

    public static void deleteTimeSheetEntry(final Long timeSheetEntryId, final Callback<TimeSheetEntryResponse> callback) {
        getReportService().deleteTimeSheetEntry(new UserTimeSheetRequest(timeSheetEntryId)).enqueue(new WeakCallback<TimeSheetEntryResponse>(callback));
    }

    public static void getProductSummaryReport(String from, String to, final Callback<ProductSummaryResponse> apiCallback) {
        getReportService().getProductSummaryReport(new ProductSummaryRequest(from, to)).enqueue(new WeakCallback<ProductSummaryResponse>(apiCallback));
    }

    public static void getPaymentsReport(String startDate, String endDate, final Callback<PaymentsReportResponse> apiCallback) {
        // Replaces any transaction type list with a fresh one holding SALE, VOID, REFUND and
        // PARTIALREFUND, so payments of all four kinds are requested.
        PaymentsReportRequest r = new PaymentsReportRequest(startDate, endDate);
        PaymentsSearchCriteria s = r.getSearchCriteria();
        s.setTransactionTypes(new ArrayList<String>());
        s.getTransactionTypes().add("SALE");
        s.getTransactionTypes().add("VOID");
        s.getTransactionTypes().add("REFUND");
        s.getTransactionTypes().add("PARTIALREFUND");
        getReportService().getPaymentsReport(r).enqueue(new WeakCallback<PaymentsReportResponse>(apiCallback));
    }

    public static void getPaymentsReportForGateway(String startDate, String endDate, final Callback<PaymentsReportResponse> apiCallback) {
        // Unlike getPaymentsReport, this adds SALE to the list the request already holds, so the
        // criteria has to come with a non-null transaction type list.
        PaymentsReportRequest r = new PaymentsReportRequest(startDate, endDate);
        PaymentsSearchCriteria s = r.getSearchCriteria();

        PaymentGateway gw = PaymentGateway.getInstance();

        s.getTransactionTypes().add("SALE");

        // Limits results to the CCRD payment type. singletonList gives an immutable list, so any
        // later add on it would throw.
        s.setPaymentTypes(Collections.singletonList("CCRD"));

        // Built fresh on each call and set on the criteria, so it replaces any earlier status
        // filter.
        ArrayList<String> settlementStatusList = new ArrayList<>();

        // gateways that support tip adjustment also report captured payments
        if (gw.supports(PaymentGateway.GatewayFeature.SaleTipAdjust)) {
            settlementStatusList.add("AUTHORIZED");
            settlementStatusList.add("CAPTURED");
        } else {
            settlementStatusList.add("AUTHORIZED");
        }

        s.setSettlementStatus(settlementStatusList);
        getReportService().getPaymentsReport(r).enqueue(new WeakCallback<PaymentsReportResponse>(apiCallback));
    }

    public static void getGiftCardPurchaseReport(final String startDate, final String endDate, final Callback<GiftCardPurchaseResponse> callback) {
        getReportService().getGiftCardPurchaseReport(new GiftCardPurchaseRequest(startDate, endDate)).enqueue(new WeakCallback<GiftCardPurchaseResponse>(callback));
    }

    public static void getCashDrawerShifts(final String startDate, final String endDate, final Callback<CashDrawerShiftResponse> callback) {
        // Every call asks with lastShiftOnly set to "FALSE", since this method has no parameter to
        // change it.
        getReportService().getCashDrawerShifts(new CashDrawerShiftRequest(startDate, endDate)).enqueue(new WeakCallback<CashDrawerShiftResponse>(callback));
    }


    public static void getLaborCostReport(final String startDate, final String endDate, final int jobTitleId, final Callback<LaborCostReportResponse> callback) {
        // jobTitleId is a primitive int, so a value has to be given; it is sent inside the shift
        // report criteria.
        getReportService().getLaborCostReport(new LaborCostRequest(startDate, endDate, jobTitleId)).enqueue(new WeakCallback<LaborCostReportResponse>(callback));
    }

    public static void getVoidReport(final String startDate, final String endDate, Callback<VoidReportResponse> callback) {
        getReportService().getVoidReport(new VoidReportRequest(startDate, endDate)).enqueue(new WeakCallback<VoidReportResponse>(callback));
    }

    public static void closeShift( final Callback<BaseResponse> callback ) {
        // Sends an empty base request, and the response is read only as a BaseResponse.
        getReportService().closeShift(new BaseRequest()).enqueue(new WeakCallback<BaseResponse>(callback));
    }

}
