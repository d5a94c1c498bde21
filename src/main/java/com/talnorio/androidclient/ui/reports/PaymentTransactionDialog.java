/*
 * Shows the details and rendered receipt of one payment or refund transaction in a dialog.
 * newInstance puts the transaction into the fragment arguments, and onCreate reads it back before
 * any view exists. onViewCreated sets up the header and starts a request to the order endpoint, or
 * to the refund endpoint for refund types. On a good response, the callback finds the matching
 * payment by id and calls showReceipt. showReceipt fills the header text fields through
 * bindReceiptDetails and places a ReceiptPrinter view in the receipt body. Any failure only logs
 * and clears the loading state.
 */
package com.talnorio.androidclient.ui.reports;

import android.accounts.NetworkErrorException;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.Address;
import com.talnorio.androidclient.model.merchant.MerchantDetails;
import com.talnorio.androidclient.model.merchant.Store;
import com.talnorio.androidclient.model.order.OrderDetails;
import com.talnorio.androidclient.model.order.RefundedOrderDetails;
import com.talnorio.androidclient.model.payment.PaymentDetails;
import com.talnorio.androidclient.model.report.BaseTransactionInfo;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.common.NavHeader;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.BaseDialogFragment3;
import unnamed.CurrencyFormatter;
import unnamed.DateFormats;
import unnamed.Logger;
import unnamed.OrderDetailsResponse;
import unnamed.OrderManager;
import unnamed.OrderService;
import unnamed.ReceiptPrinter;
import unnamed.RefundResponse;
import unnamed.StringUtil;
import unnamed.ThreadUtil;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PaymentTransactionDialog extends BaseDialogFragment3
{

    @BindView(R.id.payment_transaction_nav_header)
    NavHeader navHeader;
    
    @BindView(R.id.payment_transaction_receipt_body)
    LinearLayout receiptView;
    
    @BindView(R.id.payment_transaction_receipt_header)
    ConstraintLayout receiptHeader;
    
    @BindView(R.id.payment_transaction_receipt_store_name)
    TextView storeName;
    
    @BindView(R.id.payment_transaction_receipt_number)
    TextView receiptNumber;
    
    @BindView(R.id.payment_transaction_receipt_server)
    TextView serverName;
    
    @BindView(R.id.payment_transaction_receipt_customer)
    TextView customerName;
    
    @BindView(R.id.payment_transaction_receipt_store_address_1)
    TextView addressLine1;
    
    @BindView(R.id.payment_transaction_receipt_store_address_2)
    TextView addressLine2;
    
    @BindView(R.id.payment_transaction_receipt_opened)
    TextView openedDate;
    
    @BindView(R.id.payment_transaction_receipt_closed)
    TextView closedDate;
    
    @BindView(R.id.payment_transaction_receipt_type)
    TextView receiptType;
    
    @BindView(R.id.payment_transaction_receipt_guests)
    TextView receiptGuests;
    
    @BindView(R.id.payment_transaction_receipt_amount)
    TextView receiptAmount;
    
    /**
     * Read from the arguments in onCreate and used by both callbacks to pick the payment; stays
     * null when the fragment was created without arguments, and then loadTransaction sends no
     * request.
     */
    private BaseTransactionInfo transactionInfo;
    
    //==============================================================================================
    // Initialization
    //==============================================================================================
    
    public static PaymentTransactionDialog newInstance(BaseTransactionInfo transactionInfo)
    {
        // Use this factory rather than the constructor so the transaction survives fragment
        // re-creation through the arguments Bundle.
        PaymentTransactionDialog fragment = new PaymentTransactionDialog();
        
        Bundle args = new Bundle();
        // The key must match the one read in onCreate; putSerializable requires
        // BaseTransactionInfo to be Serializable.
        args.putSerializable("transaction_info", transactionInfo);
        
        fragment.setArguments(args);
        
        return fragment;
    }
    
    //==============================================================================================
    // Fragment lifecycle
    //==============================================================================================
    
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // Grab the arguments
        Bundle args = getArguments();
        if (args != null) {
            // Runs before onViewCreated, so transactionInfo is set before loadTransaction reads
            // it.
            transactionInfo = (BaseTransactionInfo)args.getSerializable("transaction_info");
        }
    }
    
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment system adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.payment_transaction_dialog, container, false);
    }
    
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        
        // progressBar is a base-class field; it is looked up here so it exists before
        // loadTransaction calls setLoading(true).
        progressBar = view.findViewById(R.id.payment_transaction_progressbar);
        
        updateHeader();
        
        // The request starts only after the views are bound, since its callbacks write into those
        // views.
        loadTransaction();
    }
    
    @Override
    public void applyWindowLayout(@NonNull Window window)
    {
        // Dimension resources come back as float pixels and the int cast drops any fraction, for
        // example 540.5 becomes 540.
        window.setLayout((int)getResources().getDimension(R.dimen.dialog_width_medium),
                         (int)getResources()
                                 .getDimension(R.dimen.dialog_height_large));
    }
    
    private void updateHeader()
    {
        navHeader.setCenterTitleText(getString(R.string.ReceiptDetails));
        // The done button is the only close control added here; it dismisses the dialog.
        navHeader.addRightDoneButton(this::onCloseClicked);
    }
    
    private void onCloseClicked(View view)
    {
        this.dismiss();
    }
    
    private void loadTransaction() {
        // Loading is turned on before the null check, so with no transactionInfo it stays on
        // because no callback will clear it.
        setLoading(true);
    
        if (transactionInfo != null) {
            // Determine the type of transaction
            String transactionType = transactionInfo.getTransactionType();
        
            // Should we call the normal order or refund order API?
            if (!transactionType.equals("REFUND")
                && !transactionType.equals("PARTIALREFUND"))
            {
                // Any type string other than "REFUND" or "PARTIALREFUND" is treated as a normal
                // order and fetched by order id alone.
                OrderService.getOrderById(transactionInfo.getOrderId(), orderCallback);
            } else {
                // Refund receipts need both the refund number and the parent order id; the result
                // arrives in refundCallback as RefundedOrderDetails.
                OrderService.getRefundReceipt(transactionInfo.getRefundNumber(),
                                              transactionInfo.getOrderId(),
                                              refundCallback);
            }
        }
    }
    
    //==============================================================================================
    // Receipt layout & population
    //==============================================================================================
    
    /**
     * Generates and shows the receipt for a normal order & payment
     */
    private void showReceipt(OrderDetails order, PaymentDetails payment) {
        // A null order leaves the dialog untouched, so earlier text and any earlier receipt stay
        // on screen.
        if (order != null) {
            // Fill out the receipt layout with the order details
            bindReceiptDetails(order, payment);
            
            // buildReceiptView takes a list of payments, so the one payment is wrapped in a list
            // to print only this transaction; the width given is the body width minus 100 pixels,
            // for example 600 gives 500.
            ArrayList<PaymentDetails> paymentDetails = new ArrayList<>();
            paymentDetails.add(payment); // Only a single payment
            
            // Create the receipt view with just this single payment
            LinearLayout receipt =
                    ReceiptPrinter.createForDefaultPrinter(getContext())
                            .buildReceiptView(getContext(),
                                              order,
                                              paymentDetails,
                                              receiptView.getWidth() - 100,
                                              false);
            
            // Center the receipt horizontally
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            
            // Width is WRAP_CONTENT, so CENTER_HORIZONTAL within the LinearLayout body can centre
            // the receipt.
            params.gravity = Gravity.CENTER_HORIZONTAL;
            
            receipt.setLayoutParams(params);
            
            // Clear the previous receipt & add a layout
            receiptView.removeAllViewsInLayout();
            // Removing old children first means a second call replaces the receipt instead of
            // stacking a new one under it.
            receiptView.addView(receipt);
        }
    }
    
    /**
     * Fill out the receipt fields with order details from the API
     */
    private void bindReceiptDetails(OrderDetails order, PaymentDetails payment) {
        // The header always describes the first store of the merchant from the app-wide merchant
        // data, whichever store the order came from.
        MerchantDetails merchantDetails = talnorio.getInstance().getAppComponent()
                .getMerchantData().merchantDetails();
        
        Store store = merchantDetails.getStores().get(0);
        Address storeAddress = store.getAddress();
        
        receiptHeader.setVisibility(View.VISIBLE);
        
        // Populate the receipt header
        storeName.setText(store.getBusinessName());
    
        // First line of address
        List<String> addressParts = new ArrayList<>();
        // Empty parts are skipped before joining with ", ", so address1 "12 Main St" with no
        // address2 gives just "12 Main St", with no trailing separator.
        if (!TextUtils.isEmpty(storeAddress.getAddress1())) {
            addressParts.add(storeAddress.getAddress1());
        }
        if (!TextUtils.isEmpty(storeAddress.getAddress2())) {
            addressParts.add(storeAddress.getAddress2());
        }
        String addressLine1Text = StringUtil.joinWithSeparator(addressParts, ", ");
        addressLine1.setText(addressLine1Text);
    
        // Second line of address
        List<String> cityLines = new ArrayList<>();
        // The state is shown only together with a city; a state without a city is dropped.
        if (!TextUtils.isEmpty(storeAddress.getCity())) {
            if (!TextUtils.isEmpty(storeAddress.getState())) {
                cityLines.add(String.format("%1$s, %2$s",
                                            storeAddress.getCity(),
                                            storeAddress.getState()));
            } else {
                cityLines.add(storeAddress.getCity());
            }
        }
        if (!TextUtils.isEmpty(storeAddress.getZip())) {
            cityLines.add(storeAddress.getZip());
        }
    
        // Pieces join with a space, so city "Austin", state "TX" and zip "78701" give "Austin, TX
        // 78701".
        String addressLine2Text = StringUtil.joinWithSeparator(cityLines, " ");
        addressLine2.setText(addressLine2Text);
        
        // Update the next block which show the user & receipt info
        receiptNumber.setText(getString(R.string.ReceiptValue, order.getOrderCode()));
    
        // Without a customer name the line is set to empty text rather than a label with a blank
        // value.
        String customerNameText = !TextUtils.isEmpty(order.getCustomerFullName())
                                  ? getString(R.string.CustomerValue,
                                              order.getCustomerFullName())
                                  : "";
        customerName.setText(customerNameText);
        
        // The RefundedOrderDetails will have a different set of server details
        String hostName = order.getHostName();
        // The refund layout is chosen by the runtime class of the order, not by the transaction
        // type, so refundCallback must pass RefundedOrderDetails.
        boolean isRefund = order instanceof RefundedOrderDetails;
        if (isRefund) {
            RefundedOrderDetails refundedOrder = (RefundedOrderDetails)order;
            // For refunds the person shown is the one who made the refund, formatted as first and
            // last name.
            hostName = String.format("%1$s %2$s",
                                     refundedOrder.getRefundFirstName(),
                                     refundedOrder.getRefundLastName());
        }
        
        // Restaurants label the person as server and all other merchants as cashier, with the same
        // name in either case.
        String hostNameLine = merchantDetails.isRestaurant()
                              ? getString(R.string.ServerValue, hostName)
                              : getString(R.string.CashierValue, hostName);
        serverName.setText(hostNameLine);
        
        // Hide the opened/closed dates, type & guests if this is a refund
        if (isRefund) {
            // Refund receipts show only store, receipt number, customer, person and amount.
            openedDate.setVisibility(View.GONE);
            closedDate.setVisibility(View.GONE);
            receiptType.setVisibility(View.GONE);
            receiptGuests.setVisibility(View.GONE);
        } else {
            // Opened / Closed on
            String openedDateText =
                    getString(R.string.OpenedValue, DateFormats.formatDateTimeAmPm(DateFormats.parseDateTimeQuietly(
                            order.getOrderCreationTime())));
            String closedDateText = !TextUtils.isEmpty(order.getOrderClosedOn())
                                    ? getString(R.string.ClosedValue, DateFormats.formatDateTimeAmPm(
                            DateFormats.parseDateTimeQuietly(order.getOrderClosedOn())))
                                    : "";
            
            openedDate.setText(openedDateText);
            closedDate.setText(closedDateText);
            
            // Retail merchants never show order type or guests, so both views are hidden rather
            // than filled.
            if (merchantDetails.isRetail()) {
                // Hide the table & guests on retail
                receiptType.setVisibility(View.GONE);
                receiptGuests.setVisibility(View.GONE);
            } else {
                // Type & Guests
                String typeLine = order.getOrderTypeDisplay();
                // With a table number, the type line becomes the order-type text, then ": ", then
                // the TableValue string.
                if (!TextUtils.isEmpty(order.getTableNo())) {
                    typeLine =
                            String.format("%1$s: %2$s",
                                          order.getOrderTypeDisplay(),
                                          getString(R.string.TableValue, order.getTableNo()));
                }
    
                receiptType.setText(typeLine);
                receiptGuests.setText(getString(R.string.GuestsValue, order.getNumGuests()));
            }
        }
        
        // Update the final receipt details showing the amount charged
        if (payment != null) {
            // The amount's sign comes from the payment's own type, not from transactionInfo; a
            // refund of 12.50 is formatted as -12.50.
            BigDecimal paymentAmount = payment.getPaymentAmount();
    
            // Show negative amount for refunds
            if (payment.getTransactionType().equals("REFUND")
                || payment.getTransactionType().equals("PARTIALREFUND"))
            {
                paymentAmount = payment.getPaymentAmount().negate();
            }
            
            receiptAmount.setText(CurrencyFormatter.formatCurrency(paymentAmount));
        } else {
            // If the payment can't be found then clear the amount field
            receiptAmount.setText("");
        }
    }
    
    //==============================================================================================
    // Callbacks
    //==============================================================================================
    
    private final Callback<OrderDetailsResponse> orderCallback = new Callback<OrderDetailsResponse>() {
        // Both checks must pass: isSuccessful covers the HTTP status, and isResponseOK covers the
        // API-level result in the body.
        @Override
        public void onResponse(Call<OrderDetailsResponse> call,
                               Response<OrderDetailsResponse> rawResponse)
        {
            if (rawResponse.isSuccessful()) {
                OrderDetailsResponse response = rawResponse.body();
                
                if (response.isResponseOK()) {
                    // Items and discounts are sorted by sequence number before
                    // prepareOrderByStatus and calculateOrder, so the later steps and the printed
                    // receipt see them in sequence order.
                    OrderDetails orderDetails = response.getOrderDetails();
                    
                    // Sort order items & discounts by sequence number
                    Collections.sort(orderDetails.getOrderItems(),
                                     (item, item1) -> item.getSequence().compareTo(
                                             item1.getSequence()));
                    Collections.sort(orderDetails.getOrderDiscounts(),
                                     (item, item1) -> item.getSequence().compareTo(
                                             item1.getSequence()));
                    
                    OrderManager.prepareOrderByStatus(orderDetails);
                    
                    // Update orderDetails with newly prepped data
                    orderDetails.calculateOrder();
                    
                    // Find the payment details for this transaction
                    PaymentDetails paymentDetails =
                            orderDetails.getPaymentDetailsById(transactionInfo.getPaymentInfoId());
                    
                    // Loading is cleared before the isAdded check, so it also ends when the
                    // fragment has gone.
                    setLoading(false);
                    
                    // Showing the receipt uses getContext and getString, which need an attached
                    // fragment; a detached one only logs.
                    if (isAdded()) {
                        ThreadUtil.runInBackground(() -> showReceiptOnMain(orderDetails, paymentDetails));
                    } else {
                        Logger.debug("getOrderByIdCallback - fragment removed");
                    }
                } else {
                    // A non-OK body goes through onFailure to log and clear loading, and then its
                    // own alert is shown.
                    this.onFailure(call, new NetworkErrorException("!response.isResponseOK()"));
                    response.showAlert();
                }
            } else {
                this.onFailure(call, new NetworkErrorException("!rawResponse.isSuccessful()"));
            }
        }
        
        // Lets the lambda above reach the outer showReceipt with the order and payment.
        private void showReceiptOnMain(OrderDetails orderDetails, PaymentDetails paymentDetails) {
            showReceipt(orderDetails, paymentDetails);
        }
        
        @Override
        public void onFailure(Call<OrderDetailsResponse> call, Throwable t)
        {
            // Failures only log and stop loading; the dialog stays open with no receipt.
            Logger.debug(t.toString());
            
            setLoading(false);
        }
    };
    
    /**
     * Refunds follow the same path as orders but skip the sequence sorting and
     * prepareOrderByStatus; only calculateOrder runs.
     */
    private final Callback<RefundResponse> refundCallback = new Callback<RefundResponse>() {
        @Override
        public void onResponse(Call<RefundResponse> call,
                               Response<RefundResponse> rawResponse) {
            if (rawResponse.isSuccessful()) {
                RefundResponse response = rawResponse.body();
            
                if (response.isResponseOK()) {
                    RefundedOrderDetails details = response.getRefundOrderDetails();
    
                    // Update orderDetails with newly prepped data
                    details.calculateOrder();
                    
                    // Find the payment details for this transaction
                    PaymentDetails paymentDetails =
                            details.getPaymentDetailsById(transactionInfo.getPaymentInfoId());
                    
                    setLoading(false);
                    
                    if (isAdded()) {
                        ThreadUtil.runInBackground(() -> showReceiptOnMain(details, paymentDetails));
                    } else {
                        Logger.debug("getRefundedOrderCallback - fragment removed");
                    }
                } else {
                    this.onFailure(call, new NetworkErrorException("!response.isResponseOK()"));
                    response.showAlert();
                }
            } else {
                this.onFailure(call, new NetworkErrorException("!rawResponse.isSuccessful()"));
            }
        }
    
        // Passing RefundedOrderDetails makes bindReceiptDetails take its refund branch.
        private void showReceiptOnMain(RefundedOrderDetails refundDetails, PaymentDetails paymentDetails)
        {
            showReceipt(refundDetails, paymentDetails);
        }
    
        @Override
        public void onFailure(Call<RefundResponse> call, Throwable t) {
            // As with orders, the failure is logged and loading cleared, with no message to the
            // user here.
            Logger.debug(t.toString());
            
            setLoading(false);
        }
    };
}
