package unnamed;

import com.talnorio.androidclient.model.payment.gateway.PaymentGateway;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Report, timesheet and shift endpoints. Every async call goes through WeakCallback.
 */
public class ReportApi {
    interface ReportService {
        @Get("/reports/cashdrawer/shifts")
        ApiCall<CashDrawerShiftResponse> getCashDrawerShifts(@ParamMarker CashDrawerShiftRequest request);

        @Get("/reports/productsummaryreport")
        ApiCall<ProductSummaryResponse> getProductSummaryReport(@ParamMarker ProductSummaryRequest request);

        @Get("/reports/payments")
        ApiCall<PaymentReportResponse> getPaymentsReport(@ParamMarker PaymentsReportRequest request);

        @Get("/reports/giftcard/purchase")
        ApiCall<GiftCardPurchaseResponse> getGiftCardPurchaseReport(@ParamMarker GiftCardPurchaseRequest request);

        @Post("/manageemployee/addTimeSheetEntry")
        ApiCall<TimeSheetEntryResponse> addTimeSheetEntry(@ParamMarker TimeSheetEntryRequest request);

        @Post("/manageemployee/editTimeSheetEntry")
        ApiCall<TimeSheetEntryResponse> editTimeSheetEntry(@ParamMarker TimeSheetEntryRequest request);

        @Post("/manageemployee/deleteTimeSheetEntry")
        ApiCall<TimeSheetEntryResponse> deleteTimeSheetEntry(@ParamMarker UserTimeSheetRequest request);

        @Get("/reports/timesheet")
        ApiCall<TimeSheetReportResponse> getTimesheetReport(@ParamMarker TimeSheetSearchRequest request);

        @Get("/reports/receiptssummaryreport")
        ApiCall<ReceiptsSummaryResponse> getReceiptsSummaryReport(@ParamMarker ReceiptsSummaryRequest request);

        @Get("/reports/revenuebyordertypereport")
        ApiCall<RevenueByOrderTypeResponse> getRevenueByOrderTypeReport(@ParamMarker RevenueByOrderTypeRequest request);

        @Get("/reports/laborcostreport")
        ApiCall<LaborCostReportResponse> getLaborCostReport(@ParamMarker LaborCostRequest r);

        @Get("/reports/voidreport")
        ApiCall<VoidReportResponse> getVoidReport(@ParamMarker VoidReportRequest r);

        /**
         * Closing a shift is a GET that sends only base request data.
         */
        @Get("/store/shift/close")
        ApiCall<BaseResponse> closeShift(@ParamMarker BaseRequest r);

    }

    private static ReportService getReportService() {
        return ApiClients.getPrimaryClient().create(ReportService.class);
    }

    public static void getReceiptsSummaryReport(final String start, final String end, final String timezone, final ApiCallback<ReceiptsSummaryResponse> callback) {
        getReportService().getReceiptsSummaryReport(new ReceiptsSummaryRequest(start, end, timezone)).enqueue(new WeakCallback<ReceiptsSummaryResponse>(callback));
    }


    public static void getRevenueByOrderTypeReport(final String start, final String end, final String timezone, final ApiCallback<RevenueByOrderTypeResponse> callback) {
        getReportService().getRevenueByOrderTypeReport(new RevenueByOrderTypeRequest(start, end, timezone)).enqueue(new WeakCallback<RevenueByOrderTypeResponse>(callback));
    }

    public static void getTimesheetReport(final String start, final String end, final String timezone, final Boolean hideFixedTimesheet, final ApiCallback<TimeSheetReportResponse> callback) {
        getReportService().getTimesheetReport(new TimeSheetSearchRequest(start, end, timezone, hideFixedTimesheet))
                .enqueue(new WeakCallback<TimeSheetReportResponse>(callback));
    }

    public static void addTimeSheetEntry(final String date, final String clockin, final Long userId, final Long clockinRoleId, final ApiCallback<TimeSheetEntryResponse> callback) {
        getReportService().addTimeSheetEntry(new TimeSheetEntryRequest(date, clockin, userId, clockinRoleId)).enqueue(new WeakCallback<TimeSheetEntryResponse>(callback));
    }

    public static void editTimeSheetEntry(final String date, final String clockin, final Long userId, final Long clockinRoleId, final Long timeSheetEntryId, final ApiCallback<TimeSheetEntryResponse> callback ) {
        // The constructor takes timeSheetEntryId before clockinRoleId, the reverse of this
        // method's parameters.
        getReportService().editTimeSheetEntry(new TimeSheetEntryRequest(date, clockin, userId, timeSheetEntryId, clockinRoleId)).enqueue(new WeakCallback<TimeSheetEntryResponse>(callback));
    }

    public static void deleteTimeSheetEntry(final Long timeSheetEntryId, final ApiCallback<TimeSheetEntryResponse> callback) {
        getReportService().deleteTimeSheetEntry(new UserTimeSheetRequest(timeSheetEntryId)).enqueue(new WeakCallback<TimeSheetEntryResponse>(callback));
    }

    public static void getProductSummaryReport(String from, String to, final ApiCallback<ProductSummaryResponse> apiCallback) {
        getReportService().getProductSummaryReport(new ProductSummaryRequest(from, to)).enqueue(new WeakCallback<ProductSummaryResponse>(apiCallback));
    }

    /**
     * Replaces any default type list with exactly SALE, VOID, REFUND and PARTIALREFUND.
     */
    public static void getPaymentsReport(String startDate, String endDate, final ApiCallback<PaymentReportResponse> apiCallback) {
        PaymentsReportRequest r = new PaymentsReportRequest(startDate, endDate);
        PaymentsSearchCriteria s = r.getSearchCriteria();
        s.setTransactionTypes(new ArrayList<String>());
        s.getTransactionTypes().add("SALE");
        s.getTransactionTypes().add("VOID");
        s.getTransactionTypes().add("REFUND");
        s.getTransactionTypes().add("PARTIALREFUND");
        getReportService().getPaymentsReport(r).enqueue(new WeakCallback<PaymentReportResponse>(apiCallback));
    }

    /**
     * Card sales still open for settlement. This adds to the default type list, which must
     * therefore not be null.
     */
    public static void getPaymentsReportForGateway(String startDate, String endDate, final ApiCallback<PaymentReportResponse> apiCallback) {
        PaymentsReportRequest r = new PaymentsReportRequest(startDate, endDate);
        PaymentsSearchCriteria s = r.getSearchCriteria();

        // The gateway is read on every call, so its current features decide the status filter.
        PaymentGateway gw = PaymentGateway.getInstance();

        s.getTransactionTypes().add("SALE");

        // Limits the report to card payments.
        s.setPaymentTypes(Collections.singletonList("CCRD"));

        ArrayList<String> settlementStatusList = new ArrayList<>();

        // gateways that support tip adjustment also report captured payments
        if (gw.supports(PaymentGateway.GatewayFeature.SaleTipAdjust)) {
            settlementStatusList.add("AUTHORIZED");
            settlementStatusList.add("CAPTURED");
        } else {
            settlementStatusList.add("AUTHORIZED");
        }

        s.setSettlementStatus(settlementStatusList);
        getReportService().getPaymentsReport(r).enqueue(new WeakCallback<PaymentReportResponse>(apiCallback));
    }

    public static void getGiftCardPurchaseReport(final String startDate, final String endDate, final ApiCallback<GiftCardPurchaseResponse> callback) {
        getReportService().getGiftCardPurchaseReport(new GiftCardPurchaseRequest(startDate, endDate)).enqueue(new WeakCallback<GiftCardPurchaseResponse>(callback));
    }

    public static void getCashDrawerShifts(final String startDate, final String endDate, final ApiCallback<CashDrawerShiftResponse> callback) {
        getReportService().getCashDrawerShifts(new CashDrawerShiftRequest(startDate, endDate)).enqueue(new WeakCallback<CashDrawerShiftResponse>(callback));
    }


    /**
     * jobTitleId is passed to the criteria as given.
     */
    public static void getLaborCostReport(final String startDate, final String endDate, final int jobTitleId, final ApiCallback<LaborCostReportResponse> callback) {
        getReportService().getLaborCostReport(new LaborCostRequest(startDate, endDate, jobTitleId)).enqueue(new WeakCallback<LaborCostReportResponse>(callback));
    }

    public static void getVoidReport(final String startDate, final String endDate, ApiCallback<VoidReportResponse> callback) {
        getReportService().getVoidReport(new VoidReportRequest(startDate, endDate)).enqueue(new WeakCallback<VoidReportResponse>(callback));
    }

    public static void closeShift( final ApiCallback<BaseResponse> callback ) {
        getReportService().closeShift(new BaseRequest()).enqueue(new WeakCallback<BaseResponse>(callback));
    }

}
