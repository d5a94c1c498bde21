package unnamed;

import org.greenrobot.eventbus.EventBus;
import static unnamed.BigDecimalKt.isNotZero;
import static unnamed.BigDecimalKt.largerThan;
import static unnamed.BigDecimalKt.isNotNegative;
import static unnamed.BigDecimalKt.isNotZero;
import static unnamed.BigDecimalKt.isOne;
import static unnamed.BigDecimalKt.isPositive;
import static unnamed.BigDecimalKt.smallerThan;
import static unnamed.BigDecimalKt.isZero;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.Address;
import com.talnorio.androidclient.model.cashdrawer.CashDrawerDenomination;
import com.talnorio.androidclient.model.cashdrawer.CashDrawerShiftInfo;
import com.talnorio.androidclient.model.cashdrawer.CashDrawerTransactionInfo;
import com.talnorio.androidclient.model.customer.Customer;
import com.talnorio.androidclient.model.employee.Employee;
import com.talnorio.androidclient.model.employee.EmployeePermissions;
import com.talnorio.androidclient.model.giftcard.GetGiftCardTransactionsResponse;
import com.talnorio.androidclient.model.giftcard.GiftCardTransaction;
import com.talnorio.androidclient.model.menu.Product;
import com.talnorio.androidclient.model.merchant.MerchantData;
import com.talnorio.androidclient.model.merchant.MerchantDetails;
import com.talnorio.androidclient.model.merchant.Store;
import com.talnorio.androidclient.model.order.OrderDetails;
import com.talnorio.androidclient.model.order.OrderItem;
import com.talnorio.androidclient.model.order.OrderMeta;
import com.talnorio.androidclient.model.order.OrderType;
import com.talnorio.androidclient.model.order.RefundedOrderDetails;
import com.talnorio.androidclient.model.order.RefundedOrderItem;
import com.talnorio.androidclient.model.order.ServiceChargeOrderItem;
import com.talnorio.androidclient.model.payment.PaymentDetails;
import com.talnorio.androidclient.model.payment.gateway.PaymentGateway;
import com.talnorio.androidclient.model.report.BaseTransactionInfo;
import com.talnorio.androidclient.model.report.CashBalanceData;
import com.talnorio.androidclient.model.report.ReportItemData;
import com.talnorio.androidclient.model.report.ReportSectionData;
import com.talnorio.androidclient.model.report.ReportSummary;
import com.talnorio.androidclient.model.report.SummaryTotalsData;
import com.talnorio.androidclient.model.report.laborcostreport.LaborCostEntry;
import com.talnorio.androidclient.model.report.laborcostreport.TimePeriodSummary;
import com.talnorio.androidclient.model.report.productsummaryreport.ProductSummary;
import com.talnorio.androidclient.model.report.receiptssummaryreport.CategoryReport;
import com.talnorio.androidclient.model.report.receiptssummaryreport.CategorySummary;
import com.talnorio.androidclient.model.report.receiptssummaryreport.EmployeeSummaryData;
import com.talnorio.androidclient.model.report.receiptssummaryreport.PaymentTypeData;
import com.talnorio.androidclient.model.report.receiptssummaryreport.ShiftInfo;
import com.talnorio.androidclient.model.report.receiptssummaryreport.TagReport;
import com.talnorio.androidclient.model.report.receiptssummaryreport.TagSummary;
import com.talnorio.androidclient.model.report.timesheetreport.TimeSheetEntry;
import com.talnorio.androidclient.model.report.timesheetreport.TimeSheetUserRoleData;
import com.talnorio.androidclient.model.report.voidreport.RefundHistoryDetails;
import com.talnorio.androidclient.model.report.voidreport.VoidReportEntry;
import com.talnorio.androidclient.model.storecredit.StoreCredit;
import com.talnorio.androidclient.model.storecredit.StoreCreditTransaction;
import com.talnorio.androidclient.model.tax.Tax;
import com.talnorio.androidclient.model.tax.TaxHelper;
import com.talnorio.androidclient.talnorio;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections4.CollectionUtils;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Formats receipts, kitchen tickets and reports and sends them to a receipt printer
 * or lays them out in a view.
 */
public class ReceiptPrinter {

    /**
     * The builder that every section method writes into. It is set once by the constructor and
     * replaced only by printReceipt; buildReceiptView and buildStoreCreditView cast it to
     * ReceiptRenderer, so they depend on the builder actually being a renderer at that moment.
     */
    private ReceiptBuilder printer;
    /**
     * Settings of the printer this instance targets. It stays null when the constructor receives
     * null; sendToPrinter then only logs, so content is built but nothing is dispatched, and the
     * item-line code treats null as no grouping and hidden add-on prices.
     */
    private PrinterInfo printerInfo;

    /**
     * How many summary rows (subtotal, discount, tax, total) printRefundedItems expects at the
     * tail of its item list when includesRefundSummary is set; those rows are read by index
     * instead of being printed as items.
     */
    private static final Integer trailingRowCount = 4;

    /**
     * Plain factory over the constructor; the caller supplies the target printer explicitly
     * instead of using the one selected in the printer manager.
     */
    public static ReceiptPrinter create(Context context, PrinterInfo printerInfo){
        return new ReceiptPrinter(context, printerInfo);
    }

    /**
     * Targets the receipt printer currently selected in the printer manager and always shows the
     * no-printer warning when none is selected.
     */
    public static ReceiptPrinter createForDefaultPrinter(Context context){
        return createForSelectedPrinter(context, true);
    }

    /**
     * The returned instance is built even when no receipt printer is selected, so callers still
     * get an object; its printerInfo is then null and later print calls render without sending
     * anything.
     */
    public static ReceiptPrinter createForSelectedPrinter(Context context, boolean showMessages){
        PrinterInfo selectedPrinter = talnorio.getInstance().getPrinterManager().getReceiptPrinter();
        if ( selectedPrinter==null && showMessages){
            // The warning is posted as an EventBus event rather than shown directly, so it only
            // appears if some subscriber handles DialogParams.
            EventBus.getDefault().post(new DialogParams(context.getString(R.string.Warning), context.getString(R.string.NoReceiptPrinterSelected)));
        }
        return new ReceiptPrinter(context, selectedPrinter);
    }

    public ReceiptPrinter(Context context, PrinterInfo printerInfo){
        // Without printer settings a renderer with null info is created and the method returns
        // early, leaving the printerInfo field null for the rest of the instance's life.
        if ( printerInfo==null ){
            Logger.debug("PrinterInfo not defined");
            printer = new ReceiptRenderer(context, null);
            return;
        } else {
            this.printerInfo = printerInfo;
        }

        // Station printers are rendered locally by this app; in preview mode they get a
        // ContextBoundWidget instead of a ReceiptRenderer so output can be shown rather than
        // printed.
        if ( printerInfo.isStationPrinter() ){
            if ( talnorio.getInstance().getTerminalFeature().isPreviewMode() ){
                printer = new ContextBoundWidget(context, printerInfo);
            } else {
                printer = new ReceiptRenderer(context, printerInfo);
            }
        } else {
            // Other printers get their layout from a session created through
            // PrinterInfo.actionsFactory with the shared PrintManager, and that layout becomes the
            // builder for every later section call.
            PrintJob printJob = new PrintJob(printerInfo);
            printer = PrinterInfo.actionsFactory.createSession(printJob, PrintManager.INSTANCE).getLayout();
        }
    }

    /**
     * Final step of every print path. It is a no-op apart from logging when printerInfo is null,
     * so nothing is finished or sent in that case.
     */
    private void sendToPrinter(RasterType rasterType) {
        if ( printerInfo==null ){
            Logger.debug("PrinterInfo is null!");
            return;
        }

        // finish must run before getOutput so the builder closes its content; reading the output
        // first would hand an incomplete layout to the printer manager.
        printer.finish();

        // The log line tolerates a missing printer name or address by printing empty text in their
        // place.
        Logger.debug("Print to " + ( printerInfo.getPrinterName()!=null ? printerInfo.getPrinterName() : "") +
                ( printerInfo.getIpAddress()!=null ? "/" + printerInfo.getIpAddress() : ""));

        // Bitmap output is wrapped in RasterPrintData with the raster type (TEXT for ordinary
        // receipts, BARCODE for the store credit receipt); any other output object is passed to
        // the printer manager unchanged.
        Object receiptOutput = printer.getOutput();
        if (receiptOutput instanceof Bitmap) {
            Bitmap bitmap = (Bitmap) receiptOutput;
            final RasterPrintData data = new RasterPrintData(bitmap, rasterType);
            talnorio.getInstance().getPrinterManager().printData(printerInfo, data);
        }
        else {
            talnorio.getInstance().getPrinterManager().printData(printerInfo, receiptOutput);
        }

    }

    /**
     * Shortcut used by nearly every public print method to send text-raster output.
     */
    private void printText() {
        sendToPrinter(RasterType.TEXT);
    }

    /**
     * Sends the built receipt. With the invert option set and a customer to load, the customer
     * fetch is started and printing runs one second later on a single-thread executor; nothing
     * waits for the fetch itself. Without the invert option a customer to load is applied
     * synchronously before printing.
     */
    private void finishReceipt(OrderDetails orderDetails, boolean invert) {
        if ( invert ) {
            if ( hasCustomerToLoad(orderDetails)){
                fetchAndApplyCustomer(orderDetails);
                ThreadUtil.runDelayedOnSingleThread(() -> {
                    ReceiptPrinter.this.printText();
                }, 1, TimeUnit.SECONDS);
            } else {
                printText();
            }
        } else {
            if ( hasCustomerToLoad(orderDetails)){
                applyCustomer(orderDetails.getCustomer());
            }
            printText();
        }
    }

    /**
     * printSampleReceipt only builds content, so printText here is what actually sends it.
     */
    public void printTestReceipt(Context context) {
        printSampleReceipt(context);
        printText();
    }

    /**
     * printReceipt swaps `printer` for a ReceiptRenderer of the given width, which is why the cast
     * on the next statement holds regardless of what the constructor chose.
     */
    public LinearLayout buildReceiptView(Context context, OrderDetails orderDetails, ArrayList<PaymentDetails> paymentDetails, int width, boolean displayMerchantHeader){
        printReceipt( context, orderDetails, paymentDetails, width, displayMerchantHeader);
        return ((ReceiptRenderer)printer).getReceiptLayout2();
    }

    /**
     * Single-payment receipt entry point. The receipt switches to a French-locale context only for
     * an underlined copy whose payment request is flagged French, so all resource strings resolved
     * later come out in French.
     */
    public void printPaymentReceipt(Context context, OrderDetails orderDetails, Payment payment, PrintOptions options) {
        Context printContext = context;
        if (options.getUnderline() && payment.getPaymentRequest().isFrench()) {
            printContext = LocaleUtils.createLocaleContext(context, "fr");
        }

        Logger.debug("Print receipt " + orderDetails.getOrderCode());
        printSinglePaymentReceipt(printContext, orderDetails, payment, options);
        finishReceipt(orderDetails, options.getInvert());
    }

    /**
     * Prints the receipt for an order with its list of payments, as a customer copy by default, or
     * asks which copy to print when there is exactly one credit payment that allows a merchant
     * copy.
     */
    public void printReceiptWithPayments(Context context, OrderDetails orderDetails,
                                         ArrayList<PaymentDetails> paymentDetails, PrintOptions options) {
        Logger.debug("Print receipt " + orderDetails.getOrderCode());
        // The options object is set up as a customer copy before any branch; the dialog callbacks
        // receive the same object and overwrite these two fields themselves.
        options.setUnderline(true);
        options.setLabel(context.getString(R.string.CustomerCopy));

        // Only a single-payment list can trigger the copy dialog; with two or more payments, or
        // null, printing goes straight to the customer copy below.
        if ( paymentDetails != null && paymentDetails.size() == 1) {
            PaymentDetails payment = paymentDetails.get(0);

            // Printing is deferred to the dialog buttons, and the method returns without printing
            // anything itself; the chosen button then builds and sends the receipt.
            if (payment.isCreditPayment() && payment.canPrintMerchantCopy()) {
                EventBus.getDefault().post(new DialogParams(context.getString(R.string.ReceiptCopy), context.getString(R.string.PrintCopyMessage),
                                new DialogButton(context.getString(R.string.MerchantCopy), (dialog, which) -> {
                                    printMerchantCopy(options, context, orderDetails, paymentDetails, dialog, which);
                                }),
                                new DialogButton(context.getString(R.string.CustomerCopy), (dialog, which) -> {
                                    printCustomerCopy(options, context, payment, orderDetails, paymentDetails, dialog, which);
                                })
                        )
                );
                return;
            }
        }

        // French is used only when every payment is French. An empty list leaves the flag true, so
        // the receipt is printed in French. A bill printed without payments (null) is not.
        boolean frenchReceipt = paymentDetails != null;
        // The loop stops at the first non-French payment because the flag is part of its
        // condition; for example, payments flagged French, English, French stop after the second
        // entry with the flag false.
        for (int i = 0; frenchReceipt && i < paymentDetails.size(); i++) {
            if (!paymentDetails.get(i).isFrench()) {
                frenchReceipt = false;
            }
        }

        Context printContext = context;
        if (frenchReceipt)
            printContext = LocaleUtils.createLocaleContext(context, "fr");

        // The split-payment layout handles both the null list (a bill with no payment lines) and
        // any number of payments.
        printSplitPaymentReceipt(printContext, orderDetails, paymentDetails, options);
        finishReceipt(orderDetails, options.getInvert());
    }

    /**
     * Merchant copy: the underline flag is turned off, which makes printCreditSignatureSection
     * eligible to print a signature area and skips the customer-only legal text. This copy always
     * uses the caller's locale, never French.
     */
    void printMerchantCopy(PrintOptions option, Context context, OrderDetails orderDetails,
                                          ArrayList<PaymentDetails> paymentDetails, DialogInterface dialog, int which) {
        option.setUnderline( false );
        option.setLabel( context.getString(R.string.MerchantCopy) );

        printSplitPaymentReceipt(context, orderDetails, paymentDetails, option);
        finishReceipt(orderDetails, option.getInvert());
    }

    /**
     * Customer copy chosen from the dialog; underline is set back on and the French locale follows
     * the single payment's flag.
     */
    void printCustomerCopy(PrintOptions option, Context context, PaymentDetails payment,
                                          OrderDetails orderDetails, ArrayList<PaymentDetails> paymentDetails,
                                          DialogInterface dialog, int which) {
        option.setUnderline( true );
        option.setLabel( context.getString(R.string.CustomerCopy) );

        Context printContext = context;
        if (payment.isFrench())
            printContext = LocaleUtils.createLocaleContext(context, "fr");
        printSplitPaymentReceipt(printContext, orderDetails, paymentDetails, option);
        finishReceipt(orderDetails, option.getInvert());
    }

    /**
     * Builds a fixed demonstration receipt with the merchant header, a placeholder order code and
     * one item, using this instance's printer text size; it does not send it, which
     * printTestReceipt does.
     */
    public void printSampleReceipt(Context context) {
        setPaperSize(paperSizeFor(printerInfo));
        printMerchantHeader();
        printer.addBlankLine();

        Date date = new Date();
        // Restaurants label the staff line as server, all other merchant types as cashier; the
        // same rule is used for real orders in printOrderInfo.
        if (talnorio.getInstance().getAppComponent().getMerchantData().merchantDetails().isRestaurant()) {
            printer.addHeaderRow(context.getString(R.string.ReceiptServer, context.getString(R.string.HostName)), DateFormats.formatMediumDate(date));
        } else {
            printer.addHeaderRow(context.getString(R.string.ReceiptCashier, context.getString(R.string.HostName)), DateFormats.formatMediumDate(date));
        }

        // A fixed placeholder stands in the order-code position so the sample shows the same
        // layout as a real header row.
        String orderCodeText = context.getString(R.string.ReceiptValue, "AAAA");
        printer.addRow(orderCodeText, DateFormats.formatTime(date));
        printer.feed(2);
        printer.addDoubleDivider();
        printer.addRow(context.getString(R.string.OrderItems), "", true);
        printer.addBlankLine();
        printer.addRow(context.getString(R.string.Item1), CurrencyFormatter.formatCurrency(new BigDecimal("9.99")), false, true);
        printFooter(context);
    }

    /**
     * Builds a full receipt for display rather than printing: a new renderer of the given width
     * replaces the builder and printText is never called, so the caller reads the result through
     * the renderer's layout.
     */
    public void printReceipt(Context context, OrderDetails orderDetails, ArrayList<PaymentDetails> paymentDetails,
                             int width, boolean displayMerchantHeader) {

        // Replacing the builder discards whatever the constructor chose, so after this call the
        // instance keeps rendering locally even if it was created for a network or session
        // printer.
        printer = new ReceiptRenderer(context, width, true, true);

        new PrintOptions().setBold(true);

        // Without the merchant header flag the view starts directly at the item section, with no
        // store, order header or divider.
        if ( displayMerchantHeader ){
            printMerchantHeader();
            printer.addBlankLine();
            printOrderHeader(context, orderDetails);
            printer.addDoubleDivider();
        }

        // The exact class comparison routes only RefundedOrderDetails itself to the refund layout.
        // A refund with items prints items and refund summary for the first payment; one without
        // items prints only the payment refund block; an empty payment list prints nothing in this
        // branch.
        if ( orderDetails.getClass()==RefundedOrderDetails.class ) {
            if (paymentDetails.size() > 0) {
                PaymentDetails paymentDetail = paymentDetails.get(0);
                if (orderDetails.getOrderItems().size() > 0)
                    printRefundItems(context, orderDetails.getOrderItems(), orderDetails, paymentDetail);
                else
                    printCashPaymentRefund(context, paymentDetail);
            }
        } else {
            // A fresh default options object is used for the sale layout, so label, underline and
            // bold settings of any caller do not apply here.
            PrintOptions printOptions = new PrintOptions();
            printOrderItemsSection( context, orderDetails, printOptions );
            printOrderDiscounts(orderDetails, false);
            printSubtotalAndDiscounts(context, orderDetails, printOptions );
            printTotals(context, orderDetails, printOptions);
            printPreAuthPayments(context, orderDetails, printOptions);
            // The payment list must be non-null on this path; each entry gets its own payment line
            // through printPaymentLine.
            for (PaymentDetails p : paymentDetails){
                printPaymentLine(context, p, orderDetails, printOptions);
            }
        }

        // The footer is added on both branches so the view always ends with VAT (in the EU
        // region), marketing message and website.
        printFooter(context);
    }

    /**
     * Text size of the given printer, or Small when there is none, so callers without printer
     * settings still get a defined size.
     */
    private TextSize paperSizeFor(PrinterInfo printerInfo) {
        return printerInfo != null ? printerInfo.getTextSize() : TextSize.Small;
    }

    /**
     * Looks up the currently selected receipt printer on every call rather than using this
     * instance's printerInfo, so a receipt built for another printer still takes the selected
     * printer's text size.
     */
    private TextSize currentPaperSize() {
        return paperSizeFor(talnorio.getInstance().getPrinterManager().getReceiptPrinter());
    }

    /**
     * Builds a receipt for one payment: header, items, discounts, subtotal and taxes, totals, then
     * amount lines, payment details, store credit balance, copy label, customer info and footer.
     * It does not send the result; printPaymentReceipt calls finishReceipt afterwards.
     */
    public void printSinglePaymentReceipt(Context context, OrderDetails orderDetails, Payment payment, PrintOptions printOptions) {
        // The payment id is used only in the log line; an unsaved payment logs an empty id.
        String paymentId = payment.getPaymentDetails() != null ? payment.getPaymentDetails().getId().toString() : "";
        Logger.debug("format payment receipt: " + orderDetails.getTransactionCode() + " payment: " + paymentId);

        // Text size is taken from the selected receipt printer, not from this instance's printer
        // settings.
        printer.setPaperSize(currentPaperSize());
        printMerchantHeader();
        printOrderHeader(context, orderDetails);
        printer.addBlankLine();
        printer.addDoubleDivider();
        printer.addBlankLine();

        printOrderItemsSection(context, orderDetails, printOptions);
        printOrderDiscounts(orderDetails, false);
        printSubtotalAndDiscounts(context, orderDetails, printOptions );
        printTotals(context, orderDetails, printOptions);
        printer.addDivider();

        // Amount charged display
        PaymentDetails payDetail = payment.getPaymentDetails();
        // Amount lines (amount due, tip, charged) are added only for credit payments that already
        // have saved details; other payment types show their amounts in the payment section below.
        if (payDetail!=null && payDetail.isCreditPayment()){
            // The reverse option seeds printAmountLines' decision on whether to print the
            // amount-due total when none of its branches decides otherwise.
            printAmountLines(context, orderDetails, payment, printOptions.getReverse());
        }

        printer.addBlankLine();
        // The underline flag is passed as the refundedPayment argument: for an underlined copy the
        // card section never requires a signature unless one was captured, and it adds the
        // retain-records legal line.
        printPaymentSection(context, orderDetails, payment, printOptions.getUnderline(), true);
        printer.feed(2);
        // The store credit balance line needs all three: a store credit order, a customer, and a
        // known balance on that customer.
        if (orderDetails.isStoreCreditTransaction() && orderDetails.getCustomer()!=null && orderDetails.getCustomer().getStoreCreditBalance() != null){
            printer.addRow(context.getString(R.string.StoreCreditBalance),
                    CurrencyFormatter.formatCurrency( orderDetails.getCustomer().getStoreCreditBalance() ),
                    true);
            printer.feed(2);
        }

        // The copy label (for example customer or merchant copy) is printed as a title only when
        // it is set and non-empty.
        if ( printOptions.getLabel()!=null && printOptions.getLabel().length() > 0) {
            printer.addTitle(printOptions.getLabel(), false);
            printer.addBlankLine();
        }
        printCustomerInfo(context, orderDetails.getCustomer());

        printFooterAlternate(context);
    }

    /**
     * Receipt layout shared by the multi-payment, merchant-copy and customer-copy paths. It
     * matches printSinglePaymentReceipt up to the totals, then lists pre-authorizations and every
     * payment line instead of a single payment section.
     */
    private void printSplitPaymentReceipt(Context context, OrderDetails orderDetails,
                                          ArrayList<PaymentDetails> paymentDetails, PrintOptions printOptions){
        printer.setPaperSize(currentPaperSize());
        printMerchantHeader();
        printOrderHeader(context, orderDetails);
        printer.addBlankLine();
        printer.addDoubleDivider();
        printer.addBlankLine();

        printOrderItemsSection(context, orderDetails, printOptions);
        printOrderDiscounts(orderDetails, false);
        printSubtotalAndDiscounts(context, orderDetails, printOptions );
        printTotals(context, orderDetails, printOptions);
        printer.addDivider();
        printer.addBlankLine();

        // Only the first pre-authorization of the order is printed, before the regular payment
        // lines.
        printPreAuthPayments(context, orderDetails, printOptions);

        // A null list prints no payment lines at all, which gives a bill-style receipt.
        if ( paymentDetails!=null ) {
            // Retail merchants get a blank line after each payment and, for a partially sent
            // order, a bold balance-remaining row; other merchants get the payment lines back to
            // back.
            if ( talnorio.getInstance().getAppComponent().getMerchantData().merchantDetails().isRetail() ) {
                for (PaymentDetails p : paymentDetails) {
                    printPaymentLine(context, p, orderDetails, printOptions);
                    printer.addBlankLine();
                }

                if ( orderDetails.getOrderSendStatus() == OrderDetails.OrderSendStatus.Partial ){
                    printer.addBlankLine();
                    printer.addRow(context.getString(R.string.BalanceRemaining), CurrencyFormatter.formatCurrency( orderDetails.getAmountRemainingToBePaid() ), true);
                }

            } else {
                for (PaymentDetails p : paymentDetails) {
                    printPaymentLine(context, p, orderDetails, printOptions);
                }
            }
        }

        printer.feed(2);
        // The label must be non-null here; every caller sets it before reaching this method, so
        // only its emptiness is checked.
        if ( printOptions.getLabel().length() > 0 ) {
            printer.addTitle(printOptions.getLabel(), false);
            printer.addBlankLine();
        }
        printCustomerInfo(context, orderDetails.getCustomer());
        printFooterAlternate(context);
    }

    /**
     * Sets the builder's paper size without the aggressive option.
     */
    private void setPaperSize(TextSize paperSize)
    {
        setPaperSizeWithOption(paperSize, false);
    }

    /**
     * Both values are passed straight to the builder; how the aggressive flag changes sizing is
     * decided there.
     */
    private void setPaperSizeWithOption(TextSize paperSize, boolean aggressive)
    {
        printer.setPaperSize(paperSize, aggressive);
    }

    /**
     * Prints the selected merchant's store header in plain form.
     */
    private void printMerchantHeader() {
        printStoreHeader( talnorio.getInstance().getAppComponent().getMerchantData().merchantDetails(), ContentMode.Plain);
    }
    /**
     * Always uses the first store of the merchant. Email mode adds rows for business name and
     * street lines followed by an underline; plain mode adds text lines that also include city,
     * state, zip and phone.
     */
    private void printStoreHeader(MerchantDetails merchant, ContentMode mode) {
        Store store = merchant.getStores().get(0);
        Address address = store.getAddress();

        switch (mode) {
            case Email:
                printer.addRow(store.getBusinessName(), null, true);
                printer.addRow(address.getAddress1(), null, false);
                // The second street line is skipped when null or empty, so single-line addresses
                // leave no blank row.
                if ( address.getAddress2()!=null && address.getAddress2().length()>0)
                    printer.addRow(address.getAddress2(), null, false);
                printer.addUnderline();
                break;

            case Plain:
            default:
                printer.addText(store.getBusinessName(), true, true, false);
                printer.addText(address.getAddress1(), false, true, false);
                if ( !TextUtils.isEmpty(address.getAddress2())) {
                    printer.addText(address.getAddress2(), false, true, false);
                }
                // The city line is always printed, even when its parts are empty, as "city, state
                // zip".
                String addressLine2 = address.getCity() + ", " + address.getState() + " " + address.getZip();
                printer.addText(addressLine2, false, false, false);
                // The phone number is formatted through Android's PhoneNumberUtils before
                // printing.
                String phone = PhoneNumberUtils.formatNumber(store.getBusinessPhone());
                printer.addText(phone, true, false, false);
                break;
        }
    }

    /**
     * Prints the store header of the merchant selected for reports, which can differ from the
     * merchant the terminal is logged into.
     */
    private void printReportHeader(){
        MerchantData merchantData = talnorio.getInstance().getAppComponent().getMerchantData();

        // A one-element array lets the anonymous observer replace the details, because a plain
        // local captured by an inner class would have to stay unchanged.
        final MerchantDetails[] merchantDetails = {merchantData.merchantDetails()};

        Long selectedMerchantId = merchantData.merchantDetails().getMerchantId();
        final Long reportMerchantId = merchantData.reportMerchantId();
        // The common case, report merchant equal to the current merchant, needs no search;
        // reportMerchantId must be non-null because equals is called on it.
        if (reportMerchantId.equals(selectedMerchantId)){
            printStoreHeader(merchantDetails[0], ContentMode.Plain);
            return;
        }

        // The observer only records each matching merchant; errors are logged and completion does
        // nothing.
        Observer observer = new Observer<MerchantDetails>() {
            @Override public void onSubscribe(Disposable d) {}
            @Override
            public void onNext(MerchantDetails t) { setMerchant(t); }

            public void setMerchant(MerchantDetails t){
                merchantDetails[0] = t;
            }
            @Override public void onError(Throwable e) { Logger.debugThrowable(e); }

            @Override
            public void onComplete() {

            }
        };
        // Observable.fromIterable with no scheduler emits on the calling thread, so all matches
        // are delivered before subscribe returns and the header below sees the result. With
        // several matches the last one wins; with none, the current merchant's details remain.
        Observable.fromIterable(merchantData.getAllMerchants())
                .filter((merchant) -> { return Objects.equals(merchant.getMerchantId(), reportMerchantId); })
                .subscribe(observer);

        printStoreHeader( merchantDetails[0], ContentMode.Plain);
    }

    /**
     * Closed orders are passed with showTimeClosed set, which picks the creation time as fallback
     * when the stored modification time cannot be parsed.
     */
    private void printOrderHeader(Context context, OrderDetails orderDetails) {
        boolean showTimeClosed = !orderDetails.isOpen();
        printOrderInfo(context, orderDetails, showTimeClosed);
    }

    /**
     * Prints the order header: online or order-type line, staff name with date, order code with
     * time, customer and table, and optionally the sequential ticket number.
     */
    private void printOrderInfo(Context context, OrderDetails orderDetails, boolean showTimeClosed) {

        // Online orders get an ONLINE line, marked with the not-paid text between asterisks until
        // the order is fully paid; restaurant orders that are not online show their order type
        // instead.
        if (orderDetails.isOnlineOrder()) {
            String header = context.getString(R.string.ONLINE);
            if (!orderDetails.isOrderFullyPaid())
            {
                header = String.format("%1$s **%2$s**", header, context.getString(R.string.NOTPAID));
            }

            printer.addText(header, true, false, true);
        } else if ( talnorio.getInstance().getAppComponent().getMerchantData().merchantDetails().isRestaurant() ){
            OrderType orderType = talnorio.getInstance().getOrderManager().getOrderTypeById( orderDetails.getOrderTypeId());
            // The last flag is set only for the order type whose internal name is "togo";
            // getOrderTypeById must return a type for the order's type id.
            printer.addText( orderType.getDisplayName() , true, false,  orderType.getName().equals("togo") );
        }
        // Date choice: an open order with a modification time shows the current time, an open
        // order without one shows its creation time, and a closed order shows its modification
        // time. When parsing yields null, closed orders fall back to creation time and open orders
        // to now.
        Date date = null;
        if (orderDetails.isOpen()) {
            if (orderDetails.getOrderModificationTime() != null) {
                date = new Date( );
            } else {
                date = DateFormats.parseDateTimeQuietly(orderDetails.getOrderCreationTime());
            }
        } else {
            date = DateFormats.parseDateTimeQuietly(orderDetails.getOrderModificationTime());
        }
        if (date == null)
            date = showTimeClosed ? DateFormats.parseDateTimeQuietly(orderDetails.getOrderCreationTime()) : new Date();

        if (talnorio.getInstance().getAppComponent().getMerchantData().merchantDetails().isRestaurant()) {
            printer.addHeaderRow(context.getString(R.string.ReceiptServer, orderDetails.getHostName()), DateFormats.formatMediumDate(date));
        } else {
            printer.addHeaderRow(context.getString(R.string.ReceiptCashier, orderDetails.getHostName()), DateFormats.formatMediumDate(date));
        }

        // An order without a code prints an empty left column but still shows the time on the
        // right.
        String orderCodeText = orderDetails.getOrderCode().length() > 0 ? context.getString(R.string.ReceiptValue, orderDetails.getOrderCode()) : "";
        printer.addRow(orderCodeText, DateFormats.formatTime(date));

        // Customer and table share one row; the row is skipped only when both are empty, and
        // either side may be blank.
        String customerName = orderDetails.getCustomerFullName().length() > 0 ? context.getString(R.string.ReceiptCustomer, orderDetails.getCustomerFullName()) : "";
        String rightText = orderDetails.getTableNo().length() > 0 ? context.getString(R.string.TableNumberText, orderDetails.getTableNo()) : "";
        if (customerName.length() > 0 || rightText.length() > 0)
        {
            printer.addRow(customerName, rightText, false, true);
        }

        // The ticket number line needs both the merchant's sequential-number setting and a
        // normalized order number on the order.
        if (talnorio.getInstance().getAppComponent().getMerchantData().isAddSequentialOrderNumber()) {
            if ( orderDetails.getNormalizedOrderNumber() != null ) {
                printer.addText(context.getString(R.string.ReceiptTicketNumber, orderDetails.getNormalizedOrderNumber() + ""), false, false, false);
            }
        }
    }

    /**
     * Prints a refund title for refunded orders, then either the full item list (cut option) or
     * just a row listing the selected position codes.
     */
    private void printOrderItemsSection(Context context, OrderDetails orderDetails, PrintOptions printOptions){
        if (orderDetails instanceof RefundedOrderDetails) {
            printer.addTitle(context.getString(R.string.Refund), false);
        }

        // With the cut option, items are printed; when the feed option is also on and position
        // codes are given, the items are printed in blocks, one per code, in the order of the
        // codes.
        if (printOptions.getCutEnabled()) {
            printer.addRow(context.getString(R.string.OrderItems), "", true);
            printer.addBlankLine();

            if (printOptions.getFeedEnabled() && printOptions.getCodes() != null && (printOptions.getCodes().size() > 0)) {
                for (Integer position : printOptions.getCodes()) {
                    // Position 0 is labelled "T" instead of a number; every other code is shown as
                    // its number.
                    Object posNo = position.intValue() == 0 ? "T" : position;
                    String posText = context.getString( R.string.PositionNumber, posNo );
                    printer.addRow(posText+":", null);
                    // Items are filtered by exact position match, so items whose position is not
                    // among the codes are left out of the receipt entirely.
                    ArrayList<OrderItem> filteredItems = new ArrayList<>(CollectionUtils.select(orderDetails.getOrderItems(), item -> item.getPositionNo().equals(position)));
                    printItems(context, filteredItems, orderDetails);
                }
            } else {
                printItems(context, orderDetails.getOrderItems(), orderDetails);
            }

            printer.addDivider();
        } else {
            // Without the cut option no items are printed; when codes are present a single row
            // shows them joined by commas, for example codes 1, 3 become "1,3".
            if (printOptions.getFeedEnabled() && printOptions.getCodes()!=null && (printOptions.getCodes().size() > 0)) {
                printer.addRow(context.getString(R.string.Position), NumberFormatter.join(printOptions.getCodes(), ","));
            }
        }
    }

    /**
     * Item lines for printed receipts always use plain mode.
     */
    private void printItems( Context context, ArrayList<OrderItem> orderItems, OrderDetails orderDetails ){
        printItemLines(context, orderItems, orderDetails, ContentMode.Plain);
    }

    /**
     * Prints each item with name, total and per-unit details, then savings, service provider,
     * modifiers, add-ons, bundle sub-items, custom discount and comments. Items are merged first
     * through groupItems only when the printer is set to show prices.
     */
    private void printItemLines(Context context, ArrayList<OrderItem> orderItemArrayList, OrderDetails orderDetails, ContentMode mode) {
        ArrayList<OrderItem> list = orderItemArrayList;
        boolean groupItems = (printerInfo!=null && printerInfo.isShowPrice());

        if ( groupItems ) {
            list = groupItems(orderItemArrayList, false);
        }

        for (OrderItem oi : list) {

            // Sub-items are indented by two spaces and print without a sum or unit price; the same
            // indent is carried into their add-on, modifier and comment rows.
            boolean typeSubItem = oi.isTypeSubItem();
            String leftPadding = typeSubItem ? "  " : "";
            String itemName = leftPadding + oi.nameToDisplay();
            String sum = typeSubItem ? "" : CurrencyFormatter.formatCurrency(oi.sumToDisplayInclusive( ));

            // The unit price prefers the tax-inclusive price from the item's meta when present and
            // falls back to the stored price.
            BigDecimal unitPrice = typeSubItem ? null : (oi.getMeta()!=null && oi.getMeta().getPriceInclusive()!=null ? oi.getMeta().getPriceInclusive() : oi.getPrice());
            String price = typeSubItem ? "" : CurrencyFormatter.formatCurrency(unitPrice);

            // A quantity of exactly 1 or 0 prints name and total on one row. Other quantities
            // print columns: email mode puts "price x qty" in its own column, station printers
            // show only "x qty", and other printers show "price x qty" before the total.
            if (oi.getQuantity().equals(BigDecimal.ONE) || oi.getQuantity().equals(BigDecimal.ZERO) ) {
                printer.addRow(itemName, sum, false, true);
            } else {
                if ( mode == ContentMode.Email ){
                    printer.addColumns(itemName, " ", price + " x " + oi.quantityToDisplay(), sum, false, true );
                } else {
                    if ( printerInfo!=null && printerInfo.isStationPrinter()){
                        printer.addColumns(itemName, "x " + oi.quantityToDisplay(), sum, null, false, true);
                    } else {
                        printer.addColumns(itemName, price + " x " + oi.quantityToDisplay(), sum, null, false, true);
                    }
                }
            }

            // Bundle savings are treated as a fraction: 0.15 becomes 15.00 after multiplying by
            // 100 and rounding half-up to two places, and is printed after "***" and the savings
            // label. Zero or negative savings print nothing.
            if (talnorio.getInstance().getAppComponent().getMerchantData().isReceiptPrintBundleSavings())
            {
                BigDecimal savings = oi.getSavings();

                if (isPositive(savings))
                {
                    BigDecimal savingsPercent = savings.multiply(BigDecimal.valueOf(100)).setScale(2, RoundingMode.HALF_UP);
                    printer.addRow("*** " + context.getString(R.string.Savings) + " " + NumberFormatter.formatPercent(savingsPercent), null, false);
                }
            }
            // A positive service provider id must resolve to an employee, whose user name is
            // printed on the service provider row with the item's indent.
            if ( oi.getServiceProviderId() != null && oi.getServiceProviderId() > 0){
                Employee employee = talnorio.getInstance().getAppComponent().findEmployeeById(oi.getServiceProviderId());
                printer.addRow(String.format(context.getString(R.string.ServiceProvider), leftPadding, employee.getUserName() ),
                        null, false);
            }

            // Modifier options are printed as one dash-prefixed line with names joined by ", ".
            if ( oi.getProduct()!=null && oi.getProduct().getModifierOptions().size() > 0 ){
                printer.addRow(leftPadding + "- " + NumberFormatter.join(oi.getProduct().getModifierOptionsNames(), ", "), null, false, true, true);
            }

            // Add-on prices show only when the category visibility is ShowAll; without printer
            // settings the visibility is HideAll and add-ons are not sent as modifiers.
            boolean showAddonPrice = printerInfo!=null && printerInfo.getCategoryVisibility()== PrinterInfo.PriceVisibility.ShowAll;
            PrinterInfo.PriceVisibility priceVisibility = printerInfo!=null ? printerInfo.getCategoryVisibility() : PrinterInfo.PriceVisibility.HideAll;
            boolean sendAddonsAsModifiers = printerInfo!=null && printerInfo.isShowTax();

            // Add-Ons or Exclusions
            for (OrderItem addonoi : oi.getAddOnsToDisplay(priceVisibility, sendAddonsAsModifiers) ) {
                // Add-ons with a positive id print with their price, on one row for quantity 1 or
                // as columns with "x qty" otherwise; entries without such an id print only their
                // name, indented further.
                if ( addonoi.getId()!=null && addonoi.getId() > 0) {
                    String price2 = CurrencyFormatter.formatCurrency(addonoi.getPriceToDisplayInOrder());
                    if (addonoi.getQuantity().equals(BigDecimal.ONE)) {
                        printer.addRow(leftPadding + addonoi.textPlusPricePerUnitToDisplay(showAddonPrice), price2, false, true, true);
                    } else {
                        printer.addColumns(leftPadding + addonoi.textPlusPricePerUnitToDisplay( showAddonPrice),
                                "x " + addonoi.getQuantity(), price2, null, false, true);
                    }
                } else {
                    printer.addRow(leftPadding + "  " + addonoi.getName(), null, true, true, true);
                }
            }

            // With the merchant's bundle-items setting on, sub-items are printed by a recursive
            // call using the same mode, so nested bundles are handled the same way at every level.
            boolean printBundleItems = talnorio.getInstance().getAppComponent().getMerchantData().isReceiptPrintBundleItems();
            if ( printBundleItems ) {
                if ( oi.getSubItems().size() > 0) {
                    printItemLines(context, oi.getSubItems(), orderDetails, mode);
                }
            }

            for (int i0 = 0; i0 < oi.getOrderDetailDiscounts().size(); i0++) {
                oi.getOrderDetailDiscounts().get(i0).isOrderLevelDiscount();
            }

            // A non-zero custom discount on the item gets its own indented row with the amount as
            // stored.
            if (oi.getCustomDiscount()!=null && isNotZero(oi.getCustomDiscount())) {
                printer.addRow("  " + context.getString(R.string.Discount), CurrencyFormatter.formatCurrency(oi.getCustomDiscount()), false, false, true);
            }
            // Item comments print as a dash-prefixed row under the item, with the item's indent.
            if (oi.getComments()!=null && oi.getComments().length() > 0) {
                printer.addRow(leftPadding + "- " + oi.getComments(), null, false, true, true);

            }
        }
    }

    /**
     * Prints order-level discount lines. The inclusive amount from the meta is preferred, rounded
     * half-up to two decimals and negated unless negativeDiscount is set: 2.345 becomes 2.35 and
     * prints as -2.35. A divider follows only when at least one line was printed.
     */
    private void printOrderDiscounts(OrderDetails order, boolean negativeDiscount){
        boolean discountPrinted = false;

        for (OrderItem oi : order.getOrderDiscounts()) {
            if (oi.isOrderLevelDiscount()) {
                // Discounts with a zero amount are skipped even when they are order level, so they
                // neither print nor trigger the closing divider.
                if ( isNotZero(oi.getDiscountAmount())) {
                    BigDecimal discount = ( oi.getMeta()!=null && oi.getMeta().getDiscountAmountInclusive()!=null ?
                            oi.getMeta().getDiscountAmountInclusive() : oi.getDiscountAmount()).setScale(2, RoundingMode.HALF_UP);
                    if ( !negativeDiscount ) {
                        discount = discount.negate();
                    }
                    printer.addRow(oi.getDiscountName(), CurrencyFormatter.formatCurrency(discount));
                    discountPrinted = true;
                }
            }
        }
        if ( discountPrinted ) {
            printer.addDivider();
        }
    }

    /**
     * Prints the subtotal, total discount, active service charges and then the taxes; for refunded
     * orders the subtotal and taxes are negated through the multiplier.
     */
    private void printSubtotalAndDiscounts(Context context, OrderDetails orderDetails, PrintOptions printOptions){
        boolean refundedOrder = orderDetails instanceof RefundedOrderDetails;
        BigDecimal multiplier = BigDecimal.ONE;
        if (refundedOrder) {
            multiplier = multiplier.negate();
        }

        String subTotalText = context.getString( R.string.Subtotal );
        BigDecimal subTotal = null;
        // A pre-tax subtotal comes from the order with a "before tax" suffix; otherwise the meta
        // subtotal is preferred over the order subtotal.
        if ( orderDetails.usePreTaxSubTotal() ){
            subTotalText = subTotalText + " (" + context.getString(R.string.beforetax) + ")";
            subTotal = orderDetails.getOrderSubTotal();
        } else {

            subTotal =  (orderDetails.getMeta()!=null && orderDetails.getMeta().getSubtotal()!=null ? orderDetails.getMeta().getSubtotal() : orderDetails.getOrderSubTotal());
        }
        // For a refund the multiplier is -1, so a 40.00 subtotal is passed to the formatter as
        // -40.00.
        BigDecimal subTotalMultipled = subTotal.multiply(multiplier);
        printer.addRow(subTotalText, CurrencyFormatter.formatCurrency(subTotalMultipled), false );

        BigDecimal discountAmount = null;
        // The discount prefers the meta's tax-inclusive amount and is always shown negated,
        // independent of the refund multiplier: 5.00 becomes -5.00 on both sales and refunds.
        if ( orderDetails.getMeta()!=null && orderDetails.getMeta().getDiscountAmountInclusive()!=null ){
            discountAmount = orderDetails.getMeta().getDiscountAmountInclusive();
        } else {
            discountAmount = orderDetails.getTotalDiscountAmount( );
        }
        if (isNotZero(discountAmount)) {
            printer.addRow(context.getString(R.string.Discount), CurrencyFormatter.formatCurrency(discountAmount.negate()));
        }

        // Deleted service charges are skipped. Each remaining entry must be a
        // ServiceChargeOrderItem or a RefundedOrderItem, since anything else reaches the cast to
        // RefundedOrderItem.
        for(OrderItem serviceCharge : orderDetails.getServiceCharges()) {
            if (!serviceCharge.isDeleted()){
                if (serviceCharge instanceof ServiceChargeOrderItem) {
                    printer.addRow(serviceCharge.getName(), CurrencyFormatter.formatCurrency(((ServiceChargeOrderItem)serviceCharge).getAmount()));
                } else {
                    printer.addRow(((RefundedOrderItem)serviceCharge).getRefundedServiceChargeName(), CurrencyFormatter.formatCurrency(((RefundedOrderItem)serviceCharge).getRefundedServiceCharge()));
                }
            }
        }

        printTaxes(context, orderDetails, refundedOrder);
    }

    /**
     * Prints one row per tax with name, rate and amount, or a single collapsed row with their sum
     * when the merchant collapses taxes. Taxes whose per-unit amount is not above 0.001 are
     * skipped.
     */
    private void printTaxes(Context context, OrderDetails orderDetails, boolean multiplyByMinus){

        BigDecimal taxTotal = BigDecimal.ZERO;
        for (OrderItem taxItem : orderDetails.getOrderTaxes()) {
            if (isPositive(taxItem.getTaxPerUnit()) && taxItem.getTaxPerUnit().compareTo(new BigDecimal(0.001)) > 0) {
                // The tax must be found in the menu registry; it supplies the name when the order
                // line has none, and the type and rate shown in brackets.
                Tax tax = talnorio.getInstance().getMenuRegistry().findTaxById(taxItem.getTaxId());
                String taxName = taxItem.getTaxName() != null && taxItem.getTaxName().length() > 0 ? taxItem.getTaxName() : tax.getTaxName();
                BigDecimal taxPerUnit = taxItem.getTaxPerUnit();
                if ( multiplyByMinus ){
                    taxPerUnit = taxItem.getTaxPerUnit().negate();
                }
                String taxAmountText = CurrencyFormatter.formatCurrency(taxPerUnit);
                String taxText;
                // Flat-rate taxes show their rate as a currency amount; other taxes show the
                // formatted rate, prefixed with the inclusive label for inclusive taxes.
                if (tax.getTaxType() == Tax.TaxType.FlatRate.ordinal()) {
                    taxText = taxName + " (" + CurrencyFormatter.formatCurrency(tax.getTaxRate()) + ")";
                } else {
                    taxText = taxName + " (" + (tax.isInclusive() ? context.getString(R.string.Incl) + " " : "") + NumberFormatter.formatTaxRate(tax.getTaxRate()) + ")";
                }

                boolean collapseLocalTax = talnorio.getInstance().getAppComponent().getMerchantData().isCollapseTaxesOnReceipt();
                // When collapsing, the positive amounts are summed and negated once after the
                // loop, so taxes of 1.20 and 0.80 print as one row of 2.00, or -2.00 for a refund.
                if ( collapseLocalTax ){
                    taxTotal = taxTotal.add(taxItem.getTaxPerUnit());
                } else {
                    printer.addRow(taxText, taxAmountText);
                }
            }
        }

        // The collapsed row is printed even when no tax passed the filter, in which case it shows
        // zero.
        if ( talnorio.getInstance().getAppComponent().getMerchantData().isCollapseTaxesOnReceipt()){
            if ( multiplyByMinus ){
                taxTotal = taxTotal.negate();
            }
            printer.addRow( TaxHelper.localTax(), CurrencyFormatter.formatCurrency( taxTotal ) );
        }
    }

    /**
     * Prints the order total; with the bold option non-retail merchants also get a tip line and a
     * total with tip. Refunded orders are negated throughout.
     */
    private void printTotals(Context context, OrderDetails orderDetails, PrintOptions printOptions) {
        BigDecimal multiplier = BigDecimal.ONE;

        if (orderDetails instanceof RefundedOrderDetails) {
            multiplier = multiplier.negate();
        }

        if (printOptions.getBold()) {
            // Retail merchants get one bold total that already includes any tip.
            if ( talnorio.getInstance().getAppComponent().getMerchantData().merchantDetails().isRetail() ) {
                BigDecimal total = orderDetails.getOrderAmount().multiply(multiplier);
                printer.addRow(context.getString(R.string.Total), CurrencyFormatter.formatCurrency(total), true);
            } else {
                // Non-retail with bold: an amount of 55.00 with a 5.00 tip prints Total 50.00, Tip
                // 5.00 and Total with tip 55.00; a refunded order prints -50.00, -5.00 and -55.00.
                // A null tip counts as zero.
                BigDecimal tip = BigDecimal.ZERO;
                if (orderDetails.getTipsAmount() != null)
                    tip = orderDetails.getTipsAmount();
                BigDecimal totalWithoutTip = orderDetails.getOrderAmount().subtract(tip).multiply(multiplier);
                BigDecimal totalWithTip = orderDetails.getOrderAmount().multiply(multiplier);
                BigDecimal tipAmt = tip.multiply(multiplier);
                printer.addRow(context.getString(R.string.Total), CurrencyFormatter.formatCurrency(totalWithoutTip), false);
                printer.addRow(context.getString(R.string.Tip), CurrencyFormatter.formatCurrency(tipAmt), false);
                printer.addRow(context.getString(R.string.TotalWithTip), CurrencyFormatter.formatCurrency(totalWithTip), true);
            }
        } else {
            // The amount without tips is preferred. Without it (zero: an order loaded from the server
            // is not calculated), the tips amount must be non-null to be subtracted.
            BigDecimal amount = isNotZero(orderDetails.getOrderAmountWithoutTips()) ? orderDetails.getOrderAmountWithoutTips() : orderDetails.getOrderAmount().subtract(orderDetails.getTipsAmount());
            BigDecimal totalWithoutTip = amount.multiply(multiplier);
            printer.addRow(context.getString(R.string.Total), CurrencyFormatter.formatCurrency(totalWithoutTip), true);
        }

        // This local shadows the field: the order notes line depends on the selected receipt
        // printer's show-image flag, not on this instance's printer.
        PrinterInfo printerInfo = talnorio.getInstance().getPrinterManager().getReceiptPrinter();
        if (printerInfo!=null && printerInfo.isShowImage()) {
            if ( orderDetails.getOrderNotesDisplay()!=null && orderDetails.getOrderNotesDisplay().length() > 0) {
                printer.addRow(context.getString(R.string.NotesText) + orderDetails.getOrderNotesDisplay(), null, false, true);
            }
        }
    }

    /**
     * The tip line needs three things: the payment allows tip adjustment, its requested amount
     * exceeds the order's gift amount, and the merchant shows tip lines on credit receipts. A
     * 20.00 payment against 20.00 of gift amount gives zero and hides it.
     */
    private boolean shouldShowTipLine(OrderDetails orderDetails, Payment payment) {
        return ( payment.canAdjustTip() && isPositive(payment.getPaymentRequest().getAmount().subtract(orderDetails.getTotalGiftAmt())) && talnorio.getInstance().getAppComponent().getMerchantData().isShowTipLineOnCreditCardReceipts());
    }

    /**
     * Prints the amount lines for a credit payment: amount due, tip and amount charged, blank
     * lines for a tip or total to be written in, or nothing, depending on the card reader,
     * tip-line and signature settings.
     */
    private void printAmountLines(Context context, OrderDetails orderDetails, Payment payment, boolean reversePayment) {
        String tipText = null;
        boolean tipIsBlank = false;
        // keeps the passed flag unless the logic below decides
        boolean shouldPrintTotal = reversePayment;

        PaymentDetails paymentDetails = payment.getPaymentDetails();

        // With an unintegrated card reader the amounts are printed directly: a 23.00 payment with
        // a 3.00 tip prints Amount due 20.00, Tip 3.00 and a bold amount charged of 23.00. The
        // closing amount-due block is then suppressed.
        if (talnorio.getInstance().getAppComponent().getMerchantData().isCardReaderUnintegrated()) {

            printer.addBlankLine();
            BigDecimal tipAmount = paymentDetails.getTipAmount() != null ? paymentDetails.getTipAmount() : BigDecimal.ZERO;
            BigDecimal subtotalAmount = paymentDetails.getPaymentAmount().subtract(tipAmount);
            printer.addRow(context.getString(R.string.AmountDue), CurrencyFormatter.formatCurrency(subtotalAmount));

            if (isPositive(paymentDetails.getTipAmount())) {
                printer.addRow(context.getString(R.string.Tip), CurrencyFormatter.formatCurrency(paymentDetails.getTipAmount()));
            }

            printer.addRow(context.getString(R.string.AmountCharged), CurrencyFormatter.formatCurrency(paymentDetails.getPaymentAmount()), true);
            shouldPrintTotal = false;
        }
        else {
            boolean isTipLineOnCreditCardReceipt = shouldShowTipLine(orderDetails, payment);

            if ( isTipLineOnCreditCardReceipt ){
                // When signatures are taken on paper and the payment is credit, the charged amount
                // (or authorized amount for a pre-auth) is printed before the tip line.
                if (!talnorio.getInstance().getAppComponent().getMerchantData().isSignatureTypeSignOnDevice() && payment.getPaymentDetails().isCreditPayment())
                {
                    String amountCharged = payment.getPaymentRequest().isPreAuth() ? context.getString(R.string.AmountAuthorized) : context.getString(R.string.AmountCharged);
                    printer.addBlankLine();
                    printer.addRow(amountCharged, CurrencyFormatter.formatCurrency(paymentDetails.getPaymentAmount()), true);
                }

                // A pre-authorization prints no tip and no total here, and the blank total line
                // below appears only while the payment is unprocessed.
                if (payment.getPaymentRequest().isPreAuth()) {
                    tipText = null;
                    shouldPrintTotal = false;
                }
                else if (!talnorio.getInstance().getAppComponent().getMerchantData().isSignatureTypeSignOnDevice()) {
                    if (payment.getPaymentRequest().isCreditPayment() ) {
                        // A credit payment with zero tip gets a blank tip line for handwriting and
                        // no amount-due block; if unprocessed it also gets the blank total line at
                        // the end.
                        if (isZero(paymentDetails.getTipAmount())) {
                            printer.addBlankLine();
                            tipText = "________";
                            tipIsBlank = true;
                            shouldPrintTotal = false;
                        }
                        else {
                            tipText = CurrencyFormatter.formatCurrency(payment.getPaymentDetails().getTipAmount());
                            shouldPrintTotal = true;
                        }
                    }
                    else
                    {
                        // Non-credit payments show a tip only when one was recorded, and always
                        // get the amount-due block.
                        if (paymentDetails != null && isNotZero(paymentDetails.getTipAmount())) {
                            tipText = CurrencyFormatter.formatCurrency(payment.getPaymentDetails().getTipAmount());
                        }
                        shouldPrintTotal = true;
                    }
                } else {
                    shouldPrintTotal = true;
                }

                // The tip row is bold only when it is the blank handwriting line.
                if (tipText != null) {
                    printer.addRow(context.getString(R.string.Tip), tipText, tipIsBlank);
                }
            }
        }

        // Amount due is payment minus tip, so the tip must be non-null here; a 30.00 payment with
        // a 4.00 tip prints 26.00. The tip row follows only if none was printed above.
        if (shouldPrintTotal) {
            BigDecimal amountDue = paymentDetails.getPaymentAmount().subtract(paymentDetails.getTipAmount());
            printer.addRow(context.getString(R.string.AmountDue), CurrencyFormatter.formatCurrency(amountDue));

            if (tipText == null) {
                if (isPositive(paymentDetails.getTipAmount())) {
                    printer.addRow(context.getString(R.string.Tip), CurrencyFormatter.formatCurrency(paymentDetails.getTipAmount()));
                }
            }
        } else if (!payment.processed) {
            printer.addBlankLine();
            printer.addRow(context.getString(R.string.Total), "________", true);
        }
    }

    /**
     * Prints other payments of the order first, then the given payment's details; only the "CCRD"
     * type is treated as a card, every other type, store credit included, takes the cash-style
     * layout.
     */
    private void printPaymentSection(Context context, OrderDetails orderDetails, Payment payment, boolean refundedPayment, boolean printOtherPayments) {

        printOtherPaymentDetails(context, orderDetails, payment, refundedPayment, printOtherPayments);

        if ( payment!=null ) {
            String paymentType = payment.getPaymentRequest().getPaymentType();
            if (!paymentType.equals("CCRD")) {
                printCashPaymentDetails(context, orderDetails, payment, refundedPayment, printOtherPayments);
            } else {
                printCardPaymentDetails(context, orderDetails, payment, refundedPayment, printOtherPayments);
            }
            // Store credit payments that carry a store credit object add its number, barcode and
            // remaining balance after the amounts.
            if (paymentType.equals("STORECRT") && payment.getStoreCredit() != null) {
                printer.addBlankLine();
                printStoreCreditBarcode(context, payment.getStoreCredit());
            }
        }
    }

    /**
     * For retail merchants on a fully paid order, prints every other payment of the order before
     * this one so the receipt shows the full split. The payment must be non-null because its
     * details are read first.
     */
    private void printOtherPaymentDetails(Context context, OrderDetails orderDetails, Payment payment, boolean refundedPayment, boolean printOtherPayments) {

        PaymentDetails paymentDetails = payment.getPaymentDetails();
        if ( paymentDetails!=null && talnorio.getInstance().getAppComponent().getMerchantData().merchantDetails().isRetail() && printOtherPayments ) {
            if ( orderDetails.isOrderFullyPaid() ) {
                PrintOptions printOptions = new PrintOptions();
                printOptions.setUnderline(true);
                printOptions.setInvert(false);
                for (PaymentDetails p1 : orderDetails.getPaymentDetails()) {
                    // The payment being printed is recognized by id and skipped, so it is not
                    // listed twice.
                    if ( !p1.getId().equals( paymentDetails.getId()) ){
                        printPaymentLine(context, p1, orderDetails, printOptions);
                        printer.addBlankLine();
                    }
                }
            }
        }
    }

    /**
     * Prints a non-card payment: type, optional cash rounding, tip, amount paid, gift card number,
     * cash back, and change due or notes. Amount paid is the payment amount plus positive change
     * and cash back: 17.00 with 3.00 change prints 20.00.
     */
    private void printCashPaymentDetails(Context context, OrderDetails orderDetails, Payment payment, boolean refundedPayment, boolean printOtherPayments) {
        PaymentDetails paymentDetails = payment.getPaymentDetails();
        BigDecimal amountPaid = BigDecimal.ZERO;
        BigDecimal changeDue = BigDecimal.ZERO;
        BigDecimal cashBackAmount = BigDecimal.ZERO;
        // For cash payments the notes hold the tendered amount as a numeric string; a non-numeric
        // value makes the BigDecimal parse below throw NumberFormatException.
        boolean paymentNotesExist = payment.getPaymentRequest().isCashPayment() && !TextUtils.isEmpty(payment.getPaymentRequest().getPaymentNotes());

        // Saved payment details are preferred; an unsaved payment takes amount, change and cash
        // back from its request instead.
        if (paymentDetails != null) {
            amountPaid = paymentDetails.getPaymentAmount() != null ?
                    paymentDetails.getPaymentAmount() : BigDecimal.ZERO;

            if (paymentDetails.getChangeDue() != null && isPositive(paymentDetails.getChangeDue())) {
                amountPaid = amountPaid.add(paymentDetails.getChangeDue());
                changeDue = paymentDetails.getChangeDue();
            }

            if (paymentDetails.getCashBackAmount() != null && isPositive(paymentDetails.getCashBackAmount())) {
                amountPaid = amountPaid.add(paymentDetails.getCashBackAmount());
                cashBackAmount = paymentDetails.getCashBackAmount();
            }

        } else {
            amountPaid = payment.getPaymentRequest().getAmount() != null ? payment.getPaymentRequest().getAmount() : BigDecimal.ZERO;

            if (payment.getPaymentRequest().getChangeDue() != null && isPositive(payment.getPaymentRequest().getChangeDue())) {
                amountPaid = amountPaid.add(payment.getPaymentRequest().getChangeDue());
                changeDue = payment.getPaymentRequest().getChangeDue();
            }

            if (payment.getPaymentRequest().getCashBackAmount() != null && isPositive(payment.getPaymentRequest().getCashBackAmount())) {
                amountPaid = amountPaid.add(payment.getPaymentRequest().getCashBackAmount());
                cashBackAmount = payment.getPaymentRequest().getCashBackAmount();
            }
        }
        printer.addRow(PaymentDetails.localizedPaymentType(context, payment.getPaymentRequest().getPaymentType()), null, true);

        // With tendered notes, amount paid is replaced by the parsed notes value, and the change
        // from the request is shown as cash rounding when rounding is enabled or that value is
        // non-zero.
        if (paymentNotesExist) {
            amountPaid = new BigDecimal(payment.getPaymentRequest().getPaymentNotes());

            if (talnorio.getInstance().getAppComponent().getMerchantData().isCashRounding() || isNotZero(payment.getPaymentRequest().getChangeDue())) {
                printer.addRow(context.getString(R.string.CashRounding), CurrencyFormatter.formatCurrency(payment.getPaymentRequest().getChangeDue()), true);
            }
        }

        if (paymentDetails!=null && isPositive(paymentDetails.getTipAmount())) {
            printer.addRow(context.getString(R.string.Tip), CurrencyFormatter.formatCurrency(paymentDetails.getTipAmount()));
        }

        printer.addRow(context.getString(R.string.AmountPaid), CurrencyFormatter.formatCurrency(amountPaid), true);

        // Gift card payments show the card number only with the gift card feature enabled;
        // anything longer than four characters is cut to its last four.
        if (payment.getPaymentRequest().isGiftCardPayment() && !payment.getPaymentRequest().getCardLast4Digits().isEmpty() && talnorio.getInstance().getAppComponent().getMerchantData().isFeatureEnabled("GIFTCARD"))
        {
            String cardNum = payment.getPaymentRequest().getCardLast4Digits();
            if (cardNum != null && cardNum.length() > 4)
                cardNum = cardNum.substring(cardNum.length() - 4);
            printer.addRow(context.getString(R.string.CardNumberValue, cardNum), null);
        }

        // Cash back prints negated from the request's amount, so 10.00 shows as -10.00.
        if (isPositive(cashBackAmount)) {
            printer.addRow(context.getString(R.string.CashBack), CurrencyFormatter.formatCurrency( payment.getPaymentRequest().getCashBackAmount().negate()), isNotZero(payment.getPaymentRequest().getCashBackAmount()));
        }

        // Cash payments show change due negated. With tendered notes it is recomputed as tendered
        // plus request change minus paid amount, which needs saved details: notes of 20.00, change
        // -0.02 and payment 17.98 give 2.00, printed as -2.00.
        if (payment.getPaymentRequest().isCashPayment()) {
            if (paymentNotesExist) {
                changeDue = amountPaid.add(payment.getPaymentRequest().getChangeDue()).subtract(paymentDetails.getPaymentAmount());
            }
            printer.addRow(context.getString(R.string.ChangeDue), CurrencyFormatter.formatCurrency(changeDue.negate()), isNotZero(changeDue));
        } else {
            printPaymentNotes(context, paymentDetails, payment);
        }
    }

    /**
     * Prints card details: amount charged or authorized, cardholder and card number, auth code,
     * currency conversion block, notes, status, signature area or validation text, legal text and
     * suggested tips for unprocessed payments.
     */
    private void printCardPaymentDetails(Context context, OrderDetails orderDetails, Payment payment, boolean refundedPayment, boolean printOtherPayments) {
        final PaymentDetails paymentDetails = payment.getPaymentDetails();
        MerchantData merchantData = talnorio.getInstance().getAppComponent().getMerchantData();
        String text;
        if (paymentDetails!=null) {
            // The amount row is skipped when a paper tip line is used without on-device signing,
            // because printAmountLines already printed the amounts.
            boolean tipLineOnCreditReceipt = payment.canAdjustTip() && merchantData.isShowTipLineOnCreditCardReceipts();

            if ( !tipLineOnCreditReceipt || merchantData.isSignatureTypeSignOnDevice() ) {

                if ( payment.getPaymentRequest().getPreAuthReference()!=null && payment.getPaymentRequest().isPreAuth()) {
                    text = context.getString(R.string.AmountAuthorized);
                } else {
                    text = context.getString(R.string.AmountCharged);
                }

                BigDecimal paymentAmount = paymentDetails!=null ? paymentDetails.getPaymentAmount() : BigDecimal.ZERO;
                printer.addRow(text, CurrencyFormatter.formatCurrency(paymentAmount), true);
            }
        } else if (!payment.processed || merchantData.isPreAuthValidateCard()) {
            // Declined
            printer.addText(context.getString(R.string.PaymentDeclined), true, false, false);
        }

        // The cardholder name and the last-four string from the request must be non-null; empty
        // values just skip their rows.
        if (payment.getPaymentRequest().getCardHolderName().length() > 0) {
            printer.addRow(context.getString(R.string.ReceiptCardholder, payment.getPaymentRequest().getCardHolderName()), "");
        }

        if (payment.getPaymentRequest().getCardLast4Digits().length() > 0) {
            String cardNum = payment.getPaymentRequest().getCardLast4Digits();
            if (cardNum.length() > 4)
                cardNum = cardNum.substring(cardNum.length() - 4);
            // The card type row is suppressed for certain processor and card reader settings.
            if (payment.getPaymentRequest().getCardType().length() > 0) {
                boolean isESelect = merchantData.isProcessorESelect();
                boolean isCreditCall = merchantData.isProcessorCreditCall();
                boolean isIngenicoSemi = merchantData.isCardReaderIngenicoSemi();
                if ( !isESelect && !isCreditCall && !isIngenicoSemi){
                    printer.addRow(payment.getPaymentRequest().getCardType(), "");
                }
            }
            printer.addRow(context.getString(R.string.ReceiptCardNumber, cardNum), "");
        }

        // With that processor flag set and no unsaved pre-payment notes, the auth code block is
        // skipped entirely.
        boolean is_eSelect_refund = merchantData.isProcessorESelect() && ( paymentDetails == null || paymentDetails.getUnsavedPrePaymentNotes() == null );
        if (!is_eSelect_refund) {
            String autCodeText = null;

            // The auth code is taken from saved details, then from the gateway response; failing
            // both, an integrated reader prints the pending text unless the response status is
            // "FAILED".
            if (paymentDetails != null && paymentDetails.getAuthCode() != null && paymentDetails.getAuthCode().length() > 0 ) {
                autCodeText = paymentDetails.getAuthCode();
            } else if ( payment.getPaymentResponse().getAuthCode()!=null && payment.getPaymentResponse().getAuthCode().length() > 0 ) {
                autCodeText = payment.getPaymentResponse().getAuthCode();
            } else if ( !merchantData.isCardReaderUnintegrated() && ((payment.getPaymentResponse().getStatus()==null || payment.getPaymentResponse().getStatus().length() == 0) || !payment.getPaymentResponse().getStatus().equals( "FAILED" ) ) ) {
                autCodeText = context.getString(R.string.Pending);
            }

            if (autCodeText!=null && autCodeText.length() > 0) {
                printer.addRow(context.getString(R.string.ReceiptAuthCode, autCodeText), "");
                printer.addBlankLine();
            }
        }

        // When the request carries extra amount details, a currency conversion block is printed.
        // Its amounts are multiplied by 0.01 before printing, so a stored 1234 prints as 12.34
        // followed by the currency.
        AmountDetails amountDetails = payment.getPaymentRequest().getExtraData();
        if (amountDetails != null) {
            printer.addRow(talnorio.getInstance().getString(R.string.TransactionCurrency), amountDetails.getReference());
            printer.addRow(talnorio.getInstance().getString(R.string.ConversionRate), talnorio.getInstance().getString(R.string.ConversionRateDetails, amountDetails.getCurrency(), amountDetails.getTipAmount(), amountDetails.getReference()));
            printer.addRow(talnorio.getInstance().getString(R.string.ConversionFee), NumberFormatter.formatPercent(amountDetails.getTotalDue()));
            printer.addBlankLine();
            printer.addRow(talnorio.getInstance().getString(R.string.SaleTotal, amountDetails.getCurrency()), amountDetails.getAmount().multiply(new BigDecimal("0.01")).toString() + " " + amountDetails.getCurrency());
            printer.addRow(talnorio.getInstance().getString(R.string.TransactionTotal), amountDetails.getSurcharge().multiply(new BigDecimal("0.01")).toString() + " " + amountDetails.getReference());
            printer.addBlankLine();
            printer.addRow(talnorio.getInstance().getString(R.string.DCC_Disclaimer_1), "");
            printer.addBlankLine();
            printer.addRow(talnorio.getInstance().getString(R.string.DCC_Disclaimer_2, talnorio.getInstance().getAppComponent().getMerchantData().currentStore().getBusinessName()), "");
            printer.addBlankLine();
        }

        printPaymentNotes(context, paymentDetails, payment);
        printer.addBlankLine();
        printCardStatus(context, payment);

        // The tip line rule is evaluated again here so it can force a signature area.
        boolean tipLineOnCreditReceipt = shouldShowTipLine( orderDetails, payment);

        boolean isBelowAmountNoSignatureRequired = merchantData.skipSignatureWithPaymentAmount(payment.getPaymentRequest().getAmount());
        // A signature is required for a non-underlined copy when the card verification asks for
        // one or a tip line is shown, and either the amount is above the no-signature limit, a
        // merchant copy can be printed, or the tip line is shown.
        boolean isSignatureRequired = !refundedPayment && (payment.getPaymentRequest().isCVMSignatureRequired() || tipLineOnCreditReceipt) && ((!isBelowAmountNoSignatureRequired) || ( paymentDetails!=null && paymentDetails.canPrintMerchantCopy()) || tipLineOnCreditReceipt);

        // On-device signing, pre-authorizations with a reference, and unintegrated or
        // semi-integrated readers never require a signature area here.
        if ( merchantData.isSignatureTypeSignOnDevice() ){
            isSignatureRequired = false;
        }

        if ( (payment.getPaymentRequest().getPreAuthReference() != null && payment.getPaymentRequest().isPreAuth()) || merchantData.isCardReaderUnintegrated() || merchantData.isCardReaderIngenicoSemi()){
            isSignatureRequired = false;
        }

        String signature = payment.getPaymentRequest().getSignature();
        boolean noSignature = TextUtils.isEmpty(signature);

        // a captured signature is always printed
        if (!noSignature || isSignatureRequired) {
            // The stored signature is decoded from base64; with none captured a null image is
            // passed and the builder decides what an empty signature area looks like.
            printSignatureImage(context, noSignature ? null : BitmapUtils.fromBase64(signature));
        } else {
            boolean showTxtAfterSignatureLine = true;
            // Without a signature area, the card validation text is printed unless the
            // verification method is signature and the amount is above the no-signature limit.
            if (payment.getPaymentRequest().isCVMSign() && !isBelowAmountNoSignatureRequired)
                showTxtAfterSignatureLine = false;
            if ( paymentDetails!=null && showTxtAfterSignatureLine ) {
                printer.addRow(paymentDetails.getCardValidationText(), null);
            }
            printer.addBlankLine();
        }

        // Legal text is added only for a successful gateway response; the refundedPayment flag
        // adds the retain-records line.
        if (payment.getPaymentResponse().isStatusSuccess()) {
            printCreditCardLegal(context, refundedPayment);
        }

        // Suggested tips are computed from payment minus tip, for example a 50.00 payment with no
        // tip yields a base of 50.00, and only while the payment is unprocessed.
        if ( paymentDetails!=null && !payment.processed ) {
            BigDecimal tipAmount = paymentDetails.getTipAmount() != null ? paymentDetails.getTipAmount() : BigDecimal.ZERO;
            BigDecimal subtotalAmount = paymentDetails.getPaymentAmount().subtract(tipAmount);

            printSuggestedTips(context, subtotalAmount);
        }
    }

    /**
     * Prints unsaved pre-payment notes and then payment notes, one row per line. Saved details
     * take precedence over the request for both kinds.
     */
    private void printPaymentNotes(Context context, PaymentDetails paymentDetails, Payment payment) {

        String unsavedNotes = "";
        if ( paymentDetails!=null && paymentDetails.getUnsavedPrePaymentNotes() != null && paymentDetails.getUnsavedPrePaymentNotes().length()>0){
            unsavedNotes = paymentDetails.getUnsavedPrePaymentNotes();
        } else if ( payment!=null && payment.getPaymentRequest()!=null && payment.getPaymentRequest().getUnsavedPrePaymentNotes()!=null && payment.getPaymentRequest().getUnsavedPrePaymentNotes().length()>0 ){
            unsavedNotes = payment.getPaymentRequest().getUnsavedPrePaymentNotes();
        }
        if ( unsavedNotes.length() > 0 ){
            for( String s : unsavedNotes.split("\n") ){
                printer.addRow(s, null);
            }
        }

        String paymentNotes = "";
        if (paymentDetails != null && paymentDetails.getPaymentNotes() != null && paymentDetails.getPaymentNotes().length() > 0) {
            paymentNotes = paymentDetails.getPaymentNotes();
        } else if (payment != null && payment.getPaymentRequest().getPaymentNotes()!=null && payment.getPaymentRequest().getPaymentNotes().length() > 0) {
            paymentNotes = payment.getPaymentRequest().getPaymentNotes();
        }

        // Payment notes are printed at extra-small size; the size is restored afterwards to the
        // selected receipt printer's size, not to this instance's printer size.
        printer.setPaperSize(TextSize.XSmall );

        if ( paymentNotes.length() > 0 ){
            // The payment-note label row appears when either source is a non-credit payment;
            // credit payments list their notes without it.
            if ((paymentDetails != null && !paymentDetails.isCreditPayment()) ||
                    (payment != null && !payment.getPaymentRequest().isCreditPayment())) {
                printer.addRow(String.format(context.getString(R.string.PaymentNoteValue), ""), null, false, true);
            }
            for( String s : paymentNotes.split("\n") ){
                printer.addRow(s, null);
            }
        }

        printer.setPaperSize(currentPaperSize());
    }

    /**
     * Prints the approval or decline message for unprocessed payments, and for processed ones only
     * when cards are validated by pre-authorization. A status that is neither success nor failure
     * still adds an empty text line.
     */
    private void printCardStatus(Context context, Payment payment) {
        if (payment.processed && !talnorio.getInstance().getAppComponent().getMerchantData().isPreAuthValidateCard())
            return;

        PaymentResponse2 response = payment.getPaymentResponse();

        String statusMessage = "";
        if (payment.getPaymentResponse().isStatusSuccess()) {
            statusMessage = response.getStatusMsg()!=null && response.getStatusMsg().length() > 0 ? response.getStatusMsg() : context.getString(R.string.Approved);
        }

        else if (payment.getPaymentResponse().isStatusFailed()) {
            statusMessage = response.getErrorMessage()!=null && response.getErrorMessage().length() > 0 ? response.getErrorMessage() : context.getString(R.string.Declined);
        }

        printer.addText( statusMessage, true, false, false );
    }

    /**
     * Adds the signature area and two feed lines; callers pass null when no signature was
     * captured.
     */
    private void printSignatureImage(Context context, Bitmap image) {
        printer.addSignature(context, image);
        printer.feed(2);
    }

    /**
     * The gateway's legal text is printed when non-empty; printSaveLegal adds the retain-records
     * notice after a blank line.
     */
    private void printCreditCardLegal(Context context, boolean printSaveLegal) {
        String legalText = (PaymentGateway.getInstance().creditCardLegal());

        if ( legalText.length() > 0) {
            printer.addRow(legalText, "", false, true);
        }

        if ( printSaveLegal ) {
            printer.addBlankLine();
            printer.addRow(context.getString(R.string.ImportantRetainRecords), "", false, true);
        }
    }

    /**
     * Prints a table of three suggested tips and resulting totals. It needs gateway support for
     * tip adjustment after processing, tip lines on credit receipts, suggested tips enabled, paper
     * signing, and at least three configured tip amounts.
     */
    private void printSuggestedTips(Context context, BigDecimal subtotal) {
        boolean gatewaySupportsPostProcessTipAdjust = PaymentGateway.getInstance().isPostProcessAdjustTip();
        if (gatewaySupportsPostProcessTipAdjust && talnorio.getInstance().getAppComponent().getMerchantData().isShowTipLineOnCreditCardReceipts() && talnorio.getInstance().getAppComponent().getMerchantData().isPrintSuggestedTips()) {

            if (talnorio.getInstance().getAppComponent().getMerchantData().isSignatureTypeSignOnDevice()) {
                return;
            }
            printer.feed(1);

            printer.addDivider();
            printer.addText(context.getString(R.string.SuggestedTipAmounts), true, false, false);

            BigDecimal tipAmount1 = talnorio.getInstance().getAppComponent().getMerchantData().getTipAmounts().get(0);
            BigDecimal tipAmount2 = talnorio.getInstance().getAppComponent().getMerchantData().getTipAmounts().get(1);
            BigDecimal tipAmount3 = talnorio.getInstance().getAppComponent().getMerchantData().getTipAmounts().get(2);

            String tipText1;
            String tipText2;
            String tipText3;

            BigDecimal calculatedTips1;
            BigDecimal calculatedTips2;
            BigDecimal calculatedTips3;

            // Cash tip type uses the configured amounts as they are; any other type treats them as
            // percentages, so 18 becomes 0.18 and a 50.00 subtotal gives a 9.00 tip and a 59.00
            // total.
            switch(talnorio.getInstance().getAppComponent().getMerchantData().getTipType()) {
                case Cash:
                    tipText1 = "+" + CurrencyFormatter.formatCurrency(tipAmount1);
                    tipText2 = "+" + CurrencyFormatter.formatCurrency(tipAmount2);
                    tipText3 = "+" + CurrencyFormatter.formatCurrency(tipAmount3);

                    calculatedTips1 = tipAmount1;
                    calculatedTips2 = tipAmount2;
                    calculatedTips3 = tipAmount3;
                    break;

                default:
                    tipText1 = NumberFormatter.formatPercent(tipAmount1);
                    tipAmount1 = tipAmount1.scaleByPowerOfTen(-2);

                    tipText2 = NumberFormatter.formatPercent(tipAmount2);
                    tipAmount2 = tipAmount2.scaleByPowerOfTen(-2);

                    tipText3 = NumberFormatter.formatPercent(tipAmount3);
                    tipAmount3 = tipAmount3.scaleByPowerOfTen(-2);

                    calculatedTips1 = subtotal.multiply(tipAmount1);
                    calculatedTips2 = subtotal.multiply(tipAmount2);
                    calculatedTips3 = subtotal.multiply(tipAmount3);
                    break;
            }

            BigDecimal subtotal1 = subtotal.add(calculatedTips1);
            BigDecimal subtotal2 = subtotal.add(calculatedTips2);
            BigDecimal subtotal3 = subtotal.add(calculatedTips3);

            printer.addColumns(context.getString(R.string.Tip), context.getString(R.string.TipAmount), context.getString(R.string.Total), null, true, false);
            printer.addColumns(tipText1, CurrencyFormatter.formatCurrency(calculatedTips1), CurrencyFormatter.formatCurrency(subtotal1), null, false, false);
            printer.addColumns(tipText2, CurrencyFormatter.formatCurrency(calculatedTips2), CurrencyFormatter.formatCurrency(subtotal2), null, false, false);
            printer.addColumns(tipText3, CurrencyFormatter.formatCurrency(calculatedTips3), CurrencyFormatter.formatCurrency(subtotal3), null, false, false);

            printer.addDivider();
        }
    }

    /**
     * Prints the store credit number as a title, its barcode image decoded from base64, and the
     * remaining balance in bold.
     */
    private void printStoreCreditBarcode(Context context, StoreCredit storeCredit) {
        String storeCreditNoText = context.getString(R.string.StoreCreditNoValue, storeCredit.getBarCode());
        printer.addTitle(storeCreditNoText, false);
        printer.feed(2);

        Bitmap barcodeImage = BitmapUtils.fromBase64(storeCredit.getBarCodeEncodedImg());
        printer.addBarcode(barcodeImage, storeCredit.getBarCode());
        printer.addBlankLine();

        String remainingBalance = context.getString(R.string.RemainingStoreCreditBalance);
        printer.addRow(remainingBalance, CurrencyFormatter.formatCurrency(storeCredit.getBalance()), true);
    }

    /**
     * Prints one payment of a receipt. Credit payments go through the signature section; other
     * payments print tip split, amount paid or refunded, and change due for cash or cash back and
     * notes otherwise.
     */
    private void printPaymentLine(Context context, PaymentDetails p, OrderDetails orderDetails, PrintOptions printOptions) {

        String paymentType = p.isCashBackPayment() ? context.getString(R.string.CashBack) : p.localizedPaymentType(talnorio.getInstance());

        // The payment type heading appears only on underlined copies and never for credit
        // payments, whose section has its own layout.
        if (printOptions.getUnderline() && !p.isCreditPayment()) {
            printer.addRow(paymentType, null, true);
        }

        if (p.isCreditPayment()) {
            printCreditSignatureSection(context, p, orderDetails, printOptions);
        } else {

            // A positive tip splits the amount: a 25.00 payment with a 5.00 tip prints Amount due
            // 20.00 and Tip 5.00 before the paid row.
            if (isPositive(p.getTipAmount())) {
                BigDecimal amountDue = p.getPaymentAmount().subtract(p.getTipAmount());
                printer.addRow(context.getString(R.string.AmountDue), CurrencyFormatter.formatCurrency(amountDue));
                printer.addRow(context.getString(R.string.Tip), CurrencyFormatter.formatCurrency(p.getTipAmount()));
            }

            String paidText = orderDetails instanceof RefundedOrderDetails ? context.getString(R.string.AmountRefunded) : context.getString(R.string.AmountPaid);
            BigDecimal amountPaid = p.getPaymentAmount();

            if ( p.isCashPayment() ) {
                BigDecimal totalPaid;
                BigDecimal changeDue;
                // Cash payment notes must be non-null; when they hold the tendered amount, change
                // due is tendered plus change minus payment: 20.00 + 0.00 - 17.50 = 2.50, printed
                // as -2.50.
                if (!p.getPaymentNotes().isEmpty()) {
                    totalPaid = new BigDecimal(p.getPaymentNotes());
                    changeDue = totalPaid.add(p.getChangeDue()).subtract(p.getPaymentAmount());
                    if (talnorio.getInstance().getAppComponent().getMerchantData().isCashRounding() || isNotZero(p.getChangeDue())) {
                        printer.addRow(context.getString(R.string.CashRounding), CurrencyFormatter.formatCurrency(p.getChangeDue()), true);
                    }
                } else {
                    // Without tendered notes, total paid is the payment amount plus the recorded
                    // change, a null change counting as zero.
                    changeDue = p.getChangeDue() != null ? p.getChangeDue() : BigDecimal.ZERO;
                    totalPaid = amountPaid.add(changeDue);
                }

                printer.addRow(paidText, CurrencyFormatter.formatCurrency(totalPaid), true);
                printer.addBlankLine();
                printer.addRow(context.getString(R.string.ChangeDue), CurrencyFormatter.formatCurrency(changeDue.negate()), isNotZero(changeDue));
            } else {
                printer.addRow(paidText, CurrencyFormatter.formatCurrency(amountPaid), true);

                // Non-cash payments show a cash back row only when one is recorded and non-zero,
                // then their notes.
                if ( p.getCashBackAmount()!=null && isNotZero(p.getCashBackAmount())) {
                    printer.addRow(context.getString(R.string.CashBack), CurrencyFormatter.formatCurrency(p.getCashBackAmount()), isNotZero(p.getCashBackAmount()));
                }

                printPaymentNotes(context, p, null);
            }
        }
    }

    /**
     * Prints the customer's name, address lines, city line and phone when a customer is given and
     * the merchant prints customer info on receipts. All address fields and the phone must be
     * non-null; empty ones are skipped.
     */
    private void printCustomerInfo(Context context, Customer c) {
        if (c != null && talnorio.getInstance().getAppComponent().getMerchantData().isPrintCustomerInfoOnReceipt()) {
            printer.addText(context.getString(R.string.CustomerInfo), true, true, false);
            if (c.getFullName().length() > 0)
                printer.addText(c.getFullName(), false, true, false);

            if ( c.getAddress().getAddress1().length() > 0)
                printer.addText(c.getAddress().getAddress1(), false, true, false);
            if ( c.getAddress().getAddress2().length() > 0)
                printer.addText(c.getAddress().getAddress2(), false, true, false);


            // City, state and zip are joined with ", " from only the non-empty parts, so a missing
            // state gives "city, zip".
            ArrayList<String> addressLines = new ArrayList<>();
            if ( c.getAddress().getCity().length() > 0)
                addressLines.add(c.getAddress().getCity());
            if ( c.getAddress().getState().length() > 0)
                addressLines.add(c.getAddress().getState());
            if ( c.getAddress().getZip().length() > 0)
                addressLines.add(c.getAddress().getZip());
            String cityAddress = NumberFormatter.join( addressLines, ", " );
            if ( cityAddress.length() > 0) {
                printer.addText(cityAddress, false, true, false);
            }

            if ( c.getPhone().length() > 0)
                printer.addText(c.getPhone(), false, false, false);
        }
    }

    /**
     * Adds a "printed at" line with the current short date and time.
     */
    private void printPrintedAt(Context context) {
        Date millis = new Date();
        String printedOnValue = DateFormats.formatShortDate(millis) + " " + DateFormats.formatTime(millis);
        String printedAt = String.format(context.getString(R.string.PrintedAt), printedOnValue);
        printer.addText(printedAt, false, false, false);
    }

    /**
     * Footer for most receipts and reports: VAT number in the EU region, divider, marketing
     * message and website title when present.
     */
    private void printFooter(Context context) {
        if ( AppData.getRegion()== AppData.Region.EU) {
            printer.addBlankLine();
            printer.addDivider();
            String vatNo = context.getString(R.string.VATNum, talnorio.getInstance().getAppComponent().getMerchantData().currentStore().getVatId());
            printer.addRow(vatNo, "");
        }
        printer.addDivider();
        String message = talnorio.getInstance().getAppComponent().getMerchantData().currentStore().getMarketingMessage();
        printer.addRow(message, "", false, true);

        if ( talnorio.getInstance().getAppComponent().getMerchantData().merchantDetails().getWebsite()!=null && talnorio.getInstance().getAppComponent().getMerchantData().merchantDetails().getWebsite().length() > 0) {
            printer.addBlankLine();
            printer.addTitle(talnorio.getInstance().getAppComponent().getMerchantData().merchantDetails().getWebsite(), false);
        }
    }

    /**
     * Same footer as printFooter except that the VAT line uses a different string resource filled
     * through String.format.
     */
    private void printFooterAlternate(Context context) {
        if ( AppData.getRegion()== AppData.Region.EU) {
            printer.addBlankLine();
            printer.addDivider();
            String vatNo = String.format(context.getString(R.string.VAT_Num), talnorio.getInstance().getAppComponent().getMerchantData().currentStore().getVatId());
            printer.addRow(vatNo, "");
        }

        printer.addDivider();
        String message = talnorio.getInstance().getAppComponent().getMerchantData().currentStore().getMarketingMessage();
        printer.addRow(message, "", false, true);
        if ( talnorio.getInstance().getAppComponent().getMerchantData().merchantDetails().getWebsite()!=null && talnorio.getInstance().getAppComponent().getMerchantData().merchantDetails().getWebsite().length() > 0) {
            printer.addBlankLine();
            printer.addTitle(talnorio.getInstance().getAppComponent().getMerchantData().merchantDetails().getWebsite(), false);
        }
    }

    /**
     * Prints a settlement list of card transactions with date, time, receipt code, last four
     * digits and captured amount, then the count and total. An empty transaction list prints and
     * sends nothing.
     */
    public void printSettlementSummary(Context context, ArrayList<BaseTransactionInfo> transactions, ArrayList<BaseTransactionInfo> errorTransactions, boolean printDetailedReport) {
        if (transactions.size() > 0) {
            int errorCount = errorTransactions!=null ? errorTransactions.size() : 0;
            Logger.debug("Print Settlement Summary: " + transactions.size() + " : " + errorCount );
            printer.setPaperSize(TextSize.Small);
            printMerchantHeader();
            printer.addBlankLine();
            // The detailed variant is the list of transactions ready for settlement and omits the
            // settled-at time; the other variant is titled with today's date.
            String settlementSummary = printDetailedReport ? context.getString(R.string.ReadyForSettlement) : context.getString(R.string.SettlementSummaryFor, DateFormats.formatNowLongDate());
            printer.addTitle(settlementSummary, false);
            printer.addBlankLine();
            String employeeNo = talnorio.getInstance().getAppComponent().getCurrentEmployee().getUserName();
            String settledAt = printDetailedReport ? null : context.getString(R.string.SettledAtValue, DateFormats.formatNowTime());
            printer.addRow(context.getString(R.string.EmployeeValue, employeeNo), settledAt);
            printer.addBlankLine();

            printer.addColumns(context.getString(R.string.Date), context.getString(R.string.Time), context.getString(R.string.ReceiptNumber), context.getString(R.string.CardNumber), context.getString(R.string.Total), false, false);
            printer.addUnderline();

            // The total sums the amounts to be captured, so 10.00, 15.50 and 4.50 give 30.00 next
            // to a transaction count of 3.
            BigDecimal total = BigDecimal.ZERO;
            for (BaseTransactionInfo t : transactions) {
                Date paymentDate = DateFormats.parseDateTimeQuietly(t.getPaymentDate());
                String date = DateFormats.formatShortDate(paymentDate);
                String time = DateFormats.formatTime(paymentDate);
                String transactionCode = t.getTransactionCode();
                String cardNumber = t.cardLast4();
                String amount = CurrencyFormatter.formatCurrency(t.getAmountToBeCaptured());
                printer.addColumns(date, time, transactionCode, cardNumber, amount, false, false);
                total = total.add(t.getAmountToBeCaptured());
            }
            printer.addBlankLine();
            printer.addRow(context.getString(R.string.NumberOfTransactionsValue, transactions.size() + ""), null);
            printer.addRow(context.getString(R.string.TotalAmountSettledValue, CurrencyFormatter.formatCurrency(total)), null);

            // Submission errors are listed only for the non-detailed summary, with the settlement
            // error in the last column.
            if ( !printDetailedReport && errorTransactions!=null && errorTransactions.size() > 0){
                printer.addUnderline();
                printer.addText(context.getString(R.string.SubmissionErrors), true, false, false);
                for (BaseTransactionInfo t : errorTransactions) {
                    Date paymentDate = DateFormats.parseDateTimeQuietly(t.getPaymentDate());
                    String date = DateFormats.formatShortDate(paymentDate);
                    String time = DateFormats.formatTime(paymentDate);
                    String transactionCode = t.getTransactionCode();
                    String cardNumber = t.cardLast4();
                    String errorMessage = t.getSettlementError();
                    printer.addColumns(date, time, transactionCode, cardNumber, errorMessage, false, false);
                }
            }

            printText();
        }
    }

    /**
     * Merges equivalent order items for printing and returns new entries, leaving the given list
     * unchanged. The first pass moves each item right after the first earlier item of the same
     * product; the second merges matches into a clone of the first of each group.
     */
    private ArrayList<OrderItem> groupItems(ArrayList<OrderItem> originalOrderItems, boolean forceGroupingRegardlessOfSameItemSetting) {

        ArrayList<OrderItem> orderItems = new ArrayList<>();

        // place each item right after an earlier item of the same product
        for ( OrderItem oi : originalOrderItems ){
            boolean categoryAdded = false;
            // Each item is compared with the items already placed; items without a product are
            // appended. The insertion right after the first match reverses duplicates: A1, B, A2,
            // A3 becomes A1, A3, A2, B.
            for(int i = 0 ; i < orderItems.size() ; i++ ){
                Product p = oi.getProduct();
                if (p != null) {
                    Long categoryId = orderItems.get(i).getProductId();
                    if( Objects.equals( p.getId(), categoryId)) {
                        orderItems.add(i + 1, oi);
                        categoryAdded = true;
                        break;
                    }
                }
            }
            if (!categoryAdded) {
                orderItems.add(oi);
            }
        }

        // The reordered items are copied and the working list is cleared so it can collect the
        // merged result.
        List<OrderItem> items = new ArrayList<OrderItem>(orderItems);
        orderItems.clear();

        for ( OrderItem z : items){
            // Find Order Item that carries similar information
            int savedPos = -1;
            for(int i=0; i<orderItems.size(); i++) {
                // Whether two items can merge is decided by canGroupOrderItem; the force flag is
                // true for kitchen tickets and false for receipts.
                if (z.canGroupOrderItem(orderItems.get(i), forceGroupingRegardlessOfSameItemSetting)) {
                    savedPos = i;
                    break;
                }
            }

            if ( savedPos==-1 ) {
                // Add New Saved Item to the list
                orderItems.add(z.clone());
            } else {
                // Matching items add their quantity to the stored clone, so two lines of 1 become
                // one line of 2 at the position of the first.
                orderItems.get(savedPos).mergeOrderItemQuantity(z);
            }
        }
        return orderItems;
    }

    /**
     * Prints only the first pre-authorization of the order, after a divider, with a trailing blank
     * line.
     */
    private void printPreAuthPayments(Context context, OrderDetails orderDetails, PrintOptions printOptions) {
        PaymentDetails p = null;
        if ( orderDetails.getPreAuthPayments().size() > 0 ){
            p = orderDetails.getPreAuthPayments().get(0);
        }

        if ( p!=null ) {
            printer.addDivider();
            printCreditSignatureSection(context, p, orderDetails, printOptions);
            printer.addBlankLine();
        }
    }

    /**
     * Prints a credit payment line: amounts, cardholder, masked card number, auth code, notes,
     * status, then a signature area or validation text, and legal text for sale customer copies.
     */
    private void printCreditSignatureSection(Context context, PaymentDetails p, OrderDetails orderDetails, PrintOptions printOptions) {

        boolean isRefund = orderDetails instanceof RefundedOrderDetails;
        // A merchant copy with tip lines applies to non-retail stores that show tip lines on
        // credit receipts, allow a merchant copy for this payment and sign on paper with one or
        // two copies.
        boolean merchantCopy = !talnorio.getInstance().getAppComponent().getMerchantData().merchantStoreInfo().isRetail() &&
                        (talnorio.getInstance().getAppComponent().getMerchantData().isShowTipLineOnCreditCardReceipts() && p.canPrintMerchantCopy()
                        &&  (talnorio.getInstance().getAppComponent().getMerchantData().getSignatureType()==MerchantData.SignatureType.SignOnPaperPrintOneCopy ||
                        talnorio.getInstance().getAppComponent().getMerchantData().getSignatureType()==MerchantData.SignatureType.SignOnPaperPrintTwoCopies ));


        // A signature area is printed only on non-underlined copies, for signature verification
        // methods or merchant copies, above the no-signature amount limit unless it is a merchant
        // copy.
        boolean printBelowSignature = !printOptions.getUnderline() && ( p.isCVMSign() || p.isCVMPinAndSign() ||  merchantCopy) && (!talnorio.getInstance().getAppComponent().getMerchantData().skipSignatureWithPaymentAmount(p.getPaymentAmount()) || merchantCopy);


        if ( talnorio.getInstance().getAppComponent().getMerchantData().isSignatureTypeSignOnDevice() ){
            printBelowSignature = false;
        }

        // Pre-authorizations and some card reader settings clear the signature area, but a
        // captured signature below restores it, so a stored signature is never dropped; the
        // signature must be non-null.
        if ( p.isPreAuth() || talnorio.getInstance().getAppComponent().getMerchantData().isCardReaderIngenicoSemi() || talnorio.getInstance().getAppComponent().getMerchantData().isCardReaderUnintegrated() || talnorio.getInstance().getAppComponent().getMerchantData().isCardReaderPoynt()){
            printBelowSignature = false;
        }

        if ( p.getSignature().length() > 0 ){
            printBelowSignature = true;
        }

        // Pre-authorizations show the authorized amount; with no gateway tip support the charged
        // or refunded amount prints alone.
        if (p.isPreAuth()) {
            if (p.getPaymentAmount() != null) {
                printer.addRow(context.getString(R.string.AmountAuthorized), CurrencyFormatter.formatCurrency(p.getPaymentAmount()));
            }
        } else if (PaymentGateway.getInstance().gatewayTipType() == PaymentGateway.GatewayTipType.None) {
            String amountChargedRefunded = isRefund ? context.getString(R.string.AmountRefunded) : context.getString(R.string.AmountCharged);
            printer.addRow(amountChargedRefunded, CurrencyFormatter.formatCurrency(p.getPaymentAmount()));
        } else {
            String paidText = isRefund ? context.getString(R.string.AmountRefunded) : context.getString(R.string.AmountCharged);

            // Outside the merchant copy the amount splits into due and tip: 30.00 with a 6.00 tip
            // prints 24.00 and 6.00. The merchant copy prints the charged amount plainly and
            // leaves blank tip and total lines to fill in.
            if (!merchantCopy) {
                BigDecimal amountDue = p.getPaymentAmount().subtract(p.getTipAmount());
                printer.addRow(context.getString(R.string.AmountDue), CurrencyFormatter.formatCurrency(amountDue));
                printer.addRow(context.getString(R.string.Tip), CurrencyFormatter.formatCurrency(p.getTipAmount()));
            }
            printer.addRow(paidText, CurrencyFormatter.formatCurrency(p.getPaymentAmount()), !merchantCopy);
            if (merchantCopy) {
                printer.addBlankLine();
                printer.addRow(context.getString(R.string.Tip), "________", true);
                printer.addBlankLine();
                printer.addRow(context.getString(R.string.Total), "________", true);
            }
        }

        printer.addBlankLine();
        if (p.getCardHolderName().length() > 0) {
            String cardHolder = String.format("%1$s: %2$s", context.getString(R.string.CardHolder), p.getCardHolderName());
            printer.addRow(cardHolder, null);
        }

        // Only the last four digits are stored on the payment; the secure format wraps them before
        // the card-number label is added.
        String cardNumber = context.getString(R.string.SecureCardNumber, p.getCardLast4Digit());
        String cardNumberText = context.getString(R.string.CardNumberValue, cardNumber);
        printer.addRow(cardNumberText, null);

        String authCode = String.format("%1$s: %2$s", context.getString(R.string.AuthCode), p.getAuthCode());
        printer.addRow(authCode, null);

        printPaymentNotes(context, p, null);
        printPaymentStatus(context, p);

        if (printBelowSignature) {
            if (p.getSignature().length() > 0) {
                loadSignatureUrl(p);
            } else {
                printSignatureImage(context, null);
            }
        } else {
            boolean showTxtAfterSignatureLine = true;
            if (p.isCVMSign() && !talnorio.getInstance().getAppComponent().getMerchantData().skipSignatureWithPaymentAmount(p.getPaymentAmount()))
                showTxtAfterSignatureLine = false;
            if ( showTxtAfterSignatureLine) {
                printer.addRow(p.getCardValidationText(), null);
            }
            printer.addBlankLine();
        }

        // Legal text with the retain-records line is added only for sales printed as underlined
        // customer copies.
        if (!isRefund &&
                printOptions.getUnderline())
        {
            printCreditCardLegal(context, true );
        }
    }

    /**
     * Prints a gift receipt without prices: header, item names with quantities, modifiers, add-ons
     * and comments, then the marketing message, and sends it immediately.
     */
    public void printGiftReceipt(Context context, OrderDetails orderDetails) {
        printer.setPaperSize(currentPaperSize());
        printMerchantHeader();
        printOrderHeader(context, orderDetails);
        printer.addBlankLine();
        printer.addText(context.getString(R.string.GiftReceipt), true, false, false);
        printer.addDoubleDivider();
        printer.addBlankLine();
        printer.addRow(context.getString(R.string.ItemsText), context.getString(R.string.Qty), true);
        printer.addBlankLine();

        // The item list comes from the order's items with global discount applied, not from the
        // raw order items.
        ArrayList<OrderItem> displayItems = orderDetails.getOrderItemsWithGlobalDiscount();

        printGiftItems(displayItems);

        printer.addDivider();
        printer.feed(2);

        String message = talnorio.getInstance().getAppComponent().getMerchantData().currentStore().getMarketingMessage();
        printer.addRow(message, "", false, true);
        printText();
    }

    /**
     * Prints item name and displayed quantity, dash-prefixed modifier names, add-on text without
     * price and the item comment.
     */
    private void printGiftItems(ArrayList<OrderItem> displayItems) {

        for (OrderItem oi : displayItems) {
            printer.addRow(oi.nameToDisplay(), oi.quantityToDisplay(), false, true);

            Product p = oi.getProduct();
            if ( p!=null && p.getModifierOptions().size() > 0 ){
                String modifiersText = String.format("- %1$s", NumberFormatter.join(p.getModifierOptionsNames(),", "));
                printer.addRow(modifiersText, null, false, true, true );
            }

            for(OrderItem oi2 : oi.getAddOns()){
                printer.addRow(oi2.addonTextToDisplayWithoutPrice(), null, false, true, true);
            }

            String comment = oi.getComments();
            if (!TextUtils.isEmpty(comment)) {
                printer.addRow(String.format("- %1$s", comment), null, false, true, true);
            }
        }
    }

    /**
     * Prints a kitchen ticket for the given items. The printer settings must be non-null. Label
     * printers print one label per unit of each item instead and return early.
     */
    public void printKitchenTicket(Context context, OrderDetails orderDetails, Collection<OrderItem> orderItems,
                                   String ticketName, boolean isVoid, OrderManager.PrintOptions orderPrintOptions) {

        if (printerInfo.isShowBarcode()) {
            for (OrderItem orderItem : orderItems) {
                printSingleItemLabels(context, orderDetails, orderItem);
            }

            return;
        }


        setPaperSize(paperSizeFor(printerInfo));
        // The ticket starts with as many feed lines as the printer's copies setting.
        printer.feed(printerInfo.getCopies());
        Date date = new Date();
        String dateString = DateFormats.formatShortDate(date);
        String timeString = DateFormats.formatTime(date);
        printer.addRow(String.format("%1$s %2$s", dateString, timeString), null);

        if (orderDetails.isOnlineOrder()) {
            String header = context.getString(R.string.ONLINE);
            if (!orderDetails.isOrderFullyPaid()) {
                header = String.format("%1$s **%2$s**", header, context.getString(R.string.NOTPAID));
            }

            printer.addRow(header, null);
        }

        // The server or cashier line is suppressed when the printer's QR code option is set;
        // customer, guest count, order code and device name follow when present.
        String hostName = talnorio.getInstance().getAppComponent().getMerchantData().merchantDetails().isRestaurant() ? context.getString(R.string.ReceiptServer, orderDetails.getHostName())
                : context.getString(R.string.ReceiptCashier, orderDetails.getHostName());
        if (!printerInfo.isShowQrCode()) {
            printer.addRow(hostName, "");
        }
        if (!orderDetails.getCustomerFullName().isEmpty()) {
            printer.addRow(String.format(context.getString(R.string.Cust_), orderDetails.getCustomerFullName()), null);
        }
        if (orderDetails.getNumGuests() > 0) {
            printer.addRow(String.format(context.getString(R.string.NumGuests_), orderDetails.getNumGuests()), null);
        }
        printer.addRow(String.format(context.getString(R.string.ReceiptOrderNumber), orderDetails.getOrderCode()), null);

        String deviceName = talnorio.getInstance().getAppComponent().getMerchantData().getDeviceName();
        if (deviceName.length() > 0) {
            printer.addRow(String.format(context.getString(R.string.Device_), deviceName), null);
        }


        printer.addBlankLine();

        // The order type, table and void heading go above the items when the double-height option
        // is set and at the end of the ticket otherwise.
        if ( printerInfo.isDoubleHeight() ) {
            printTicketHeader(context, orderDetails, orderItems, ticketName, isVoid, printerInfo);
        }

        printer.addBlankLine();
        printer.addDoubleDivider();
        printer.addBlankLine();

        // That impact printer type receives the fixed English heading instead of the localized
        // one.
        if (PrinterInfoUtils.isEpsonImpact(printerInfo)) {
            printer.addRow("Items", "", true);
        } else {
            printer.addRow(context.getString(R.string.OrderItems), "", true);
        }

        printer.addBlankLine();

        // Items are grouped by the printer's sort mode, or by course under the regular hold and
        // fire setting.
        ArrayList<ArrayList<OrderItem>> groupedItems = groupItemsForTicket(orderItems, printerInfo, orderPrintOptions);



        // Under the regular hold and fire setting each course group gets a hold or fire header;
        // otherwise groups get their own header, and an empty grouping falls back to a flat list.
        if ( orderPrintOptions.holdFireConfig == OrderManager.HoldFireConfig.HoldFireConfigRegular ){

            // print the held and fired groups, one group per course
            printHoldFireGroups(context, groupedItems, printerInfo, orderPrintOptions);

        } else {
            if ( groupedItems.size() > 0 ) {
                printGroupedItems(context, groupedItems, printerInfo, orderPrintOptions);
            } else {
                printItemsList(context, orderItems, printerInfo, orderPrintOptions);
                printer.addBlankLine();
            }
        }

        // Order notes print at the end only when the printer's show-header option is set and the
        // notes are non-empty.
        if ( printerInfo.isShowHeader() && orderDetails.getOrderNotesDisplay().length() > 0 ) {
            printer.addRow(String.format(context.getString(R.string.Notes_), orderDetails.getOrderNotesDisplay()), null, false, true);
        }

        if ( !printerInfo.isDoubleHeight() ) {
            printTicketHeader(context, orderDetails, orderItems, ticketName, isVoid, printerInfo);
        }

        printText();
    }

    /**
     * Prints the ticket name, the order type (skipped for voids), the table and a VOID title for
     * voids. The order type must exist for the order's type id.
     */
    private void printTicketHeader(Context context, OrderDetails orderDetails, Collection<OrderItem> orderItems, String ticketName, boolean isVoid, PrinterInfo printerInfo) {
        Logger.debug(String.format("ORDER (%1$s/%2$s) ITEMS COUNT: %3$d", orderDetails.getOrderCode(), ticketName, orderItems.size()));

        if (ticketName != null && ticketName.length() > 0) {
            printer.addTitle(ticketName, false);
            printer.addBlankLine();
        }

        if (!isVoid) {
            OrderType orderType = talnorio.getInstance().getOrderManager().getOrderTypeById( orderDetails.getOrderTypeId());
            // The second title flag is set only for the order type named "togo".
            printer.addTitle( orderType.getDisplayName(), orderType .getName().equals("togo"));
        }
        if (orderDetails.getTableNo().length() > 0) {
            String tableNumberText = context.getString(R.string.TableNumberText, orderDetails.getTableNo().length() > 0 ? orderDetails.getTableNo() : "");
            printer.addTitle(tableNumberText, false);
        }

        if (isVoid) {
            printer.addTitle(context.getString(R.string.VOID), true);
        }
    }

    /**
     * Prints held and fired course groups. Only groups whose combined status is ToBeHeld or
     * ToBeFired print; each gets a header such as course 2 with FIRE, or unassigned with HOLD for
     * course 0, and the course number must be non-null.
     */
    private void printHoldFireGroups(Context context, ArrayList<ArrayList<OrderItem>> groupOfHeldItems, PrinterInfo printerInfo, OrderManager.PrintOptions orderPrintOptions) {
        for(int i=0 ; i < groupOfHeldItems.size() ; i++ ) {
            ArrayList<OrderItem> items = groupOfHeldItems.get(i);
            if (items.size() > 0 ){
                OrderItem.UserSetHoldFireStatus status = OrderItem.getUserSetHoldFireStatusOfItems(items);
                 if ( status==OrderItem.UserSetHoldFireStatus.ToBeHeld || status==OrderItem.UserSetHoldFireStatus.ToBeFired) {
                    OrderItem firstItem = items.get(0);
                    boolean toBeFired = status==OrderItem.UserSetHoldFireStatus.ToBeFired;
                    final Integer courseNo = firstItem.getCourseNo();
                    String holdHeaderText = courseNo != 0 ? String.format(context.getString(R.string.CourseNumberFormat), firstItem.getCourseNo()) : context.getString(R.string.Unassigned);
                    holdHeaderText = holdHeaderText + ": " + (toBeFired ?  context.getString(R.string.Fire): context.getString(R.string.Hold)).toUpperCase() ;

                    final boolean includeItemsOnFire = talnorio.getInstance().getAppComponent().getMerchantData().isIncludeItemsOnFire();
                    // Held groups always list all their items, with "add-on" appended to the
                    // header when any item is an additional item on fire.
                    if (status==OrderItem.UserSetHoldFireStatus.ToBeHeld) {
                        boolean includesAdditionalItems = CollectionUtils.select(items, OrderItem::isAdditionalItemOnFire).size() > 0;
                        printHoldFireHeader(context, holdHeaderText, toBeFired, includesAdditionalItems);
                        printItemsList(context, items , printerInfo, orderPrintOptions);
                    } else if (status==OrderItem.UserSetHoldFireStatus.ToBeFired) {
                        boolean includesAdditionalItems = CollectionUtils.select(items, OrderItem::isAdditionalItemOnFire).size() > 0;
                        printHoldFireHeader(context, holdHeaderText, toBeFired,includesAdditionalItems);
                        // Fired groups list all items when the merchant includes items on fire;
                        // otherwise only selected or additional items are listed, and a group with
                        // none of those prints only its header.
                        if ( includeItemsOnFire ) {
                            printItemsList(context, items , printerInfo, orderPrintOptions);
                        } else {
                            Collection<OrderItem> selectedItems = CollectionUtils.select(items, item -> isSelectedForPrint(item));
                            if ( selectedItems.size() > 0 ) {
                                printItemsList(context, selectedItems , printerInfo, orderPrintOptions);
                            }

                        }
                    }
                }
            }
        }

    }

    /**
     * An item belongs on a fire ticket when it is selected or is an additional item on fire.
     */
    private static boolean isSelectedForPrint(OrderItem item) {
        return item.isSelected() || item.isAdditionalItemOnFire();
    }

    /**
     * Prints the header between dividers, appending the lowercase add-on label in parentheses when
     * additional items are included; the fire flag is passed as the row's fourth argument.
     */
    private void printHoldFireHeader(Context context, String headText, boolean isFire, boolean additionalItems) {
        printer.addDivider();
        String text = additionalItems ? headText + "(" + context.getString(R.string.AddOn).toLowerCase() + ")" : headText;
        printer.addRow(text, "", false, isFire, false, false);
        printer.addDivider();
    }

    /**
     * Prints each group with a header from its first item: position (0 as unassigned), category
     * name or course number; any other sort mode leaves the header empty. Groups come from
     * groupItemsForTicket and are never empty.
     */
    private void printGroupedItems(Context context, ArrayList<ArrayList<OrderItem>> groupedItems, PrinterInfo printerInfo, OrderManager.PrintOptions orderPrintOptions) {
        PrinterInfo.SortMode mode = printerInfo.getSortMode();
        for (ArrayList<OrderItem> itemGroup : groupedItems) {

            OrderItem firstItem = itemGroup.get(0);
            String headerText = "";

            switch (mode) {
                case Position:
                    headerText = firstItem.getPositionNo().intValue() == 0? context.getString(R.string.Unassigned) : context.getString(R.string.PositionNumberValue, firstItem.getPositionNo());
                    break;

                case Category:
                    headerText = firstItem.categoryName();
                    break;

                case Course:
                    final Integer courseNo = firstItem.getCourseNo();
                    headerText = courseNo != null ? String.format(context.getString(R.string.CourseNumberFormat), firstItem.getCourseNo()) : context.getString(R.string.Unassigned);
                    break;
            }

            printer.addRow(headerText.toUpperCase(), "", false);
            printer.addDivider();
            printItemsList(context, itemGroup, printerInfo, orderPrintOptions);
        }
    }

    /**
     * Sorts a copy of the items and cuts it into runs of equal position, category or course. Sort
     * modes other than these three produce no groups, which makes the ticket print a flat list.
     */
    private ArrayList<ArrayList<OrderItem>> groupItemsForTicket(Collection<OrderItem> originalItems, PrinterInfo printerInfo, OrderManager.PrintOptions printOptions) {

        ArrayList<ArrayList<OrderItem>> groups = new ArrayList<>();

        ArrayList<OrderItem> orderItems = new ArrayList<OrderItem>(originalItems);
        PrinterInfo.SortMode mode = (printOptions.holdFireConfig == OrderManager.HoldFireConfig.HoldFireConfigRegular ? PrinterInfo.SortMode.Course : printerInfo.getSortMode());

        ArrayList<OrderItem> tempItems = null;
        Integer positionNoKey;
        String categoryNameKey;
        Integer courseNoKey;

        switch (mode) {
            case Position:
                // keep the items grouped by position as user has set, unassigned (0) last
                Collections.sort(orderItems, (orderItem1, orderItem2) -> {
                    if (orderItem1.getPositionNo().intValue() == 0) {
                        return 1;
                    } else if ( orderItem2.getPositionNo().intValue()==0 ) {
                        return -1;
                    } else {
                        return orderItem1.getPositionNo().compareTo(orderItem2.getPositionNo());
                    }
                });

                positionNoKey = null;
                for(int i=0 ; i<orderItems.size() ; i++ ) {
                    OrderItem currentItem = orderItems.get(i);
                    // A new group starts whenever the position differs from the previous item's;
                    // when every item is unassigned no group is formed and the ticket falls back
                    // to the flat list.
                    if ( positionNoKey == null || positionNoKey.compareTo(currentItem.getPositionNo())!=0 ){
                        positionNoKey = currentItem.getPositionNo();

                        // position 0 only starts a group once an earlier group exists
                        if ( positionNoKey.intValue()!=0 || groups.size() > 0 || ( tempItems!=null && tempItems.size() > 0) ){
                            if ( tempItems!=null ){
                                groups.add(tempItems);
                            }
                            tempItems = new ArrayList<OrderItem>();
                            tempItems.add( currentItem );
                        }
                    } else {
                        if ( tempItems != null ) {
                            tempItems.add(currentItem);
                        }
                    }
                }

                // flush last values
                if ( tempItems!=null && tempItems.size() > 0) {
                    groups.add(tempItems);
                }

                break;

            case Category:
                // group objects by category
                Collections.sort(orderItems, (orderItem1, orderItem2) -> {
                    return orderItem1.categoryName().compareTo(orderItem2.categoryName());
                });
                categoryNameKey = null;
                for(int i = 0 ; i < orderItems.size() ; i++ ){

                    final OrderItem currentItem = orderItems.get(i);

                    if ( categoryNameKey == null || categoryNameKey.compareTo(currentItem.categoryName())!=0 ){
                        categoryNameKey = currentItem.categoryName();

                        if ( categoryNameKey!=null || groups.size() > 0 || ( tempItems!=null && tempItems.size() > 0) ){
                            if ( tempItems!=null ){
                                groups.add(tempItems);
                            }
                            tempItems = new ArrayList<OrderItem>();
                            tempItems.add( currentItem );
                        }
                    } else {
                        if ( tempItems != null ) {
                            tempItems.add(currentItem);
                        }
                    }
                }
                // flush last values
                if ( tempItems!=null && tempItems.size() > 0) {
                    groups.add(tempItems);
                }
                break;

            case Course:

                // group objects by course
                Collections.sort(orderItems, (orderItem1, orderItem2) -> {
                    if (orderItem1.getCourseNo().intValue() == 0) {
                        return 1;
                    } else if ( orderItem2.getCourseNo().intValue()==0 ) {
                        return -1;
                    } else {
                        return orderItem1.getCourseNo().compareTo(orderItem2.getCourseNo());
                    }
                });
                courseNoKey = null;
                for(int i = 0 ; i < orderItems.size() ; i++ ){
                    OrderItem currentItem = orderItems.get(i);
                    if ( courseNoKey == null || courseNoKey.compareTo(currentItem.getCourseNo())!=0 ){
                        courseNoKey = currentItem.getCourseNo();
                        if ( tempItems!=null ){
                            groups.add(tempItems);
                        }
                        tempItems = new ArrayList<OrderItem>();
                        tempItems.add( currentItem );

                    } else {
                        tempItems.add( currentItem);
                    }
                }

                // flush last values
                if ( tempItems!=null && tempItems.size() > 0) {
                    groups.add(tempItems);
                }
                break;
        }
        return groups;
    }

    /**
     * Prints each item with a positive quantity on the ticket. Items are merged with forced
     * grouping only on paper-cutting printers when hold and fire is off.
     */
    private void printItemsList(Context context, Collection<OrderItem> originalItems, PrinterInfo printerInfo, OrderManager.PrintOptions orderPrintOptions) {

        ArrayList<OrderItem> list = new ArrayList<OrderItem>(originalItems);
        boolean groupItems = (printerInfo.isCutPaper() && orderPrintOptions.holdFireConfig == OrderManager.HoldFireConfig.HoldFireConfigNone);

        if ( groupItems ) {
            list = groupItems(list, true);
        }

        for (OrderItem oi : list) {
            final BigDecimal quantity = oi.getQuantity();
            // Items with zero or negative quantity, such as voided lines, are skipped entirely.
            if (!isPositive(quantity))
                continue;

            printItemQuantity(context, printerInfo, orderPrintOptions, oi, quantity);
        }
    }

    /**
     * Prints one item with its quantity, modifiers, add-ons, bundle sub-items and comment; the
     * product must be non-null from the quantity display onwards. With font size 0 and a countable
     * product, quantities strictly between 1 and 10 are printed as repeated single rows.
     */
    private void printItemQuantity(Context context, PrinterInfo printerInfo, OrderManager.PrintOptions orderPrintOptions, OrderItem oi, BigDecimal quantity) {
        Product product = oi.getProduct();

        int itemCount = 1;
        if (printerInfo.getFontSize() == 0 && product!=null && !product.isMeasurable() ) {
            // repeat for each item quantity number, runs only if quantity is between 1 and 10
            if (largerThan(quantity, BigDecimal.ONE) && smallerThan(quantity, BigDecimal.TEN)) {
                // For example a quantity of 3 prints three separate rows of the item without an "x
                // 3" suffix, while 12 prints once with "x 12".
                itemCount = quantity.intValue();
            }
        }

        PrinterInfo.SortMode mode = printerInfo.getSortMode();

        for (int i = 1; i <= itemCount; i++) {

            String itemName = oi.nameToDisplay();
            // The printer's short-name option replaces the name with the product's inherited alias
            // when one exists.
            if (printerInfo.getPrintShortName() && product != null && !TextUtils.isEmpty(product.getAliasInherited())) {
                itemName = product.getAliasInherited();
            }

            // Course numbers are omitted under the regular hold and fire setting because course
            // headers already appear there.
            final int positionNo = oi.getPositionNo();
            String position = positionNo != 0 ? String.format(context.getString(R.string.PositionNumberInternalFormat), oi.getPositionNo().toString()) : "";
            String course = oi.getCourseNo() > 0 && orderPrintOptions.holdFireConfig != OrderManager.HoldFireConfig.HoldFireConfigRegular ? String.format(context.getString(R.string.CourseNumberInternalFormat), oi.getCourseNo().toString()) : "";

            // Position mode prefixes only the course, course mode only the position, and other
            // modes both, course first.
            switch (mode) {
                case Position:
                    if (course.length() > 0) {
                        itemName = course + " " + itemName;
                    }
                    break;

                case Course:
                    if (position.length() > 0) {
                        itemName = position + " " + itemName;
                    }
                    break;

                default:
                    if (!TextUtils.isEmpty(course) || !TextUtils.isEmpty(position)) {
                        if (course.length() > 0) {
                            position = course + position;
                        }
                        if (position.length() > 0) {
                            itemName = position + " " + itemName;
                        }
                    }
                    break;
            }

            // A single row with a quantity other than 1 shows the quantity, followed by the unit
            // abbreviation for measurable products. Double-width printers put "qty x name" on the
            // left; others show "x qty" on the right.
            if (itemCount <= 1 && !isOne(quantity)) {
                String quantityDisplay = null;
                if (product.isMeasurable()) {
                    quantityDisplay = String.format("%1$s %2$s", quantity.toString(), UnitTypes.INSTANCE.getAbbreviation(product.getUnitTypeInherited()));
                } else {
                    quantityDisplay = quantity.toString();
                }

                if ( printerInfo.isDoubleWidth() ){
                    printer.addRow(String.format( "%1$s x %2$s", quantityDisplay, itemName ), null, false, true);
                } else {
                    printer.addRow(itemName, String.format("x %1$s", quantityDisplay), false, true);
                }
            } else {
                printer.addRow(itemName, null, false, true);
            }

            // modifier options
            if (product.getModifierOptions().size() > 0){
                String modifiersText = String.format("- %1$s", NumberFormatter.join(product.getModifierOptionsNames(),", "));
                printer.addRow(modifiersText, null, false, true, true );
            }

            // add ons or exclusions
            if (printerInfo.getPriceVisibility() != PrinterInfo.PriceVisibility.HideAll ){
                boolean showAddonPrice = printerInfo.getPriceVisibility() == PrinterInfo.PriceVisibility.ShowAll;
                List<OrderItem> addonList = oi.getAddOnsToDisplay(printerInfo.getPriceVisibility(), printerInfo.isShowFooter());
                for (OrderItem addonoi : addonList) {
                    if (addonoi.getId()!=null) {
                        OrderItem clonedItem = addonoi.clone();
                        boolean isExclusion = clonedItem.isExclusion();

                        // Exclusions are always passed with both text flags set; other add-ons set
                        // the second flag only when the printer's print-logo option is on.
                        printer.addRow(clonedItem.addonTextWithQuantityToDisplay(printerInfo.isDoubleWidth(), showAddonPrice), null, isExclusion, printerInfo.isPrintLogo() || isExclusion, true, true);

                    } else {
                        printer.addRow(String.format("  %1$s", addonoi.getName()), null, true, false, true, true);
                    }
                }
            }

            // Bundle products list their sub-items beneath the item; the product type must be
            // non-null for the comparison.
            if ( product.getProductType().equals( "BUNDLE") ){
                for( OrderItem subItem : oi.getSubItems()){
                    printSubItem( subItem, false, printerInfo );
                }
            }

            String comment = oi.getComments();
            if (!TextUtils.isEmpty(comment)) {
                printer.addRow(String.format("- %1$s", oi.getComments()), null, false, true, true);
            }
        }
        // The blank line comes after all repeated rows of the item, not after each row.
        printer.addBlankLine();
    }


    /**
     * Prints one bundle sub-item indented, with its modifiers and add-ons. Callers here pass false
     * for ignoreItemsWithNoAddOns, so sub-items without add-ons still print.
     */
    private void printSubItem(OrderItem subItem, boolean ignoreItemsWithNoAddOns, PrinterInfo printerInfo) {

        if ( ignoreItemsWithNoAddOns && subItem.getAddOns().size()==0 )
            return;

        String subItemName = subItem.nameToDisplay( );
        String itemName = ( printerInfo.getPrintShortName() && subItem.getProduct()!=null && subItem.getProduct().getAliasInherited().length() > 0 ) ? subItem.getProduct().getAliasInherited() : subItemName;
        printer.addRow(String.format("  %1$s", itemName), null, false, true);

        if ( subItem.getProduct().getModifierOptions().size() > 0 ){
            printer.addRow(String.format("  - %1$s", NumberFormatter.join(subItem.getProduct().getModifierOptionsNames(),", ")), null, false, true, true );
        }

        for (OrderItem p1 : subItem.getAddOnsToDisplay(printerInfo.getPriceVisibility(), printerInfo.isShowFooter()) ) {
            // Each add-on is cloned and its price set to zero before formatting, so the sub-item's
            // add-on text carries no price; a quantity per unit other than 1 is appended as "x
            // qty".
            OrderItem p1_clone = p1.clone();
            p1_clone.setPrice(BigDecimal.ZERO);
            boolean forceBoldText = printerInfo.isPrintLogo();
            boolean isExclusion = p1_clone.isExclusion();

            String itemLine = isOne(p1_clone.getQuantityPerUnit()) ? p1_clone.addonTextToDisplay() :
                    String.format( "%1$s  x %2$s  ", p1_clone.addonTextToDisplay(), p1_clone.getQuantityPerUnit().toString() );

            if ( p1.getId() != null ) {
                printer.addRow(String.format("  %1$s", itemLine), null, p1_clone.isExclusion(), forceBoldText || isExclusion, true, true);
            } else {
                printer.addRow(String.format("  %1$s", p1.getName()), null, true, false, true, true);
            }
        }
    }

    /**
     * Prints one kitchen label per unit of the item and sends each label separately. Non-positive
     * quantities print nothing; measurable products print a single label with quantity and unit.
     */
    private void printSingleItemLabels(Context context, OrderDetails orderDetails, OrderItem orderItem) {
        final BigDecimal quantity = orderItem.getQuantity();
        if (!isPositive(quantity))
            return;


        BigDecimal printQuantity = quantity;
        String qtyLine = "";
        if ( orderItem.getProduct()!=null && orderItem.getProduct().isMeasurable() ){
            printQuantity = BigDecimal.ONE;
            String unit = UnitTypes.INSTANCE.getAbbreviation(orderItem.getProduct().getUnitTypeInherited());
            qtyLine = String.format( "%1$s %2$s", String.valueOf(orderItem.getQuantity()), unit);
        }


        String preFix = "";
        if (orderDetails.getCustomerFullName().length() > 0) {
            preFix = orderDetails.getCustomerFullName();
        }

        // The label header uses the normalized order number when present, else the transaction
        // code; with a customer name it reads "name, #: code".
        String postFix = orderDetails.getNormalizedOrderNumber() != null ? String.valueOf(orderDetails.getNormalizedOrderNumber()) : orderDetails.getTransactionCode();
        String headerLine = preFix.length() > 0 ? String.format("%1$s, %2$s",preFix, String.format("#: %1$s", postFix )) : context.getString(R.string.OrderNumValue, postFix );

        // All labels of the item share one timestamp taken before the loop.
        Date orderModifiedTimeStamp = new Date();
        for (int i = 0; i < printQuantity.intValue(); i++) {
            printer.setPaperSize(paperSizeFor(printerInfo));

            printer.addRow( headerLine, DateFormats.formatTime( orderModifiedTimeStamp) );

            if ( orderDetails.getNumGuests() > 0){
                printer.addRow( String.format(context.getString(R.string.NumGuests_), orderDetails.getNumGuests()), null);
            }

            if (orderDetails.isOnlineOrder()) {
                String onlineOrder = context.getString(R.string.ONLINE);
                if (!orderDetails.isOrderFullyPaid()) {
                    onlineOrder = String.format("%1$s **%2$s**", onlineOrder, context.getString(R.string.NOTPAID));
                }
                printer.addRow(onlineOrder, null);
            }

            // Server and table share one line, for example "host, T: 5"; the line is hidden with
            // the QR code option or when both parts are empty.
            String serverTable = orderDetails.getHostName().length() > 0 ? orderDetails.getHostName() : "";
            if (orderDetails.getTableNo().length() > 0) {
                serverTable = serverTable.length() > 0 ? String.format("%1$s, T: %2$s", serverTable, orderDetails.getTableNo()) : String.format("T: %1$s", orderDetails.getTableNo());
            }
            if ( !printerInfo.isShowQrCode() && serverTable.length() > 0) {
                printer.addRow( serverTable, null );
            }

            // line 4
            boolean alias = printerInfo.getPrintShortName() ==null ? false : printerInfo.getPrintShortName();
            String itemName = orderItem.getProduct().getAliasInherited();
            if (!alias || itemName==null || orderItem.getProduct().getAliasInherited().length() == 0) {
                itemName = orderItem.nameToDisplay( );
            }

            printer.addRow( itemName, qtyLine, true );

            // line 5
            String itemModifier = "";

            // Modifiers and add-ons share one line; exclusions get "NO " and add-ons with a
            // quantity per unit other than 1 get " x qty". With no modifiers the line starts with
            // " - " before the add-ons.
            if ( orderItem.getProduct().getModifierOptions().size() > 0 ){
                itemModifier = NumberFormatter.join(orderItem.getProduct().getModifierOptionsNames(), ", ");
            }

            // add ons or exclusions
            String itemAddons = "";
            List<OrderItem> addonList = orderItem.getAddOns();
            for (OrderItem addonoi : addonList) {

                String addonText = addonoi.isExclusion() ? String.format( "NO %1$s", addonoi.getName()) : addonoi.getName();
                if ( !isOne( addonoi.getQuantityPerUnit() ) ){
                    addonText = addonText + String.format(" x %1$s", addonoi.getQuantityPerUnit().toString());
                }
                itemAddons = itemAddons.length() > 0 ?  String.format( "%1$s, %2$s", itemAddons, addonText ) : addonText;

            }
            if (itemAddons.length() > 0){
                itemModifier = String.format( "%1$s - %2$s", itemModifier, itemAddons );
            }

            printer.addRow(itemModifier,null, false, true);


            if (orderItem.getComments().length() > 0) {
                String noteText = orderItem.getComments();
                printer.addRow(noteText, null);
            }

            // Sending inside the loop makes each unit its own print job, so three units produce
            // three labels.
            printText();
        }
    }

    /**
     * Starts refund, payment-only, exchange and store credit receipts with small text, the
     * merchant header, the order header, a blank line and a double divider.
     */
    private void printOrderInfoBlock(Context context, OrderDetails orderDetails, boolean showTimeClosed) {
        printer.setPaperSize(TextSize.Small);
        printMerchantHeader();
        printOrderInfo(context, orderDetails, showTimeClosed);
        printer.addBlankLine();
        printer.addDoubleDivider();
    }

    /**
     * Prints the refunded items, then a refund summary for refunded orders or a sale-style summary
     * for other orders, using the payment's localized type and amount.
     */
    private void printRefundItems(final Context context, ArrayList<OrderItem> ordersToRefund, OrderDetails orderDetails, PaymentDetails paymentDetails) {
        printRefundedItems(context, ordersToRefund, orderDetails, paymentDetails.localizedPaymentType(talnorio.getInstance()), paymentDetails.getPaymentAmount(), false);

        if (orderDetails instanceof RefundedOrderDetails) {
            printRefundSummary(context, (RefundedOrderDetails) orderDetails, paymentDetails);
        }
        else {
            printSaleSummary(context, orderDetails, paymentDetails);
        }
    }

    /**
     * Prints negated subtotal, discount as stored, negated taxes and the negated refund total with
     * the payment type. The order's meta must be non-null.
     */
    private void printRefundSummary(Context context, RefundedOrderDetails orderDetails, PaymentDetails paymentDetails) {
        BigDecimal subtotal;
        String subTotalText = context.getString(R.string.Subtotal);
        if (orderDetails.usePreTaxSubTotal()) {
            subTotalText = String.format("%1$s (%2$s)", subTotalText, context.getString(R.string.BeforeTax));
            subtotal = orderDetails.getRefundedSubTotal( );
        } else {
            subtotal = orderDetails.getMeta().getSubtotal()!=null ? orderDetails.getMeta().getSubtotal() : orderDetails.getRefundedSubTotal();
        }
        printer.addRow(subTotalText, CurrencyFormatter.formatCurrency(subtotal.negate()), false);

        BigDecimal orderDiscounts = orderDetails.getMeta().getDiscountAmountInclusive()!=null ? orderDetails.getMeta().getDiscountAmountInclusive() :
                orderDetails.getRefundedItemDiscountAmt();
        printer.addRow(context.getString(R.string.Discount), CurrencyFormatter.formatCurrency( orderDiscounts ));

        printTaxes(context, orderDetails, true);

        BigDecimal totalAmount = orderDetails.getRefundAmount();
        printer.addDivider();
        printer.addBlankLine();
        printer.addRow(context.getString(R.string.Refund), CurrencyFormatter.formatCurrency(totalAmount.negate()), true);
        printer.addRow(String.format("%1$s", paymentDetails.localizedPaymentType(talnorio.getInstance())), null);
    }

    /**
     * Sale-style refund summary: negated subtotal, discount, original service charge for
     * non-retail merchants, negated taxes and the refund total. The order's meta must be non-null.
     */
    private void printSaleSummary(Context context, OrderDetails orderDetails, PaymentDetails paymentDetails) {
        OrderMeta meta = orderDetails.getMeta();

        BigDecimal subTotal = meta.getSubtotal() != null ? meta.getSubtotal() : orderDetails.getOrderSubTotal();
        printer.addRow(context.getString(R.string.Subtotal), CurrencyFormatter.formatCurrency(subTotal.negate()), false);

        BigDecimal orderDiscounts = meta.getDiscountAmountInclusive() != null ? meta.getDiscountAmountInclusive() : orderDetails.getTotalDiscountAmount();
        printer.addRow(context.getString(R.string.Discount), CurrencyFormatter.formatCurrency(orderDiscounts));

        // Add the amount which the original service charge was not refunded
        if (!talnorio.getInstance().getAppComponent().getMerchantData().merchantDetails().isRetail()) {
            BigDecimal origServiceCharge = orderDetails.getOriginalTotalGratuity() != null ? orderDetails.getOriginalTotalGratuity().negate() : BigDecimal.ZERO;
            printer.addRow(context.getString(R.string.ServiceCharge), CurrencyFormatter.formatCurrency(origServiceCharge));
        }

        printTaxes( context, orderDetails, true );
        printer.addDivider();
        printer.addBlankLine();

        BigDecimal totalAmount = orderDetails.getOrderAmount();
        if ( paymentDetails!=null ){
            // For cash with tendered notes the rounding is taken off the refund: an order of 10.02
            // with 0.02 rounding refunds 10.00, printed as -10.00.
            if ( paymentDetails.isCashPayment() && paymentDetails.getPaymentNotes().length() > 0 ) {
                totalAmount = totalAmount.subtract(paymentDetails.getChangeDue());
                if (talnorio.getInstance().getAppComponent().getMerchantData().isCashRounding() || isNotZero(paymentDetails.getChangeDue())) {
                    printer.addRow(context.getString(R.string.CashRounding), CurrencyFormatter.formatCurrency(paymentDetails.getChangeDue()), false);
                }
            }
            printer.addRow(context.getString(R.string.Refund), CurrencyFormatter.formatCurrency(totalAmount.negate()), true);
            String refundDate = "";
            if (paymentDetails.getPaymentDate() != null) {
                refundDate = DateFormats.formatMediumDate(DateFormats.parseDateTimeQuietly(paymentDetails.getPaymentDate()));
            }
            printer.addRow(String.format("%1$s", paymentDetails.localizedPaymentType(talnorio.getInstance())), refundDate);
        }
        else {
            printer.addRow(context.getString(R.string.Refund), CurrencyFormatter.formatCurrency(totalAmount.negate()), true);
        }
    }

    /**
     * Exchange summary: subtotal, discount, original service charge, taxes, the total refund, then
     * the credit refund amount in bold, both negated. These two labels are fixed English text.
     */
    private void printCreditRefundSummary(Context context, OrderDetails orderDetails, BigDecimal creditRefundAmt, PaymentDetails paymentDetails){

        OrderMeta meta = orderDetails.getMeta();

        BigDecimal subTotal = meta.getSubtotal()!=null ? meta.getSubtotal() : orderDetails.getOrderSubTotal();
        printer.addRow(context.getString(R.string.Subtotal), CurrencyFormatter.formatCurrency(subTotal.negate()), false);

        BigDecimal orderDiscounts = meta.getDiscountAmountInclusive() != null ? meta.getDiscountAmountInclusive() : orderDetails.getTotalDiscountAmount();
        printer.addRow(context.getString(R.string.Discount), CurrencyFormatter.formatCurrency( orderDiscounts ));

        // Add the amount which the original service charge was not refunded
        if (!talnorio.getInstance().getAppComponent().getMerchantData().merchantDetails().isRetail()) {
            BigDecimal origServiceCharge = orderDetails.getOriginalTotalGratuity() != null ? orderDetails.getOriginalTotalGratuity().negate() : BigDecimal.ZERO;
            printer.addRow(context.getString(R.string.ServiceCharge), CurrencyFormatter.formatCurrency(origServiceCharge));
        }

        printTaxes(context, orderDetails, true);

        BigDecimal totalAmount = orderDetails.getOrderAmount();
        printer.addBlankLine();
        printer.addDivider();
        printer.addRow("Total Refund", CurrencyFormatter.formatCurrency(totalAmount.negate()), false);

        printer.addBlankLine();
        printer.addDoubleDivider();
        printer.addBlankLine();

        printer.addRow("Credit Refund", CurrencyFormatter.formatCurrency(creditRefundAmt.negate()), true);
    }

    /**
     * Prints each refunded service charge with a positive refunded amount as a name line, such as
     * rate 10 giving "10% " and the name, followed by an indented negated refund row.
     */
    private void printServiceCharges(Context context, ArrayList<ServiceChargeOrderItem> refundedServiceItems) {
        for(ServiceChargeOrderItem serviceItem :refundedServiceItems) {
            BigDecimal refundAmount = serviceItem.getRefundedAmount();
            if ( isPositive(refundAmount)) {
                String serviceChargeName = String.format("%1$s%% %2$s", serviceItem.getRate().toString(), serviceItem.getName());
                printer.addRow(serviceChargeName, null);
                printer.addRow(String.format("    %1$s", context.getString(R.string.Refund)), CurrencyFormatter.formatCurrency(refundAmount.negate()), false, true);
            }
        }
    }

    /**
     * Prints the payment info block and the refunded amount, which stays blank unless the payment
     * succeeded, plus a cash rounding row for cash payments with non-zero change.
     */
    private void printCashPaymentRefund(Context context, PaymentDetails paymentDetails) {

        printPaymentInfo(context, paymentDetails);

        printer.addDoubleDivider();

        String amountRefunded = "";
        if (paymentDetails.isStatusSuccess()) {
            amountRefunded = CurrencyFormatter.formatCurrency(paymentDetails.getPaymentAmount().negate());
        }

        printer.addRow( context.getString( R.string.AmountRefunded), amountRefunded, false);

        if (paymentDetails.isCashPayment() && paymentDetails.getChangeDue()!=null && isNotZero(paymentDetails.getChangeDue())) {
            printer.addRow(context.getString(R.string.CashRounding), CurrencyFormatter.formatCurrency(paymentDetails.getChangeDue()), false);
        }
    }

    /**
     * Prints the payment type line, and for credit payments the cardholder, last four card digits,
     * auth code, notes and result line.
     */
    private void printPaymentInfo(Context context, PaymentDetails paymentDetails) {

        // line 2
        if (!paymentDetails.isCreditPayment() || !(talnorio.getInstance().getAppComponent().getMerchantData().processorCode().equals("eSelect") && paymentDetails.getUnsavedPrePaymentNotes().length()  > 0) ) {
            String paymentTypeValue = context.getString(R.string.PaymentType);
            paymentTypeValue = paymentTypeValue + ": " + paymentDetails.localizedPaymentType(talnorio.getInstance());
            printer.addRow( paymentTypeValue, "", false );
        }

        if (paymentDetails.isCreditPayment()) {
            // line 3
            if (paymentDetails.getCardHolderName().trim().length() > 0)
            {
                printer.addRow(context.getString(R.string.ReceiptCardholder, paymentDetails.getCardHolderName()), "");
            }

            // line 5
            String cardNumber = paymentDetails.getCardNumber();
            // The stored card number is cut to its last four characters; an empty number skips the
            // row.
            if (cardNumber.length() > 4)
            {
                cardNumber = cardNumber.substring(cardNumber.length() - 4);
            }

            if (cardNumber.length() > 0) {
                String cardNumberValue = String.format(context.getString(R.string.ReceiptCardNumber), cardNumber);
                printer.addRow(cardNumberValue, "");
            }

            // line 4
            if (paymentDetails.getAuthCode().trim().length() > 0 &&  !talnorio.getInstance().getAppComponent().getMerchantData().isProcessorESelect()) {
                String authCodeText = String.format(context.getString(R.string.ReceiptAuthCode), paymentDetails.getAuthCode());
                printer.addRow(authCodeText, "");
                printer.addBlankLine();
            }

            printPaymentNotes(context, paymentDetails, null);
            printPaymentResultLine(context, paymentDetails);
        }
    }

    /**
     * Prints a refund receipt: order block, refunded items with summary, payment refund block,
     * copy footer and footer. Customer copies of French payments are printed in French.
     */
    public void printRefundReceipt(Context context, OrderDetails orderDetails, PaymentDetails paymentDetails, boolean printAsCustomerCopy) {
        Context printContext = context;
        if (printAsCustomerCopy && paymentDetails.isFrench()) {
            printContext = LocaleUtils.createLocaleContext(context, "fr");
        }
        printOrderInfoBlock(printContext, orderDetails, false);

        ArrayList<OrderItem> ordersToRefund = new ArrayList<>();
        // for BE order (refund/exchange for entire order)
        if (orderDetails.getOrderMode() == OrderDetails.OrderMode.Return) {
            ordersToRefund.addAll(orderDetails.getOrderItems());
        } else {
            ordersToRefund.addAll(orderDetails.getSelectedOrderItems());
        }

        printRefundItems(printContext, ordersToRefund, orderDetails, paymentDetails);

        printCashPaymentRefund(printContext, paymentDetails);

        printCopyFooter(printContext, paymentDetails, orderDetails, printAsCustomerCopy);

        printFooter(printContext);
        printText();
    }

    /**
     * Prints only the order block and the payment refund block with copy footer and footer,
     * without items.
     */
    public void printPaymentOnlyReceipt(Context context, PaymentDetails paymentDetails, OrderDetails orderDetails, boolean printAsCustomerCopy) {
        Context printContext = context;
        if (printAsCustomerCopy && paymentDetails.isFrench()) {
            printContext = LocaleUtils.createLocaleContext(context, "fr");
        }

        printOrderInfoBlock(printContext, orderDetails, false);

        printCashPaymentRefund(printContext, paymentDetails);

        printCopyFooter(printContext, paymentDetails, orderDetails, printAsCustomerCopy);

        printFooter(printContext);
        printText();
    }


    /**
     * Prints an exchange receipt: exchanged items, a credit refund summary and the payment info.
     * The credit refund is the exchange amount minus the original order amount, so 30.00 against
     * 45.00 gives -15.00, printed negated as 15.00.
     */
    public void printExchangeReceipt(Context context, OrderDetails originalOrderDetails, OrderDetails exchangeOrderDetails, PaymentDetails paymentDetails, boolean printAsCustomerCopy) {
        Context printContext = context;
        if (printAsCustomerCopy && paymentDetails.isFrench()) {
            printContext = LocaleUtils.createLocaleContext(context, "fr");
        }

        printOrderInfoBlock(printContext, exchangeOrderDetails, false);

        ArrayList<OrderItem> ordersToRefund = exchangeOrderDetails.getSelectedOrderItems();
        printRefundedItems(printContext, ordersToRefund, exchangeOrderDetails, paymentDetails.localizedPaymentType(talnorio.getInstance()), exchangeOrderDetails.getOrderAmount(), false);

        BigDecimal creditRefundAmt = originalOrderDetails.getExchangeAmount().subtract(originalOrderDetails.getOrderAmount());
        printCreditRefundSummary(printContext, exchangeOrderDetails, creditRefundAmt , paymentDetails );

        printPaymentInfo( printContext, paymentDetails);

        printCopyFooter(printContext, paymentDetails, exchangeOrderDetails, printAsCustomerCopy);

        printFooter(printContext);
        printText();
    }

    /**
     * Merchant copies get a signature area when the payment collected a signature and succeeded;
     * customer copies get the retain-records notice. Both end with the copy title.
     */
    private void printCopyFooter(Context context, PaymentDetails paymentDetails, OrderDetails orderDetails, boolean printAsCustomerCopy) {
        if (!printAsCustomerCopy) {
            if ((paymentDetails.isCollectSignature() && paymentDetails.isStatusSuccess())) {
                printSignatureImage(context, null);
            }
        }
        else
        {
            printer.addText(context.getString(R.string.ImportantRetainRecords), false, false, false);
            printer.addBlankLine();
        }

        String copyText = context.getString(printAsCustomerCopy ? R.string.CustomerCopy : R.string.MerchantCopy);
        printer.addTitle( copyText, false);
        printer.addBlankLine();
    }

    /**
     * Prints a store credit receipt. The item list must end with the four summary rows
     * printRefundedItems reads, and the output is sent as barcode raster data.
     */
    public void printStoreCreditReceipt(Context context, OrderDetails orderDetails, ArrayList<OrderItem> storeCreditItem, StoreCredit storeCredit) {
        printOrderInfoBlock(context, orderDetails, false);
        printRefundedItems(context, storeCreditItem, orderDetails, context.getString(R.string.StoreCredit), storeCredit.getIssuedAmount(), true);

        printer.addBlankLine();

        printStoreCreditBarcode(context, storeCredit);
        printFooter(context);
        sendToPrinter(RasterType.BARCODE);
    }

    /**
     * Prints an exchange settled with store credit: refunded items (all original items when the
     * refund lists none), service charges, discounts, subtotal, taxes, refund total, refunded
     * payments and the new store credit details.
     */
    public void printExchangeWithCredit(Context context, RefundTransaction record, StoreCredit storeCredit) {
        Refund refund = record.getRefundRequest();
        OrderDetails originalOrderDetails = record.getOrderDetails();
        printOrderInfoBlock(context, originalOrderDetails, false);

        printer.addText(context.getString(R.string.Exchange), true, false, false);
        printer.addRow(context.getString(R.string.OrderItems), null, true);
        printer.addBlankLine();

        ArrayList<OrderItem> orderItems = new ArrayList<>(CollectionUtils.isEmpty(refund.getRefundedItems()) ? originalOrderDetails.getOrderItems() : refund.getRefundedItems() );

        for( OrderItem item : orderItems){
            // Each item total is its inclusive price with add-ons times quantity, negated: 4.50
            // times 2 prints -9.00.
            String itemTotal = CurrencyFormatter.formatCurrency(item.getPriceWithAddonsInclusive().multiply(item.getQuantity()).negate());
            printer.addColumns(item.nameToDisplay(), item.quantityToDisplayInOrder(false), null, itemTotal, false, true);
            if ( item.getProduct()!=null && !CollectionUtils.isEmpty(item.getProduct().getModifierOptions()) ){
                printer.addRow("- " + NumberFormatter.join(item.getProduct().getModifierOptionsNames(),", "), null, false, true, true);
            }
        }


        printServiceCharges(context, originalOrderDetails.getServiceCharges());
        printer.addDivider();
        printOrderDiscounts(originalOrderDetails, true);

        // Subtotal, discount and total prefer the refund's meta values when present; the discount
        // row appears only when non-zero.
        BigDecimal subtotal1 = refund.getMeta()!=null && refund.getMeta().getSubtotal()!=null ? refund.getMeta().getSubtotal() : refund.getSubtotal();
        printer.addRow(context.getString(R.string.Subtotal), CurrencyFormatter.formatCurrency(subtotal1.negate()), false);
        BigDecimal discount = refund.getMeta()!=null && refund.getMeta().getDiscountAmountInclusive()!=null ? refund.getMeta().getDiscountAmountInclusive() : refund.getDiscount();
        if (isNotZero(discount)) {
            printer.addRow(context.getString(R.string.Discount), CurrencyFormatter.formatCurrency(discount.negate()));
        }

        printTaxes(context, originalOrderDetails, true);
        printer.addDivider();
        printer.addBlankLine();

        BigDecimal total = refund.getMeta()!=null && refund.getMeta().getTotal()!=null ? refund.getMeta().getTotal() : record.getRefundTotal();
        String totalText1 = context.getString(R.string.RefundTotal);
        printer.addRow(totalText1, CurrencyFormatter.formatCurrency(total.negate()), true);

        // Store credit refunds are listed first, labelled as exchange credit for the "EXCHANGE"
        // refund mode, with the barcode on a second line of the label.
        for( PaymentRefund pr : record.getRefundedPayments() ) {
            if (pr.getPaymentRequest().isStoreCreditPayment()) {
                String type = pr.getPaymentRequest().getRefundMode().equals( "EXCHANGE" ) ? context.getString(R.string.ExchangeCredit) : PaymentDetails.localizedPaymentType(context, pr.getPaymentRequest().getPaymentType() ) ;
                type = type + "\n" +  pr.getPaymentRequest().getBarCode();
                printer.addRow(type, CurrencyFormatter.formatCurrency(pr.getPaymentRequest().getAmountToBeRefunded()), false, true);
            }
        }

        // Other refunds follow: cash shows as cash back, other payments with a type show their
        // localized type; untyped refunds are skipped.
        for( PaymentRefund pr : record.getRefundedPayments() ) {
            if ( !pr.getPaymentRequest().isStoreCreditPayment() ) {
                if ( pr.getPaymentRequest().isCashPayment() ) {
                    printer.addRow(context.getString(R.string.CashBack), CurrencyFormatter.formatCurrency(pr.getPaymentRequest().getAmountToBeRefunded()));
                } else if ( pr.getPaymentRequest().getPaymentType()!=null ) {
                    String type = PaymentDetails.localizedPaymentType(context, pr.getPaymentRequest().getPaymentType());
                    printer.addRow(type, CurrencyFormatter.formatCurrency(pr.getPaymentRequest().getAmountToBeRefunded()));
                }
            }
        }

        printer.addBlankLine();

        printStoreCreditDetails(context, storeCredit);

        printFooter(context);

        printText();
    }

    /**
     * Lays out the store credit items into the current builder and returns its view; the builder
     * must be a ReceiptRenderer and the item list must end with the four summary rows.
     */
    public View buildStoreCreditView(Context context, OrderDetails orderDetails, ArrayList<OrderItem> storeCreditItem, StoreCredit storeCredit, String storeCreditBal, Integer paddedStroke, Integer lineHeight ) {
        printRefundedItems(context, storeCreditItem, orderDetails, context.getString(R.string.StoreCredit), storeCredit.getIssuedAmount(), true);

        return ((ReceiptRenderer)printer).getReceiptLayout2();
    }

    /**
     * Prints refunded items with negated totals, service charges, divider and order discounts.
     * With includesRefundSummary, the last four list entries are subtotal, discount, tax and total
     * rows read by index instead of printed as items.
     */
    private void printRefundedItems(final Context context, ArrayList<OrderItem> ordersToRefund, final OrderDetails orderDetails, String paymentType, BigDecimal amountPaid, boolean includesRefundSummary) {
        printer.addText(context.getString(R.string.Refund), true, false, false);
        printer.addRow(context.getString(R.string.OrderItems), "", true);
        printer.addBlankLine();

        // the last rows hold subtotal, discount, tax and total when a summary is included
        int itemCount = ordersToRefund.size();
        if ( includesRefundSummary){
            itemCount -= trailingRowCount;
        }

        int i=0;
        for (i=0 ; i < itemCount ; i++) {
            OrderItem orderItem = ordersToRefund.get(i);

            String itemSum = CurrencyFormatter.formatCurrency(orderItem.getPriceWithAddonsInclusive().multiply(orderItem.getQuantity()).negate());

            // A quantity other than 1 prints as columns with "x qty"; quantity 1 prints name and
            // sum on one row.
            if ( orderItem.getQuantity().compareTo(BigDecimal.ONE)!=0) {
                String itemQuantity = String.format("x %1$s", orderItem.quantityToDisplay());
                printer.addColumns(orderItem.nameToDisplay(), itemQuantity, "", itemSum, false, true);
            } else {
                printer.addRow(orderItem.nameToDisplay(), itemSum, false, true);
            }

            Product p = orderItem.getProduct();
            if ( p!=null && p.getModifierOptions().size() > 0){
                String modifiersText = String.format("- %1$s", NumberFormatter.join(p.getModifierOptionsNames(),", "));
                printer.addRow(modifiersText, null, false, true, true );
            }
        }

        printServiceCharges(context, orderDetails.getServiceCharges());

        printer.addDivider();

        printOrderDiscounts(orderDetails, true);

        if (includesRefundSummary) {
            // After the loop the index points at the first summary row, so the subtotal and
            // discount rows show those entries' prices negated.
            final OrderItem item = ordersToRefund.get(i);
            printer.addRow(context.getString(R.string.Subtotal), CurrencyFormatter.formatCurrency(item.getPrice().negate()), false);
            final OrderItem discount = ordersToRefund.get(i + 1);
            printer.addRow( context.getString(R.string.Discount), CurrencyFormatter.formatCurrency(discount.getPrice().negate()));

            final OrderItem tax = ordersToRefund.get(i + 2);
            printTaxes(context, orderDetails, true);
            printer.addDivider();
            printer.addBlankLine();

            final OrderItem total = ordersToRefund.get(i + 3);
            // The refund amount is printed as passed in, not negated, followed by the payment
            // type.
            printer.addRow(context.getString(R.string.Refund), CurrencyFormatter.formatCurrency(amountPaid), true);
            printer.addRow(String.format("%1$s", paymentType), null);
        }
    }

    /**
     * Prints a gift card activation or reload slip with date, employee first name, time, card last
     * four and amount, and the balance line. The transaction type is compared with the localized
     * Activate and Reload strings, so other values print no heading.
     */
    public void printGiftCardReceipt(Context context, GiftCardTransaction giftCardDetails, BigDecimal amountPaid, String txnType) {
        printer.setPaperSize(currentPaperSize());
        printMerchantHeader();

        String date = context.getString( R.string.DateValue, DateFormats.formatNowShortDate() );
        String employee = talnorio.getInstance().getAppComponent().getCurrentEmployee().getUserFirstName();
        printer.addRow( date,  employee, false, true );

        String time = context.getString( R.string.TimeValue, DateFormats.formatNowTime() );
        printer.addRow( time, null, false, true );

        printer.addDivider();
        printer.addBlankLine();

        if (txnType.equals(context.getString(R.string.Activate))) {
            printer.addRow(context.getString(R.string.GiftCardActivation), context.getString(R.string.Amount), false, true);
        } else if (txnType.equals(context.getString(R.string.Reload))) {
            printer.addRow(context.getString(R.string.GiftCardAddAmount), context.getString(R.string.Amount), false, true);
        }

        String last4Digit = giftCardDetails.getCardData().getCardLast4Digit().length() > 0 ? giftCardDetails.getCardData().getCardLast4Digit() : "";
        printer.addRow(String.format(context.getString(R.string.CardLast4), last4Digit), CurrencyFormatter.formatCurrency(giftCardDetails.getAmount()), false, true);

        printer.addBlankLine();
        printer.addRow(context.getString( R.string.BalanceToActivate, CurrencyFormatter.formatCurrency(amountPaid)), null, false, true);

        printFooter(context);

        printText();
    }

    private boolean hasCustomerToLoad(OrderDetails orderDetails) {
        return false;
    }

    /**
     * Fetches the customer through a Retrofit callback and applies it only when the HTTP call
     * succeeded and the body reports OK; failures are ignored. The body must be non-null when the
     * call succeeds.
     */
    private void fetchAndApplyCustomer(OrderDetails orderDetails) {
        CustomerApi.getCustomerDetails(orderDetails.getCustomerId(), new Callback<CustomerResponse>() {
            @Override
            public void onResponse(Call<CustomerResponse> call, Response<CustomerResponse> response) {
                if (response.isSuccessful()) {
                    CustomerResponse r = response.body();
                    if (r.isResponseOK()) {
                        Customer customer = r.getCustomer();
                        applyCustomer(customer);
                    }
                }
            }

            @Override
            public void onFailure(Call<CustomerResponse> call, Throwable t) {
            }
        });
    }

    private void applyCustomer(Customer customer) {
    }

    /**
     * Prints guests, receipts, revenue, discounts, loyalty, refunds, store credit, net revenue,
     * service charges, tax, tips, gift cards and total collected. The EU region uses the
     * tax-inclusive figures and VAT labels.
     */
    private void printSummaryTotals(Context context, AppData appData, SummaryTotalsData totalsData, boolean isVatOnly) {
        printer.addRow( context.getString(R.string.Guests), totalsData.getTotalCustomers().toString() );
        printer.addRow( context.getString(R.string.Receipts), totalsData.getReceipts().toString() );
        printer.addRow( context.getString(R.string.Guests_Receipt), totalsData.guestPerReceipt().toString() );

        if (AppData.getRegion() == AppData.Region.EU) {
            printer.addRow( context.getString(R.string.GrossRevenue), CurrencyFormatter.formatCurrency( totalsData.getGrossRevenueIncludingTax() ),true );
            printer.addRow( context.getString(R.string.Discounts), CurrencyFormatter.formatAccounting( totalsData.getDiscountIncludingTax() ));
            printer.addRow( context.getString(R.string.Loyalty), CurrencyFormatter.formatAccounting( totalsData.getLoyaltyIncludingTax() ));
            printer.addRow( context.getString(R.string.Refunds), CurrencyFormatter.formatAccounting( totalsData.getRefundAmountIncludingTax() ));
        } else {
            printer.addRow( context.getString(R.string.GrossRevenue), CurrencyFormatter.formatCurrency( totalsData.getGrossRevenue() ) ,true);
            printer.addRow( context.getString(R.string.Discounts), CurrencyFormatter.formatAccounting( totalsData.getDiscount() ) );
            printer.addRow( context.getString(R.string.Loyalty), CurrencyFormatter.formatAccounting( totalsData.getLoyalty() ) );
            printer.addRow( context.getString(R.string.Refunds), CurrencyFormatter.formatAccounting( totalsData.getRefundAmount() ) );
        }

        printer.addRow( context.getString(R.string.StoreCredit), CurrencyFormatter.formatAccounting(totalsData.getStoreCreditGranted()));
        printer.addRow( context.getString(R.string.SUM_NetRevenue), CurrencyFormatter.formatCurrency( totalsData.getNetRevenue() ),true);
        printer.addBlankLine();

        if (isNotZero(totalsData.getGratuity())) {
            printer.addRow(context.getString(R.string.ServiceCharges), CurrencyFormatter.formatCurrency(totalsData.getGratuity()));
        }
        printer.addRow(context.getString(isVatOnly ? R.string.VAT : R.string.Tax ), CurrencyFormatter.formatCurrency(totalsData.getTax()));
        printer.addRow(context.getString(R.string.Tip), CurrencyFormatter.formatCurrency( totalsData.getTip()) );

        String giftCardsLabel = context.getString(R.string.GiftCard) + " (" + totalsData.getNetGiftCardsSold() + ")";
        printer.addRow( giftCardsLabel, CurrencyFormatter.formatCurrency( totalsData.getNetGiftCardsRevenue() ));

        printer.addRow( context.getString( isVatOnly ? R.string.TotalIncludingVATTip : R.string.TotalIncludingTaxTip), CurrencyFormatter.formatCurrency(totalsData.getTotalCollected()), true);

        // The store credit balance is shown only to employees with store admin access.
        Employee employee = appData.getCurrentEmployee();
        if (employee!=null && employee.getPermission(EmployeePermissions.Permission.StoreAdminAccess)) {
            printer.addBlankLine();
            printer.addRow( context.getString(R.string.StoreCreditBalance), CurrencyFormatter.formatCurrency(totalsData.getStoreCreditBalance()), true);
        }
    }

    /**
     * Prints the tax section: taxable and non-taxable revenue from the value column of the first
     * two items, then one row per tax from the fourth item on, each as name, amount and revenue.
     */
    private void printTaxReport(Context context, ReportSectionData taxSection, boolean isVatOnly) {
        printer.addRow( context.getString( isVatOnly ? R.string.VAT_Rates : R.string.Taxes ), null, true);
        printer.addRow( isVatOnly ? context.getString(R.string.VATRevenue) : context.getString(R.string.TaxableRevenue), taxSection.getItem(0).getData()[1] );
        printer.addRow( isVatOnly ? context.getString(R.string.NonVATRevenue) : context.getString(R.string.NonTaxRevenue), taxSection.getItem(1).getData()[1] );

        if (isVatOnly) {
            printer.addColumns( context.getString(R.string.VATName), context.getString(R.string.VATAmount), context.getString(R.string.VATRevenue),
                       null, true, false );
        }
        else {
            printer.addColumns( context.getString(R.string.TaxName), context.getString(R.string.TaxAmount), context.getString(R.string.TaxableRevenue),
                       null, true, false );
        }

        printer.addUnderline();
        // Items from index 3 onwards are tax rows; index 2 is not printed.
        int i = 3;
        int size = taxSection.getItems().size();

        while (i < size) {
            String[] rawData = taxSection.getItems().get( i ).getData( );
            printer.addColumns( rawData[0], rawData[1], rawData[2], null, false, false );
            i++;
        }
    }

    /**
     * Prints the split by payment type, then the split by card type, each under a header row and
     * underline.
     */
    private void printPaymentTypeSummary(Context context, TimePeriodSummary timePeriodSummary) {
        printer.addRow( context.getString(R.string.SUM_SplitByPaymentType), null, true);
        printer.addColumns( context.getString(R.string.Payment), context.getString(R.string.Transactions), context.getString(R.string.Net), null, false, false);
        printer.addUnderline();
        printPaymentTypeRows(context, timePeriodSummary);
        printer.feed(2);
        printer.addRow( context.getString(R.string.SUM_SplitByCardType), null, true);
        printer.addColumns( context.getString(R.string.Type), context.getString(R.string.Transactions), context.getString(R.string.Net), null, false, false);
        printer.addUnderline();
        printCardTypeRows( context, timePeriodSummary);
    }
    /**
     * Prints receipts by employee, tips withheld when configured, cash due for restaurant and
     * service merchants, and the payments-by-employee heading. The first item of each section is
     * skipped.
     */
    private void printEmployeeSummary(Context context, MerchantData merchantData, ReportSectionData receiptsByEmployeeSection,
                                      ReportSectionData tipsByEmployeeSection, ReportSummary receiptSummaryBySectionsReport, boolean isVatOnly ) {
        MerchantDetails merchant = merchantData.merchantDetails();

        printer.addRow( context.getString(R.string.SUM_ReceiptsByEmployee), null, true);
        printer.addColumns( context.getString(R.string.Employee), context.getString(R.string.Receipts), context.getString(R.string.Net), null, false, false);
        printer.addUnderline();

        for (int i = 1; i < receiptsByEmployeeSection.getItems().size(); i++) {
            String[] rawData = receiptsByEmployeeSection.getItem(i).getData();
            printer.addColumns( rawData[0], rawData[1], rawData[2], null, false, false );
        }

        ArrayList<EmployeeSummaryData> employeeSummaryData = receiptSummaryBySectionsReport.getEmployeeReport().getEmployeeSummary();

        printer.feed(2);

        if ( merchantData.getTipsWithheld().compareTo(BigDecimal.ZERO) > 0 ) {
            printer.addRow(context.getString(R.string.TipsByEmployee), null, true);
            printer.addColumns(context.getString(R.string.Employee), "", context.getString(R.string.Tips), context.getString(R.string.TipsWithheld), context.getString(R.string.TipsDue), false, false);
            printer.addUnderline();
            // Tips withheld is a percentage: 10 becomes 0.10, so 50.00 in tips gives 5.00 withheld
            // and 45.00 due; employees without a summary show zero.
            BigDecimal tipsWithheldPercent = merchantData.getTipsWithheld().scaleByPowerOfTen(-2);
            for(EmployeeSummaryData e : employeeSummaryData) {
                TimePeriodSummary summary = e.getTimePeriodSummary();
                SummaryTotalsData summaryTotal = summary != null ? summary.getAll() : null;
                String employeeName = e.getExtraInfo().getEmployeeName();
                BigDecimal totalTips = summaryTotal != null ? summaryTotal.getTip() : BigDecimal.ZERO;
                BigDecimal tipsWithheld = summaryTotal != null ? summaryTotal.getTip().multiply(tipsWithheldPercent) : BigDecimal.ZERO;
                BigDecimal tipsDue = summaryTotal != null ? summaryTotal.getTip().subtract(tipsWithheld) : BigDecimal.ZERO;
                printer.addColumns( employeeName, "", CurrencyFormatter.formatCurrency(totalTips), CurrencyFormatter.formatCurrency(tipsWithheld), CurrencyFormatter.formatCurrency(tipsDue), false, false );
            }
            printer.feed(2);
        }

        if (merchant.isRestaurant() || merchant.isService()) {
            printer.addRow( context.getString(R.string.SUM_EmployeeCashDue), null, true);
            printer.addColumns( context.getString(R.string.Employee), context.getString(R.string.CashSales), context.getString( isVatOnly ? R.string.TipsPlusServ : R.string.TipsPlusGrat), context.getString(R.string.CashDue), false, false);
            printer.addUnderline();
            for (int y = 1; y < tipsByEmployeeSection.getItems().size(); y++) {
                String[] tipSectionData = tipsByEmployeeSection.getItem(y).getData();

                // The tips column adds the parsed values of columns 2 and 5 of the tips section:
                // 12.00 and 3.00 print as 15.00; column 6 is shown as cash due.
                BigDecimal calculatedAmt = CurrencyFormatter.parseAmount(CurrencyFormatter.getCurrencyFormat(), tipSectionData[2]).add( CurrencyFormatter.parseAmount(CurrencyFormatter.getCurrencyFormat(), tipSectionData[5]) );
                String calculatedAmtString = CurrencyFormatter.formatCurrency( calculatedAmt );

                printer.addColumns(  tipSectionData[0], tipSectionData[1], calculatedAmtString, tipSectionData[6], false, false );
            }

            printer.feed(2);
        }

        printer.addRow( context.getString(R.string.SUM_PaymentsByEmployee), null, true);
        printer.feed(1);
    }

    /**
     * Prints a block per employee with the six payment type amounts; the first and last items of
     * the section are not printed.
     */
    private void printPaymentsByEmployee(Context context, ReportSectionData paymentSummaryBySectionData) {
        for (int i = 1 ; i < paymentSummaryBySectionData.getItems().size() - 1 ; i++) {

            String[] rawData = paymentSummaryBySectionData.getItems().get(i).getData();

            printer.addRow(rawData[0], null, true);
            printer.addRow( context.getString(R.string.Payment), "Net" );
            printer.addUnderline();

            printer.addRow(context.getString(R.string.Cash), rawData[1]);
            printer.addRow(context.getString(R.string.Credit), rawData[2]);
            printer.addRow(context.getString(R.string.Check), rawData[3]);
            printer.addRow(context.getString(R.string.Gift), rawData[4]);
            printer.addRow(context.getString(R.string.StoreCredit), rawData[5]);
            printer.addRow(context.getString(R.string.Other), rawData[6]);
            printer.addBlankLine();
        }
    }

    /**
     * Rows follow the iteration order of the category map's key set.
     */
    private void printCategoryReport(Context context, CategoryReport categoryReport) {
        printer.addRow( context.getString(R.string.SplitByCategory), null, true);
        printer.addColumns( context.getString(R.string.Category),context.getString(R.string.QuantitySold), context.getString(R.string.Net), null, false, false);
        printer.addUnderline();

        for (String categoryType : categoryReport.getCategorySummary().keySet()) {
            CategorySummary categorySummary = categoryReport.getCategorySummary().get(categoryType);
            printer.addColumns( categorySummary.getCategoryName(), String.valueOf(categorySummary.getSoldQuantity()), CurrencyFormatter.formatCurrency( categorySummary.getNetRevenue() ), null, false, false );
        }
    }

    private void printTagReport(Context context, TagReport tagReport) {
        printer.addRow( context.getString(R.string.SUM_SplitByTags), null, true);
        printer.addColumns( context.getString(R.string.Tag), context.getString(R.string.QuantitySold), context.getString(R.string.Net), null, false, false );
        printer.addUnderline();

        for (String tagName : tagReport.getTagSummary().keySet()) {
            TagSummary tagSummary = tagReport.getTagSummary().get(tagName);
            printer.addColumns( tagSummary.getTagName(), String.valueOf(tagSummary.getSoldQuantity()), CurrencyFormatter.formatCurrency(tagSummary.getNetRevenue()), null, false, false );
        }
    }

    /**
     * Refunds, drops and pay-outs are shown negated; sales, pay-ins and net balance as stored.
     */
    private void printCashBalance(Context context, CashBalanceData cashBalanceData) {
        printer.addRow( context.getString(R.string.CashDrawerBalance), null, true);
        printer.addUnderline();
        printer.addRow( context.getString(R.string.Sales), CurrencyFormatter.formatCurrency( cashBalanceData.getSaleAmount() ) );
        printer.addRow( context.getString(R.string.Refunds), CurrencyFormatter.formatCurrency( cashBalanceData.getRefundAmount().negate() ) );
        printer.addRow( context.getString(R.string.Drops), CurrencyFormatter.formatCurrency( cashBalanceData.getDropAmount().negate()) );
        printer.addRow( context.getString(R.string.PayIns), CurrencyFormatter.formatCurrency( cashBalanceData.getPayInAmount() ));

        printer.addRow( context.getString(R.string.PayOuts), CurrencyFormatter.formatCurrency( cashBalanceData.getPayOutAmount().negate() ));
        printer.addRow( context.getString(R.string.DailySummaryNetBalanceText), CurrencyFormatter.formatCurrency( cashBalanceData.getNetBalance() ) );
        printer.addBlankLine();
    }

    /**
     * Returns the first section whose title matches exactly, or null when none does.
     */
    private ReportSectionData findReportSection(ArrayList<ReportSectionData> sections, String sectionTitle) {

        for (ReportSectionData r : sections) {
            if (r.getTitle().equals(sectionTitle))
                return r;
        }
        return null;
    }

    /**
     * Prints the sales report: header of the report merchant, date and shift captions, summary
     * totals, optional detailed sections, printed-at time and printing employee. Detailed sections
     * are found by their exact English titles and skipped when missing.
     */
    public void printSalesReport(Context context, ReportSummary summary, ArrayList<ReportSectionData> sectionDatas,
                                 String dateCaption, String shiftInfoStr, boolean printDetailedReport) {
        AppData appData = talnorio.getInstance().getAppComponent();
        boolean isVatOnly = (AppData.getRegion() == AppData.Region.EU);

        printer.setPaperSize(TextSize.Small);
        printReportHeader();
        printer.addBlankLine();
        if ( !TextUtils.isEmpty( dateCaption )) {
            printer.addTitle(dateCaption, false);
        }

        ShiftInfo shiftInfo = summary.getShiftInfo();
        if (shiftInfo != null) {
            printer.addTitle(shiftInfo.toString(talnorio.getInstance()), false);
        }

        if ( !TextUtils.isEmpty( shiftInfoStr )) {
            printer.addTitle(shiftInfoStr, false);
        }
        printer.addBlankLine();

        TimePeriodSummary timePeriodSummary = summary.getSummaryReport();
        SummaryTotalsData summaryTotals = timePeriodSummary.getAll();
        printSummaryTotals(context, appData, summaryTotals, isVatOnly);

        printer.feed(2);

        // Print receiptSummary detailed report if required.
        if (printDetailedReport) {
            ReportSectionData taxSection = findReportSection(sectionDatas, "Taxes");
            ReportSectionData revenueSection = findReportSection(sectionDatas, "Revenue By Order Type");
            ReportSectionData receiptsByEmployeeSection = findReportSection( sectionDatas, "Receipts By Employee");
            ReportSectionData tipsByEmployeeSection = findReportSection(sectionDatas, "Tips By Employee");
            ReportSectionData paymentSummaryBySectionData = findReportSection(sectionDatas, "Payments Processed By Employee");

            if (taxSection!=null){
                printTaxReport( context, taxSection, isVatOnly);
                printer.feed(2);
            }

            printPaymentTypeSummary( context, timePeriodSummary);

            printer.feed(2);

            if (revenueSection!=null){
                printRevenueByOrderType( context, revenueSection );
            }

            if ( receiptsByEmployeeSection!=null ) {
                printEmployeeSummary(context, appData.getMerchantData(), receiptsByEmployeeSection, tipsByEmployeeSection, summary, isVatOnly);
                printer.feed(2);
            }


            if ( paymentSummaryBySectionData!=null ){
                printPaymentsByEmployee( context, paymentSummaryBySectionData);
            }

            printCategoryReport(context, summary.getCategoryReport());

            printer.feed(2);

            TagReport tagReport = summary.getTagReport();
            if (tagReport!=null && tagReport.getTagSummary().size() > 0) {
                printTagReport(context, tagReport );

                printer.feed(2);
            }

            CashBalanceData cashBalanceData = timePeriodSummary.getCashBalance( );
            if ( cashBalanceData!=null ) {
                printCashBalance(context, cashBalanceData);
            }

            printer.feed(2);
        }
        printPrintedAt(context);

        Employee user = appData.getCurrentEmployee();
        if (user != null) {
            String text = String.format(context.getString(R.string.PrintedBy_), user.getUserName());
            printer.addText(text, false, false, false);
        }

        printer.addBlankLine();
        printText();
    }

    /**
     * Prints revenue by order type: rows from the second up to the second-to-last item, then the
     * last item as a totals row with a blank first column. Four items print two type rows and one
     * totals row; one item prints none.
     */
    private void printRevenueByOrderType(Context context, ReportSectionData revenueSection) {
        printer.addRow( context.getString(R.string.SUM_RevenueByOrderType), null, true);
        printer.addColumns( context.getString(R.string.OrderType), context.getString(R.string.SUM_NetRevenue), context.getString(R.string.SUM_TotalCollected),
                context.getString(R.string.Receipts), false, false);
        printer.addUnderline();

        ArrayList<ReportItemData> revenueSectionItems = revenueSection.getItems();
        int endItemDataIndex = revenueSectionItems.size();

        if ( endItemDataIndex > 1) {

            for (int x = 1; x < endItemDataIndex - 1 ; x++) {
                String[] rawData = revenueSectionItems.get(x).getData();
                printer.addColumns( rawData[0], rawData[1], rawData[2], rawData[3], false, false);
            }

            String[] rawData2 = revenueSectionItems.get(endItemDataIndex - 1).getData();
            printer.addColumns( "", rawData2[1], rawData2[2], rawData2[3], false, false);
        }
        printer.feed(2);
    }

    /**
     * One payment-type row: name, number of sales transactions and total collected.
     */
    private void printPaymentTypeLine(PaymentTypeData paymentTypeData, String recordName, boolean bold) {
        printer.addColumns( recordName, paymentTypeData.getSalesTransactions().toString(), CurrencyFormatter.formatCurrency(paymentTypeData.getTotalCollected()), null, bold, false);
    }

    private void printPaymentTypeRows(Context context, TimePeriodSummary timePeriodSummary) {
        printPaymentTypeLine( timePeriodSummary.getCash(), context.getString(R.string.Cash), false);
        printPaymentTypeLine(timePeriodSummary.getCard(), context.getString(R.string.Credit), false);
        printPaymentTypeLine(timePeriodSummary.getCheck(), context.getString(R.string.Check), false);
        printPaymentTypeLine(timePeriodSummary.getGift(), context.getString(R.string.Gift), false);
        printPaymentTypeLine(timePeriodSummary.getStoreCredit(), context.getString(R.string.StoreCredit), false);
        printPaymentTypeLine(timePeriodSummary.getOther(), context.getString(R.string.Other), false);
        printPaymentTypeLine(timePeriodSummary.getTotal(), context.getString(R.string.Total), true);
    }

    /**
     * The card total row uses the same card figures that the credit row shows in the payment-type
     * table.
     */
    private void printCardTypeRows(Context context, TimePeriodSummary timePeriodSummary) {
        printPaymentTypeLine(timePeriodSummary.getAmex(), context.getString(R.string.AMEX), false);
        printPaymentTypeLine(timePeriodSummary.getDiscover(), context.getString(R.string.Discover), false);
        printPaymentTypeLine(timePeriodSummary.getMastercard(), context.getString(R.string.MasterCard), false);
        printPaymentTypeLine(timePeriodSummary.getVisa(), context.getString(R.string.Visa), false);
        printPaymentTypeLine(timePeriodSummary.getOtherCard(), context.getString(R.string.Other), false);
        printPaymentTypeLine(timePeriodSummary.getCard(), context.getString(R.string.Total), false);
    }

    /**
     * Prints gift card totals followed by a header for each transaction type present (ACTIVATE,
     * RELOAD, BALANCE); a type with no transactions gets no header.
     */
    public void printGiftCardReport(Context context, GetGiftCardTransactionsResponse giftCardTxns, String dateString) {
        printer.setPaperSize(TextSize.Small);
        printReportHeader();
        printer.addBlankLine();

        if (dateString!=null && dateString.length() > 0) {
            printer.addTitle(dateString, false);
            printer.addBlankLine();
        }
        printer.addRow(context.getString(R.string.GiftCardsNumSold), giftCardTxns.getTotalCount().toString());
        printer.addRow(context.getString(R.string.GiftCardsValueSold), CurrencyFormatter.formatCurrency(giftCardTxns.getTotalValue()));
        printer.addBlankLine();

        ArrayList<GiftCardTransaction> activateTxnList = new ArrayList<GiftCardTransaction>();
        for( GiftCardTransaction o : giftCardTxns.getTransactions()){
            if (o.getTxnType().equals("ACTIVATE"))
            {
                activateTxnList.add(o);
            }
        }

        if(activateTxnList.size()>0)
        {
            printer.addRow(context.getString(R.string.Activate), null, true);
            printer.addColumns(context.getString(R.string.Employee), context.getString(R.string.Time), context.getString(R.string.Amount), context.getString(R.string.CardNumber), true, false, false);
            printer.addUnderline();

            for(GiftCardTransaction txn:activateTxnList)
            {
                // no per-transaction rows are printed
            }
            printer.addBlankLine();
        }

        ArrayList<GiftCardTransaction> reloadTxnList = new ArrayList<GiftCardTransaction>();
        for( GiftCardTransaction o : giftCardTxns.getTransactions()){
            if (o.getTxnType().equals("RELOAD"))
            {
                reloadTxnList.add(o);
            }
        }
        if(reloadTxnList.size()>0)
        {
            printer.addRow(context.getString(R.string.AddAmount), null, true);
            printer.addColumns(context.getString(R.string.Employee), context.getString(R.string.Time), context.getString(R.string.Amount), context.getString(R.string.CardNumberValue), true, false, false);
            printer.addUnderline();

            for (GiftCardTransaction txn : reloadTxnList)
            {
                // no per-transaction rows are printed
            }
            printer.addBlankLine();
        }

        ArrayList<GiftCardTransaction> balanceTxnList = new ArrayList<GiftCardTransaction>();
        for( GiftCardTransaction o : giftCardTxns.getTransactions()){
            if (o.getTxnType().equals("BALANCE"))
            {
                balanceTxnList.add(o);
            }
        }
        if(balanceTxnList.size()>0)
        {
            printer.addRow(context.getString(R.string.CheckBalance), null, true);
            printer.addColumns(context.getString(R.string.Employee), context.getString(R.string.Time), context.getString(R.string.Amount), context.getString(R.string.CardNumberValue), true, false, false);
            printer.addUnderline();

            for (GiftCardTransaction txn : balanceTxnList)
            {
                // no per-transaction rows are printed
            }
            printer.addBlankLine();
        }

        printPrintedAt(context);

        printText();
    }

    /**
     * Prints store credit transactions with a date heading each time the medium date changes
     * between consecutive entries, so the list must be date-ordered to get one heading per day.
     */
    public void printStoreCreditReport(Context context, ArrayList<StoreCreditTransaction> storeCreditTxns, String dateCaption) {
        printer.setPaperSize(TextSize.Small);
        printMerchantHeader();
        printer.addBlankLine();

        if (dateCaption!=null && dateCaption.length() > 0) {
            printer.addTitle(dateCaption, false);
            printer.addBlankLine();
        }

        String lastDateItem = "";
        for( StoreCreditTransaction tx :  storeCreditTxns) {
            if (!DateFormats.formatMediumDate( tx.getTimeCreated() ).equals(lastDateItem)) {
                lastDateItem= DateFormats.formatMediumDate(tx.getTimeCreated());
                printer.addBlankLine();
                printer.addRow(lastDateItem, null, true);
                printer.addColumns(context.getString(R.string.Type), context.getString(R.string.OrderNum), context.getString(R.string.Time), context.getString(R.string.Amount), context.getString(R.string.Balance), true, false, false);
            }

            String type = "";
            // Type 0 is store credit, 1 a charge and 2 a payment; other values leave the type
            // column empty. Payments are shown negated.
            switch (tx.getTransactionType().intValue()) {
                case 0:
                    type = context.getString(R.string.StoreCredit);
                    break;

                case 1:
                    type = context.getString(R.string.Charge);
                    break;

                case 2:
                    type = context.getString(R.string.Payment);
                    break;
            }

            String orderNum = tx.getOrderId();
            String time = DateFormats.formatTime(tx.getTimeCreated());
            String amount = CurrencyFormatter.formatCurrency(tx.getTransactionType().intValue() == 2 ?
                    tx.getIssuedAmount().negate() : tx.getIssuedAmount());
            String balance = CurrencyFormatter.formatCurrency(tx.getBalance());
            printer.addColumns(type, orderNum, time, amount, balance, false, false, false);
        }

        printer.addBlankLine();

        String text = context.getString(R.string.Printed_) + DateFormats.formatNowShortDateTime();
        printer.addText(text, false, false, false);
        printText();
    }

    /**
     * Prints each product's name in bold, followed by sold quantity, gross, discount and net
     * revenue.
     */
    public void printProductSummary(Context context, List<ProductSummary> productSummaryList, String dateString) {
        printer.setPaperSize(TextSize.Small);
        printReportHeader();
        printer.addBlankLine();

        if (dateString!=null && dateString.length() > 0) {
            printer.addTitle(dateString, false);
            printer.addBlankLine();
        }

        printer.addColumns(context.getString(R.string.Quantity), context.getString(R.string.GrossRev), context.getString(R.string.Discounts), context.getString(R.string.Revenue), false, false, false);
        printer.addUnderline();
        printer.addBlankLine();
        for( ProductSummary ps : productSummaryList ){
            printer.addRow( ps.getProductName(), null, true );
            String sold = ps.getSoldQuantity().toString();
            String gross = CurrencyFormatter.formatCurrency(ps.getSubTotal());
            String discount = CurrencyFormatter.formatCurrency(ps.getDiscountTotal());
            String revenue = CurrencyFormatter.formatCurrency( ps.getNetRevenue());
            printer.addColumns( sold, gross, discount, revenue, false, false, false);
            printer.addBlankLine();
        }

        printText();
    }

    /**
     * Prints per-employee clock-in and clock-out times, then totals of time, declared tips, tips,
     * withheld tips and sales. The date string must be non-null.
     */
    public void printTimeSheet(Context context, ArrayList<TimeSheetUserRoleData> timeSheetUserRoleDataList, String dateString) {
        printer.setPaperSize(TextSize.Small);
        printReportHeader();
        printer.addBlankLine();

        if (dateString.length() > 0 ) {
            printer.addTitle(dateString, false);
            printer.addBlankLine();
        }

        Date date = new Date( );
        String dateTimeString = String.format("%1$s %2$s", DateFormats.formatLongDate(date), DateFormats.formatTime(date));

        printer.addRow(context.getString(R.string.Printed_), dateTimeString, false);
        for(TimeSheetUserRoleData timeSheetUserRoleData : timeSheetUserRoleDataList ){
            ArrayList<TimeSheetEntry> entries = timeSheetUserRoleData.getEntries();
            printer.addRow( timeSheetUserRoleData.getUserName(), null, true);
            printer.addUnderline();
            if (entries.size() > 0) {
                for( TimeSheetEntry timeSheetEntry : entries){
                    String clockInTime = timeSheetEntry.getClockInDate() != null ?
                            String.format(context.getString(R.string.ClockInTime), DateFormats.formatTime(timeSheetEntry.getClockInDate())) : "";
                    String clockOutTime = "";
                    if (timeSheetEntry.getClockOutDate() != null) {
                        clockOutTime = String.format( context.getString(R.string.ClockOutTime), DateFormats.formatTime(timeSheetEntry.getClockOutDate()));
                    }
                    // one row each: both times side by side are wider than a 42-column receipt
                    printer.addRow( clockInTime, null, false);
                    if (clockOutTime.length() > 0) {
                        printer.addRow( clockOutTime, null, false);
                    }
                }
                printer.addDivider();
            }

            TimeSheetEntry timeSheetEntry = new TimeSheetEntry();
            timeSheetEntry.sumUpEntries( entries );

            // Worked time converts milliseconds: 9,000,000 ms gives 2 hours and 30 minutes.
            long hours   = timeSheetEntry.getTimeWorkedInMS() / (1000 * 60 * 60);
            long mins = (timeSheetEntry.getTimeWorkedInMS() / (1000 * 60)) % 60;

            printer.addRow( context.getString(R.string.Time), String.format( context.getString(R.string.HoursMinutes), Long.toString(hours), Long.toString(mins)), true);
            if ( talnorio.getInstance().getAppComponent().getMerchantData().isDeclareTipsOnClockOut() ) {
                printer.addRow( context.getString(R.string.DeclaredTips), CurrencyFormatter.formatCurrency(timeSheetEntry.getDeclaredTip()), true);
            }
            printer.addRow( context.getString(R.string.Tips), CurrencyFormatter.formatCurrency(timeSheetEntry.getTotalTip()), true);

            BigDecimal withheldPercentage = talnorio.getInstance().getAppComponent().getMerchantData().getTipsWithheld();

            // The withheld percentage becomes a fraction to four places: 15 gives 0.1500, so 40.00
            // in tips gives 6.00 withheld and 34.00 due.
            if (isPositive(withheldPercentage)) {
                BigDecimal percentage = withheldPercentage.divide( BigDecimal.valueOf(100),4, BigDecimal.ROUND_HALF_UP);
                BigDecimal tipsWithheld = timeSheetEntry.getTotalTip().multiply(percentage);
                BigDecimal tipsDue = timeSheetEntry.getTotalTip().subtract(tipsWithheld);
                printer.addRow( context.getString(R.string.TipsWithheld), CurrencyFormatter.formatCurrency( tipsWithheld ), true);
                printer.addRow( context.getString(R.string.TipsDue), CurrencyFormatter.formatCurrency( tipsDue ), true);
            }

            printer.addRow( context.getString(R.string.Sales), CurrencyFormatter.formatCurrency( timeSheetEntry.getTotalSalesCost()), true);

            printer.addBlankLine();
        }
        printText();
    }

    /**
     * Prints the labor cost summary (revenue, estimated wages, labor cost percentage), then one
     * row per entry. The column headings and summary labels are fixed English text.
     */
    public void printLaborCostReport(Context context, int interval, LaborCostEntry summary, ArrayList<LaborCostEntry> entryList) {
        printer.setPaperSize(TextSize.Small);
        printReportHeader();
        printer.addBlankLine();

        printer.addTitle( context.getString( R.string.LaborCostReport ), false );
        printer.addBlankLine();

        Date orderClosedDate = new Date();
        String dateTimeString = String.format("%1$s %2$s", DateFormats.formatLongDate(orderClosedDate), DateFormats.formatTime(orderClosedDate));
        printer.addRow(context.getString(R.string.Printed_), dateTimeString, false);

        printer.addRow( "Net Revenue: ", CurrencyFormatter.formatCurrency( summary.getSaleAmount()) );
        printer.addRow( "Estimated Wages: ", CurrencyFormatter.formatCurrency( summary.getTotalEstimatedWage()) );
        printer.addRow( "Labor Cost: ", NumberFormatter.formatPercentWithScale(summary.getLaborCostPercentage(), 2));

        printer.addBlankLine();
        printer.addColumns( "Hour", "Revenue", "Estimated Wages", "Labor Cost", false, false, false);
        printer.addUnderline();
        printer.addBlankLine();

        for( LaborCostEntry entry : entryList ){
            printer.addColumns( entry.getFormattedDay(), CurrencyFormatter.formatCurrency(entry.getSaleAmount()), CurrencyFormatter.formatCurrency( entry.getTotalEstimatedWage()),
                    NumberFormatter.formatPercentWithScale(entry.getLaborCostPercentage(), 2), false, false, false);
            printer.addBlankLine();
        }

        printText();
    }

    /**
     * Prints one row per refund history detail of each void entry, with employee, receipt code and
     * formatted reason, then a total of all prices.
     */
    public void printVoidReport(Context context, List<VoidReportEntry> voidEntryList) {
        printer.setPaperSize(TextSize.Small);
        printReportHeader();
        printer.addBlankLine();

        printer.addTitle( context.getString( R.string.VoidReport ), false );
        printer.addBlankLine();

        Date orderClosedDate = new Date();
        String dateTimeString = String.format("%1$s %2$s", DateFormats.formatLongDate(orderClosedDate), DateFormats.formatTime(orderClosedDate));
        printer.addRow(context.getString(R.string.Printed_), dateTimeString, false);

        printer.addBlankLine();
        printer.addColumns(context.getString(R.string.Employee), context.getString(R.string.Receipt), context.getString(R.string.Reason), context.getString(R.string.Amount), false, false, false);

        printer.addBlankLine();
        printer.addUnderline();
        printer.addBlankLine();

        BigDecimal total = BigDecimal.ZERO;
        for( VoidReportEntry voidReportEntry : voidEntryList){
            String employeeName = voidReportEntry.getCreatedUserName();
            String orderCode = voidReportEntry.getTransactionCode();

            String formatedReason = VoidReportFragment.formatReason(voidReportEntry.getReason());
            for( RefundHistoryDetails refundHistoryDetails : voidReportEntry.getRefundHistoryDetails() ) {
                BigDecimal price = refundHistoryDetails.getPrice( );
                total = total.add( price );
                String priceString = CurrencyFormatter.formatCurrency(price);
                printer.addColumns(employeeName, orderCode, formatedReason, priceString, false, false, false);
            }
        }
        printer.addBlankLine();
        printer.addColumns("Total", "", "", CurrencyFormatter.formatCurrency(total), true, false, false);

        printText();
    }

    /**
     * Prints a stock take with the store name, date, employee and, per product, stock, count and
     * difference to two decimals.
     */
    public void printStockTakeReport(Context context, List<StockSelectedProduct> products) {
        printer.setPaperSize(currentPaperSize());
        String reportTitle = context.getString(R.string.StockTakeReport);
        printer.addRow(reportTitle, null, true);
        // Store title
        String storeName = talnorio.getInstance().getAppComponent().getMerchantData().currentStore().getBusinessName();
        printer.addRow(storeName, null, true);
        String date = context.getString(R.string.DateValue, DateFormats.formatNowShortDate());
        printer.addRow(date, null, true);
        String employeeName = talnorio.getInstance().getAppComponent().getCurrentEmployee().getUserName();
        String completedBy = String.format(context.getString(R.string.CompletedBy), employeeName);
        printer.addRow(completedBy, null);
        printer.addBlankLine();

        // Column headers
        String productText = context.getString(R.string.Product);
        String inStock = context.getString(R.string.InStock);
        String counted = context.getString(R.string.Counted);
        String diff = context.getString(R.string.Difference);
        printer.addColumns(productText, inStock, counted, diff, false, false);
        printer.addUnderline();

        for(StockSelectedProduct product : products) {
            Product p = product.getProduct();
            // The difference shows a sign before its absolute value: -3 prints "- 3.00" and 0
            // prints "+ 0.00".
            String productDiff = product.getDiff().abs().setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
            productDiff = (isNotNegative(product.getDiff()) ? "+" : "-") + " " + productDiff;
            String productQuantity = p.getQuantity().setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
            String productCount = product.getCount().setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
            printer.addColumns(p.getName(), productQuantity, productCount, productDiff, false, false);
        }
        printText();
    }

    /**
     * Prints a cash drawer transaction
     */
    public void printCashDrawerTransaction(Context context, CashDrawerTransactionInfo transactionInfo){
        // Prints one cash drawer transaction with staff name (first name and last initial), drawer
        // name, type, amount and notes, and sends it.
        printer.setPaperSize(TextSize.Small);
        printMerchantHeader();
        printer.addBlankLine();

        Date createdDate = new Date();
        if ( talnorio.getInstance().getAppComponent().getMerchantData().merchantDetails().isRestaurant() ) {
            String userName = talnorio.getInstance().getAppComponent().getCurrentEmployee().getUserName();
            userName = abbreviateName(userName);
            printer.addHeaderRow(context.getString(R.string.ReceiptServer, userName), DateFormats.formatMediumDate(createdDate));
        } else {
            String userName = talnorio.getInstance().getAppComponent().getCurrentEmployee().getUserName();
            userName = abbreviateName(userName);
            printer.addHeaderRow(context.getString(R.string.ReceiptCashier, userName), DateFormats.formatMediumDate(createdDate));
        }

        printer.addHeaderRow(talnorio.getInstance().getAppComponent().getMerchantData().getCashDrawerInfo().getName(), DateFormats.formatTime(createdDate));

        printer.addUnderline();
        printer.addBlankLine();

        printer.addRow(context.getString(R.string.Type), context.getString(R.string.Amount), true);

        printer.addRow(transactionInfo.localizedTransactionType(false), CurrencyFormatter.formatCurrency(transactionInfo.getAmount()));
        printer.addDivider();

        if( transactionInfo.getTransactionNotes()!=null && transactionInfo.getTransactionNotes().length()>0 ) {
            printer.addRow(String.format(context.getString(R.string.PaymentNoteValue), transactionInfo.getTransactionNotes()), null, false, true);
        }

        printText();
    }

    /**
     * Sums the amounts and negates the sum when multiplyBy is set, so refunds of 5.00 and 2.00
     * give -7.00.
     */
    private String sumTransactions(List<CashDrawerTransactionInfo> transactionInfoList, boolean multiplyBy){
        BigDecimal sum = BigDecimal.ZERO;
        for(CashDrawerTransactionInfo p : transactionInfoList){
            sum = sum.add(p.getAmount());
        }

        if ( multiplyBy){
            sum = sum.negate();
        }
        return CurrencyFormatter.formatCurrency(sum);
    }

    /**
     * Print a summary of the cash drawer shifts
     */
    public void printCashDrawerShifts(Context context, List<CashDrawerShiftInfo> shiftInformation, boolean printAllShifts){
        // Same report without a date title.
        printCashDrawerShiftsWithTitle(context, shiftInformation, "",printAllShifts);
    }

    /**
     * Prints a header, optional title with date, then each shift's details, and the printed-at
     * line. An empty list prints only the header and printed-at line.
     */
    public void printCashDrawerShiftsWithTitle(Context context, List<CashDrawerShiftInfo> shiftInformation, String reportDate, boolean printAllShifts){
        printer.setPaperSize(TextSize.Small);
        printReportHeader();
        printer.addBlankLine();

        if ( reportDate!=null && reportDate.length() > 0) {
            printer.addTitle( context.getString(R.string.CashDrawerShiftsReport), false);
            printer.addTitle( reportDate, false );
            printer.feed( 2 );
        }

        if ( shiftInformation.size()<=0 ){
            printPrintedAt(context);
            printText();
            return;
        }

        // The last shift is kept so no double divider follows it.
        CashDrawerShiftInfo lastShiftInfo = shiftInformation.get( shiftInformation.size() -1 );
        for( CashDrawerShiftInfo currentShiftInformation : shiftInformation ) {
            printShiftDetails(context, printAllShifts, lastShiftInfo, currentShiftInformation);
        }

        printPrintedAt(context);

        printText();
    }

    /**
     * Prints a shift's number, who opened and closed it and when, balances, per-category counts
     * and sums, denominations, and optionally each transaction. An open shift shows the
     * current-shift text instead of a close time.
     */
    private void printShiftDetails(Context context, boolean printAllShifts, CashDrawerShiftInfo lastShiftInfo, CashDrawerShiftInfo currentShiftInformation) {
        String shiftOpenedDate;
        String shiftClosedDate;

        // shift open timestamp
        shiftOpenedDate = currentShiftInformation.getShiftOpenedTime();
        Date openTimestamp = DateFormats.parseDateTimeQuietly(shiftOpenedDate);
        String timeString = String.format("%1$s %2$s", DateFormats.formatTime(openTimestamp), DateFormats.formatShortDate(openTimestamp));
        shiftOpenedDate = timeString;

        // shift closed timestamp
        if (currentShiftInformation.getShiftClosedTime()!=null) {
            shiftClosedDate = currentShiftInformation.getShiftClosedTime();

            Date closedTimestamp = DateFormats.parseDateTimeQuietly(shiftClosedDate);
            timeString = String.format("%1$s %2$s", DateFormats.formatTime(closedTimestamp), DateFormats.formatShortDate(closedTimestamp));
            shiftClosedDate = timeString;
        } else {
            shiftClosedDate = context.getString( R.string.CurrentShift );
        }


        String shiftNoText = String.format(context.getString(R.string.CashDrawerShiftNoText), currentShiftInformation.getShiftNo());
        printer.addTitle( shiftNoText, false );
        printer.addBlankLine();

        String openText = String.format(context.getString(R.string.ShiftOpenedByValueFormat), currentShiftInformation.getShiftOpenUser(), shiftOpenedDate);
        openText = context.getString(R.string.ShiftOpenedByText) + " " + openText;
        printer.addRow( openText, null, false );

        String closeText;
        if ( currentShiftInformation.getShiftClosedTime()!=null && !currentShiftInformation.getShiftClosedTime().equals( "" )) {
            closeText = String.format(context.getString(R.string.ShiftClosedByValueFormat), currentShiftInformation.getShiftClosedUser(), shiftClosedDate);
            closeText = context.getString(R.string.ShiftClosedByText) + " " + closeText;
        } else {
            closeText = context.getString( R.string.CurrentShift );
        }
        printer.addRow( closeText, null, false );

        printer.addUnderline();
        printer.addBlankLine();

        printer.addRow(context.getString(R.string.OpeningCashAmount), CurrencyFormatter.formatCurrency(currentShiftInformation.getShiftOpeningBalance()));

        // Each category row shows the count and sum; refunds, drops and pay-outs are negated by
        // sumTransactions.
        printer.addColumns( context.getString(R.string.NoSales),  String.valueOf( currentShiftInformation.getNoSales().size() ), sumTransactions(currentShiftInformation.getNoSales(), false), null, false, false );
        printer.addColumns( context.getString(R.string.Sales), String.valueOf( currentShiftInformation.getSales().size()), sumTransactions(currentShiftInformation.getSales(), false), null, false, false );
        printer.addColumns( context.getString(R.string.Refunds), String.valueOf( currentShiftInformation.getRefunds().size()), sumTransactions(currentShiftInformation.getRefunds(), true), null, false, false );
        printer.addColumns( context.getString(R.string.Drops), String.valueOf(currentShiftInformation.getDrops().size()), sumTransactions(currentShiftInformation.getDrops(), true), null, false, false );
        printer.addColumns( context.getString(R.string.PayIns), String.valueOf(currentShiftInformation.getPayIns().size()), sumTransactions(currentShiftInformation.getPayIns(), false), null, false, false );
        printer.addColumns( context.getString(R.string.PayOuts), String.valueOf(currentShiftInformation.getPayOuts().size()), sumTransactions(currentShiftInformation.getPayOuts(), true), null, false, false );

        printer.addRow( context.getString(R.string.ClosingCashAmount), CurrencyFormatter.formatCurrency(currentShiftInformation.getShiftClosingBalance()) );
        printer.addRow( context.getString(R.string.CashDrawerNetCashAmount), CurrencyFormatter.formatCurrency(currentShiftInformation.getNetComputedClosingBal()) );
        printer.addRow( context.getString(R.string.CashDrawerDifferenceAmount), CurrencyFormatter.formatCurrency(currentShiftInformation.getBalDifference()) );

        printer.feed(2);

        // add a new section if shift info contains denominations
        if ( currentShiftInformation.getDenominations()!=null ){
            // print denominations if available
            for (CashDrawerDenomination denomination : currentShiftInformation.getDenominations()) {

                BigDecimal denominationValue = BigDecimal.valueOf( denomination.getValue());
                BigDecimal denominationTotalAmount = BigDecimal.valueOf( denomination.getTotal());

                printer.addColumns( CurrencyFormatter.formatCurrency(denominationValue), "x " + denomination.getCount(), CurrencyFormatter.formatCurrency(denominationTotalAmount), null, false, false, false );
            }

            printer.addRow(context.getString(R.string.ClosingCashAmount), CurrencyFormatter.formatCurrency(currentShiftInformation.getShiftClosingBalance()), true);
            printer.addBlankLine();
        }

        // Transaction lists are printed only when all shifts are requested; pay-outs show their
        // localized type instead of the user name.
        if ( printAllShifts ) {
            printShiftTransactions(context, context.getString(R.string.NoSales), currentShiftInformation.getNoSales(), false);
            printShiftTransactions(context, context.getString(R.string.Sales), currentShiftInformation.getSales(), false);
            printShiftTransactions(context, context.getString(R.string.Refunds), currentShiftInformation.getRefunds(), false);
            printShiftTransactions(context, context.getString(R.string.Drops), currentShiftInformation.getDrops(), false);
            printShiftTransactions(context, context.getString(R.string.PayIns), currentShiftInformation.getPayIns(), false);
            printShiftTransactions(context, context.getString(R.string.PayOuts), currentShiftInformation.getPayOuts(), true);
        }

        // Shifts are separated by a double divider, compared with equals against the last shift.
        if ( !currentShiftInformation.equals( lastShiftInfo ) ) {
            printer.addDoubleDivider();
            printer.addBlankLine();
        }
    }

    /**
     * Prints one category's transactions; empty or null lists print nothing. A missing transaction
     * type is restored from the server value before formatting.
     */
    private void printShiftTransactions(Context context, String transName, ArrayList<CashDrawerTransactionInfo> transList, boolean multiplyBy){
        if (CollectionUtils.isEmpty(transList)) {
            return;
        }
        printer.addRow(transName, null);
        printer.addUnderline();

        for( CashDrawerTransactionInfo p : transList){
            if ( p.getTransactionType()==null){
                p.setServerTransactionType( p.getServerTransactionType( ));
            }
            String userName = multiplyBy ? p.localizedTransactionType(true) : abbreviateName(p.getCreatedUser());
            printer.addColumns( userName, CurrencyFormatter.formatCurrency(p.getAmount()), p.getCreatedOn(), null, false, false, false );
            if( p.getTransactionNotes().length()>0 ) {
                printer.addRow("- " + String.format(context.getString(R.string.PaymentNoteValue), p.getTransactionNotes()), null, false, true);
            }
        }
        printer.addBlankLine();
    }

    /**
     * Shortens a name to its first word plus the initial of its second: "First Last" gives "First
     * L.". A single word stays as it is.
     */
    private String abbreviateName(String name) {
        String[] splittedString = name.split(" ");
        if (splittedString.length == 1) {
            name = splittedString[0];
        } else
            if (splittedString.length > 1){
                name = splittedString[0];
                name = splittedString[1].length()>0 ? name + " " + splittedString[1].substring(0, 1) + "." : name;
            } else {
                name = "";
            }
        return name;
    }


    private void loadSignatureUrl(final PaymentDetails p) {
        if (p.getSignature().length() <= 0) {
            p.getSignatureS3Url().length();
        }
    }

    /**
     * Adds a status text line: the status message or approved text on success, the error message
     * or declined text on failure, and an empty line otherwise; the error message must be
     * non-null.
     */
    private void printPaymentStatus(Context context, PaymentDetails paymentDetails) {
        String statusMessage = "";
        if (paymentDetails.isStatusSuccess()) {
            statusMessage = paymentDetails.getStatusMsg()!=null && paymentDetails.getStatusMsg().length() > 0 ? paymentDetails.getStatusMsg() : context.getString(R.string.Approved);
        }

        else if (paymentDetails.isStatusFailed()) {
            statusMessage = paymentDetails.getErrorMessage().length() > 0 ? paymentDetails.getErrorMessage() : context.getString(R.string.Declined);
        }

        printer.addText( statusMessage, true, false, false );
    }

    /**
     * Same status rule as printPaymentStatus, but with the last text flag off, and nothing is
     * added when the payment is neither successful nor failed.
     */
    private void printPaymentResultLine(Context context, PaymentDetails paymentDetails) {
        if (paymentDetails.isStatusSuccess()) {
            if (paymentDetails.getStatusMsg() != null && paymentDetails.getStatusMsg().length() > 0 )
            {
                printer.addText(  paymentDetails.getStatusMsg(), false, false, false );
            }
            else
            {
                printer.addText( context.getString(R.string.Approved), false, false, false );
            }
        }
        else if (paymentDetails.isStatusFailed()) {
            if (paymentDetails.getErrorMessage() != null && paymentDetails.getErrorMessage().length() > 0) {
                printer.addText( paymentDetails.getErrorMessage(), false, false, false );
            } else {
                printer.addText( context.getString(R.string.Declined), false, false, false );
            }
        }
    }

    /**
     * Prints the store credit number, barcode and bold remaining balance; it differs from
     * printStoreCreditBarcode in the number label used and in skipping a null store credit for the
     * image.
     */
    private void printStoreCreditDetails(Context context, StoreCredit storeCredit) {
        String storeNum = context.getString(R.string.StoreCreditNumberValue, storeCredit.getBarCode());
        printer.addTitle(storeNum, false);
        printer.feed(2);
        printBarcodeImage(storeCredit);
        printer.addBlankLine();
        String remainingBalance = context.getString(R.string.RemainingStoreCreditBalance);
        printer.addRow(remainingBalance, CurrencyFormatter.formatCurrency( storeCredit.getBalance()), true);
    }

    /**
     * A null store credit is only logged, so the barcode image is skipped.
     */
    private void printBarcodeImage(StoreCredit storeCredit) {
        if (storeCredit==null) {
            Logger.debug("storeCredit = null.");
            return;
        }

        Bitmap barcodeImage = BitmapUtils.fromBase64(storeCredit.getBarCodeEncodedImg());
        printer.addBarcode(barcodeImage, storeCredit.getBarCode());
    }
}
