/*
 * Shows an exchange confirmation screen that lists the returned items and the new exchange items,
 * each with its totals, and the net amount the customer owes or is owed. When the active order's
 * remaining amount is negative, the customer is owed money and can take it as a card refund, cash
 * back or store credit. When it is not negative, only the exchange button is offered. Every path
 * appends refund records to the shared RefundTransaction, and createExchangeCredit saves the
 * order, adds an exchange store-credit record, submits the batch and then looks up the issued
 * credit by barcode. Card refunds finish asynchronously through the payment gateway and resume in
 * handleGatewayRefundEvent, while store credit without a known customer first passes through an
 * add-customer fragment. The screen ends by returning a StoreCreditSelection to its caller.
 */
package com.talnorio.androidclient.ui.refunds;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.customer.Customer;
import com.talnorio.androidclient.model.order.OrderDetails;
import com.talnorio.androidclient.model.order.OrderItem;
import com.talnorio.androidclient.model.order.OrderMeta;
import com.talnorio.androidclient.model.payment.PaymentDetails;
import com.talnorio.androidclient.model.payment.gateway.PaymentGateway;
import com.talnorio.androidclient.model.storecredit.StoreCredit;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.common.BaseActivity;
import com.talnorio.androidclient.ui.common.NavHeader;
import com.talnorio.androidclient.ui.stickyheaders.StickyHeaderLayoutManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections4.CollectionUtils;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.UiEnums;
import unnamed.CurrencyFormatter;
import unnamed.BigDecimalKt;
import unnamed.ThreadUtil;
import unnamed.DateFormats;
import unnamed.DelegateFragment;
import unnamed.Logger;
import unnamed.OrderItemData;
import unnamed.PaymentRefund;
import unnamed.PaymentResponse2;
import unnamed.PaymentSender;
import unnamed.RefundPayment;
import unnamed.RefundTransaction;
import unnamed.Refund;
import unnamed.ExchangeResponse;
import unnamed.OrderService;
import unnamed.ReceiptPrinter;
import unnamed.DataItem;
import unnamed.SettingsSection;
import unnamed.StoreCreditAddCustomerFragment;
import unnamed.StoreCreditApi;
import unnamed.StoreCreditResponse;
import unnamed.StoreCreditSelection;
import org.greenrobot.eventbus.Subscribe;
import unnamed.ThemeResources;
import unnamed.SettingsAdapter;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import unnamed.BaseResponse;

public class ExchangeItemsActivity extends BaseActivity
    implements StoreCreditAddCustomerFragment.CustomerDelegate {

   /**
    * The header's back and right buttons start hidden; fragments shown in this activity toggle
    * them through createImageButton and createTextButton.
    */
   private NavHeader navHeader;
   private ImageView backButton;
   private TextView closeButton;
   private TextView secondaryButton;

   private TextView exchangeButton;
   private TextView creditButton;
   private TextView storeCreditButton;
   private TextView cashBackButton;

   private TextView amountTextView;
   private TextView dueTypeTextView;
   private TextView issueAsTextView;

   /**
    * Payment batch from the order manager: holds the refund request (returned items and refund
    * totals) and the original order via getOrderDetails(), and collects every refund record before
    * submission.
    */
   private RefundTransaction orderSession;
   private SettingsAdapter returnItemsAdapter;
   private SettingsAdapter exchangeItemsAdapter;
   private RecyclerView returnItemsRecyclerView;
   private RecyclerView exchangeItemsRecyclerView;
   /**
    * Active order being paid for; a negative amount remaining to be paid means more was returned
    * than exchanged.
    */
   private OrderDetails orderDetails;
   private ArrayList orderItems;
   /**
    * Stays null until the add-customer screen is first shown; onBackPressed reads it to decide
    * whether to restore the header.
    */
   private StoreCreditAddCustomerFragment customerFragment;

   /**
    * Candidate payments picked in updateView; creditPayment is later refunded by refundToCard and
    * passed to both receipt prints in handleGatewayRefundEvent.
    */
   private PaymentDetails creditPayment;
   private PaymentDetails cashPayment;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      setContentView(R.layout.exchange_items_activity);

      navHeader = findViewById(R.id.exchange_items_nav_header);
      // The same title is restored by onBackPressed whenever the add-customer screen is not
      // visible.
      navHeader.setCenterTitleText(getString(R.string.ConfirmExchange));
      backButton = navHeader.addLeftImageButton(this::onBackClicked);
      backButton.setVisibility(View.GONE);
      closeButton = navHeader.addLeftCancelButton(this::onCloseClicked);
      // Created with no listener; a fragment supplies the label and listener later through
      // createTextButton.
      secondaryButton = navHeader.addRightNextButton(null);
      secondaryButton.setVisibility(View.GONE);

      dueTypeTextView = findViewById(R.id.exchange_items_due_type_text_view);
      amountTextView = findViewById(R.id.exchange_items_amount_text_view);
      issueAsTextView = findViewById(R.id.exchange_items_issue_as_text_view);

      // Both adapters start empty and are filled by refreshAdapters, which updateView calls on
      // each resume.
      returnItemsAdapter = new SettingsAdapter(null);
      returnItemsRecyclerView = findViewById(R.id.exchange_items_return_items_recycler_view);
      returnItemsRecyclerView.setLayoutManager(new StickyHeaderLayoutManager());
      returnItemsRecyclerView.setAdapter(returnItemsAdapter);

      exchangeItemsAdapter = new SettingsAdapter(null);
      exchangeItemsRecyclerView = findViewById(R.id.exchange_items_exchange_items_recycler_view);
      exchangeItemsRecyclerView.setLayoutManager(new StickyHeaderLayoutManager());
      exchangeItemsRecyclerView.setAdapter(exchangeItemsAdapter);

      creditButton = findViewById(R.id.exchange_items_credit_button);
      creditButton.setOnClickListener(this::onCreditClicked);
      exchangeButton = findViewById(R.id.exchange_items_exchange_button);
      exchangeButton.setOnClickListener(this::onExchangeClicked);
      storeCreditButton = findViewById(R.id.exchange_items_store_credit_button);
      storeCreditButton.setOnClickListener(this::onStoreCreditClicked);
      cashBackButton = findViewById(R.id.exchange_items_cash_back_button);
      cashBackButton.setOnClickListener(this::onCashBackClicked);

      // Both values are read once here; if either is null, updateView returns early and the lists,
      // amount and buttons are never filled.
      orderDetails = talnorio.getInstance().getOrderManager().getActiveOrder();
      orderSession = talnorio.getInstance().getOrderManager().getPaymentBatch();
   }

   private void onBackClicked(View v) {
      onBackPressed();
   }

   private void onCloseClicked(View v) {
      onBackPressed();
   }

   private void onCreditClicked(View v) {
      refundToCard();
   }

   private void onExchangeClicked(View v) {
      payWithCard();
   }

   private void onStoreCreditClicked(View v) {
      startCustomerSelection();
   }

   private void onCashBackClicked(View v) {
      refundToCash();
   }

   @Override
   public void onResume() {
      super.onResume();

      // Totals, buttons and both lists are rebuilt every time the activity resumes.
      updateView();
   }

   // Allow any fragment to set the left button
   @Override
   public ImageView createImageButton(boolean backButtonVisible, boolean isRootFragment) {
      // runOnUiThread runs the change at once on the UI thread and posts it otherwise, so a caller
      // on another thread may get the button back before its visibility has changed.
      runOnUiThread(() -> updateBackButtons(backButtonVisible, isRootFragment));
      return backButton;
   }

   private void updateBackButtons(boolean backButtonVisible, boolean isRootFragment) {
      // The close button shows only for a root fragment and the back arrow only for a deeper one;
      // with backButtonVisible false, both are hidden. For example, (true, false) hides close and
      // shows back.
      closeButton.setVisibility((backButtonVisible && isRootFragment) ? View.VISIBLE : View.GONE);
      backButton.setVisibility((backButtonVisible && !isRootFragment) ? View.VISIBLE : View.GONE);
   }

   // Allow any fragment to set the right button
   @Override
   public TextView createTextButton(boolean visible, String label, View.OnClickListener listener) {
      runOnUiThread(() -> updateSecondaryButton(visible, label, listener));
      return secondaryButton;
   }

   private void updateSecondaryButton(boolean visible, String label, View.OnClickListener listener) {
      secondaryButton.setVisibility(visible ? View.VISIBLE : View.GONE);
      // The button is enabled again on every call; a null label or listener keeps the previous
      // one.
      secondaryButton.setEnabled(true);
      if (label != null) {
         secondaryButton.setText(label);
      }
      if (listener != null) {
         secondaryButton.setOnClickListener(listener);
      }
   }

   // Allow any fragment to set the title
   @Override
   public void setTitleText(String title) {
      navHeader.setCenterTitleText(title);
   }

   // Unless the add customer screen is showing, restore the title and the close button.
   @Override
   public void onBackPressed() {
      // The header is reset after the super call has handled the back press; if the add-customer
      // fragment is still visible, its own title and buttons are kept.
      super.onBackPressed();
      if (customerFragment == null || !customerFragment.isVisible()) {
         setTitleText(getString(R.string.ConfirmExchange));
         // (true, true) shows the close button and hides the back arrow.
         createImageButton(true, true);
      }
   }

   private void updateView() {
      // ensure activity was properly initialized
      if (orderDetails == null || orderSession == null
          || returnItemsAdapter == null || exchangeItemsAdapter == null) {
         return;
      }

      Refund refundRequest = orderSession.getRefundRequest();

      // set top total amount and colors
      amountTextView.setText(CurrencyFormatter.formatCurrency(orderDetails.getAmountRemainingToBePaid()));
      // A negative remaining amount is shown as credit due in red. For example, -12.50 gives the
      // credit-due label, while 0 or 8.00 gives the amount-due label in white.
      if (BigDecimalKt.isNegative(orderDetails.getAmountRemainingToBePaid())) {
         dueTypeTextView.setText(getString(R.string.CreditDue));
         amountTextView.setTextColor(ThemeResources.getTalnorioRed());
      } else {
         dueTypeTextView.setText(getString(R.string.AmountDue));
         amountTextView.setTextColor(ThemeResources.getWhite());
      }

      // set return items
      orderItems = refundRequest.getRefundedItems().size() > 0 ? refundRequest.getRefundedItems()
          : orderSession.getOrderDetails().getOrderItems();
      if (BigDecimalKt.isNegative(orderDetails.getAmountRemainingToBePaid())) {
         // more stuff was returned than exchanged, so give money back to customer
         BigDecimal creditOwed = orderDetails.getAmountRemainingToBePaid().negate();
         issueAsTextView.setVisibility(View.VISIBLE);
         exchangeButton.setVisibility(View.GONE);

         // Find the first credit and cash payment that can cover the amount owed
         creditPayment = null;
         cashPayment = null;
         for (PaymentDetails paymentDetails : orderSession.getOrderDetails().getRefundablePaymentDetailsOfType(null)) {
            if (paymentDetails.isCreditPayment()) {
               if (creditPayment == null && paymentDetails.refundablePaymentAmount().compareTo(creditOwed) >= 0) {
                  creditPayment = paymentDetails;
               }
            } else if (paymentDetails.isCashPayment() && !paymentDetails.isCashBackPayment()) {
               if (cashPayment == null && paymentDetails.refundablePaymentAmount().compareTo(creditOwed) >= 0) {
                  cashPayment = paymentDetails;
               }
            }
         }

         // if unable to refund a credit card payment then remove the button
         if (creditPayment == null
             || !PaymentGateway.getInstance().supports(PaymentGateway.GatewayFeature.Refunds)
             || !PaymentGateway.getInstance().supports(PaymentGateway.GatewayFeature.PartialRefunds)
             || talnorio.getInstance().getAppComponent().getMerchantData().isCardReaderUnintegrated()) {
            creditButton.setVisibility(View.GONE);
         } else {
            creditButton.setVisibility(View.VISIBLE);
         }
         // Store credit is always offered when credit is owed; cash back only appears when a
         // covering cash payment was found.
         storeCreditButton.setVisibility(View.VISIBLE);
         cashBackButton.setVisibility((cashPayment == null) ? View.GONE : View.VISIBLE);
      } else {
         // INVISIBLE keeps the label's space in the layout, while the GONE buttons take none.
         issueAsTextView.setVisibility(View.INVISIBLE);
         exchangeButton.setVisibility(View.VISIBLE);
         cashBackButton.setVisibility(View.GONE);
         creditButton.setVisibility(View.GONE);
         storeCreditButton.setVisibility(View.GONE);
      }

      // The lists are rebuilt after the buttons, using the current batch and order.
      refreshAdapters();
   }

   private void refreshAdapters() {
      buildReturnItems();
      buildExchangeItems();
   }

   private void buildReturnItems() {
      Refund refundRequest = orderSession.getRefundRequest();

      ArrayList<DataItem> settingItems = new ArrayList<>();

      ArrayList orderItems = refundRequest.getRefundedItems().size() > 0
          ? refundRequest.getRefundedItems()
          : orderSession.getOrderDetails().getOrderItems();
      for (Object orderItemObj : orderItems) {
         OrderItem orderItem = (OrderItem)orderItemObj;
         // Item rows use the item's id as their row id; the summary rows below all use -1.
         settingItems.add(new OrderItemData(orderItem.getId().intValue(), UiEnums.ThemeMode.DarkAccent, orderItem, false, true));
      }

      // add order totals for return items
      OrderMeta orderMeta = refundRequest.getMeta();

      // Each return total prefers the refund meta value and falls back to the refund request's own
      // field.
      BigDecimal subtotal = (orderMeta.getSubtotal() != null)
          ? orderMeta.getSubtotal() : refundRequest.getSubtotal();
      BigDecimal discount = (orderMeta.getDiscountAmountInclusive() != null)
          ? orderMeta.getDiscountAmountInclusive() : refundRequest.getDiscount();
      BigDecimal total = (orderMeta.getTotal() != null)
          ? orderMeta.getTotal() : refundRequest.getAmountToBeRefunded();
      BigDecimal serviceCharge = (refundRequest.getGratuity() != null)
          ? refundRequest.getGratuity() : BigDecimal.ZERO;
      // tax is derived from the other totals
      BigDecimal tax = total.subtract(subtotal.subtract(discount)).subtract(serviceCharge);

      settingItems.add(new OrderItemData(-1, UiEnums.ThemeMode.Dark, new OrderItem(getString(R.string.Subtotal), subtotal), true, true));
      // The discount is negated in the return list, while the exchange list shows it unchanged.
      settingItems.add(new OrderItemData(-1, UiEnums.ThemeMode.Dark, new OrderItem(getString(R.string.Discount), discount.negate()), true, true));
      // Retail merchants get no service charge row, but the service charge is still subtracted
      // when the tax is derived.
      if (!talnorio.getInstance().getAppComponent().getMerchantData().merchantDetails().isRetail()) {
         settingItems.add(new OrderItemData(-1, UiEnums.ThemeMode.Dark, new OrderItem(getString(R.string.ServiceCharge), serviceCharge), true, true));
      }
      settingItems.add(new OrderItemData(-1, UiEnums.ThemeMode.Dark, new OrderItem(getString(R.string.Taxes), tax), true, true));
      settingItems.add(new OrderItemData(-1, UiEnums.ThemeMode.DarkAccent, new OrderItem(getString(R.string.RefundTotal), total), false, true));

      SettingsSection section = new SettingsSection();
      section.setItems(settingItems);

      ArrayList<SettingsSection> sections = new ArrayList<>();
      sections.add(section);

      // Replaces the adapter's data with one section holding the item rows followed by the summary
      // rows.
      returnItemsAdapter.setData(sections);
   }

   private void buildExchangeItems() {
      ArrayList<DataItem> settingItems = new ArrayList<>();

      ArrayList orderItems = orderDetails.getOrderItems();
      for (Object orderItemObj : orderItems) {
         OrderItem orderItem = (OrderItem)orderItemObj;
         settingItems.add(new OrderItemData(orderItem.getId().intValue(), UiEnums.ThemeMode.DarkAccent, orderItem, false, false));
      }

      // add order totals for exchange items
      OrderMeta orderMeta = orderDetails.getMeta();

      // Each exchange total falls back first to the order's own field and then to zero, so none of
      // these values is null when the tax is derived.
      BigDecimal subtotal = (orderMeta.getSubtotal() != null)
          ? orderMeta.getSubtotal() :
          orderDetails.getOrderSubTotal() != null ? orderDetails.getOrderSubTotal() : BigDecimal.ZERO;
      BigDecimal discount = (orderMeta.getDiscountAmountInclusive() != null)
          ? orderMeta.getDiscountAmountInclusive() :
          orderDetails.getTotalDiscountAmount() != null ? orderDetails.getTotalDiscountAmount() : BigDecimal.ZERO;
      BigDecimal total = (orderMeta.getTotal() != null)
          ? orderMeta.getTotal() :
          orderDetails.getOrderAmount() != null ? orderDetails.getOrderAmount() : BigDecimal.ZERO;
      BigDecimal serviceCharge = (orderDetails.getTotalGratuity() != null)
          ? orderDetails.getTotalGratuity() : BigDecimal.ZERO;
      // tax is derived from the other totals
      BigDecimal tax = total.subtract(subtotal.subtract(discount)).subtract(serviceCharge);

      settingItems.add(new OrderItemData(-1, UiEnums.ThemeMode.Dark, new OrderItem(getString(R.string.Subtotal), subtotal), true, false));
      settingItems.add(new OrderItemData(-1, UiEnums.ThemeMode.Dark, new OrderItem(getString(R.string.Discount), discount), true, false));
      if (!talnorio.getInstance().getAppComponent().getMerchantData().merchantDetails().isRetail()) {
         settingItems.add(new OrderItemData(-1, UiEnums.ThemeMode.Dark, new OrderItem(getString(R.string.ServiceCharge), serviceCharge), true, false));
      }
      settingItems.add(new OrderItemData(-1, UiEnums.ThemeMode.Dark, new OrderItem(getString(R.string.Taxes), tax), true, false));
      settingItems.add(new OrderItemData(-1, UiEnums.ThemeMode.DarkAccent, new OrderItem(getString(R.string.ExchangeTotal), total), false, false));

      SettingsSection section = new SettingsSection();
      section.setItems(settingItems);

      ArrayList<SettingsSection> sections = new ArrayList<>();
      sections.add(section);

      exchangeItemsAdapter.setData(sections);
   }

   private void refundToCard() {
      setLoading(true);
      creditButton.setEnabled(false);

      // The amount owed is made positive, so -12.50 asks the gateway to refund 12.50 from
      // creditPayment. The result arrives later as a GatewayRefundEvent, and the disabled button
      // is enabled again only if that refund fails.
      PaymentGateway.getInstance().refundTransaction(creditPayment, orderDetails.getAmountRemainingToBePaid().negate());
   }

   private void payWithCard() {
      setLoading(true);
      exchangeButton.setEnabled(false);

      // No card call is made here: exchange credit is capped at the full refund amount and no cash
      // is paid back.
      createExchangeCredit(orderSession.getRefundRequest().getAmountToBeRefunded(), BigDecimal.ZERO);
   }

   private void refundToCash() {
      setLoading(true);
      cashBackButton.setEnabled(false);

      // record the cash refund
      RefundPayment paymentRequest = new RefundPayment();
      // The cash refund is recorded only locally with a success status; nothing is sent until
      // createExchangeCredit submits the batch.
      paymentRequest.setRefundMode("CREDIT");
      paymentRequest.setPaymentType("CASH");
      paymentRequest.setAmountToBeRefunded(orderDetails.getAmountRemainingToBePaid().negate());
      PaymentResponse2 paymentResponse = new PaymentResponse2();
      paymentResponse.setStatus("SUCCESS");
      PaymentRefund refund = new PaymentRefund();
      refund.setPaymentDate(DateFormats.formatNowDateTime());
      refund.setPaymentRequest(paymentRequest);
      refund.setPaymentResponse(paymentResponse);
      orderSession.addRefundedPayment(refund);

      // Store credit is capped at the refund amount plus the negative remainder, and the owed
      // amount is paid in cash. For example, a refund of 40.00 with a remainder of -12.50 gives a
      // cap of 27.50 and a cash back of 12.50.
      createExchangeCredit(orderSession.getRefundRequest().getAmountToBeRefunded()
          .add(orderDetails.getAmountRemainingToBePaid()), orderDetails.getAmountRemainingToBePaid().negate());
   }

   /**
    * Uses the exchange order's customer first, then the original order's. With neither, the
    * add-customer screen is shown, and the flow continues in onStoreCreditCustomerSelected.
    */
   private void startCustomerSelection() {
      Customer customer = null;
      if (orderDetails.getCustomer() != null) {
         customer = orderDetails.getCustomer();
      } else if (orderSession.getOrderDetails().getCustomer() != null) {
         customer = orderSession.getOrderDetails().getCustomer();
      }
      if (customer != null) {
         loadStoreCredit();
      } else {
         customerFragment = new StoreCreditAddCustomerFragment();
         customerFragment.setOrderListener((DelegateFragment.Delegate) this);
         customerFragment.setup();
         showFragment(R.id.exchange_items_fragment_layout, customerFragment, true, true);
      }
   }

   @Override
   public void onStoreCreditCustomerSelected(Customer customer) {
      // With no customer, a message is shown and loading is never started.
      if (customer == null) {
         showTitledMessage(getString(R.string.MissingCustomer), getString(R.string.ExchangeMissingCustomerError));
         return;
      }

      setLoading(true);
      // The customer is linked to the original order's id; only on success is it also set on the
      // exchange order and store credit loaded, and every failure path clears loading.
      OrderService.associateCustomer(orderSession.getOrderDetails().getId(), customer.getCustomerId(), true, new Callback<BaseResponse>() {
         @Override
         public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
            if (response.isSuccessful()) {
               BaseResponse apiResponse = response.body();
               if (apiResponse.isResponseOK()) {
                  // remember the customer on the order
                  orderDetails.setCustomer(customer);
                  loadStoreCredit();
               } else {
                  setLoading(false);
                  apiResponse.showAlert();
               }
            } else {
               setLoading(false);
               showMessage(response.message());
            }
         }

         @Override
         public void onFailure(Call<BaseResponse> call, Throwable t) {
            setLoading(false);
            Logger.debugThrowable(t);
            showMessage(t.getLocalizedMessage());
         }
      });
   }

   private void loadStoreCredit() {
      // The button is disabled on a background thread while the exchange credit request starts at
      // once, with the same cap and zero cash back as the exchange button.
      ThreadUtil.runInBackground(this::disableStoreCreditButton);
      createExchangeCredit(orderSession.getRefundRequest().getAmountToBeRefunded(), BigDecimal.ZERO);
   }

   private void disableStoreCreditButton() {
      setLoading(true);
      storeCreditButton.setEnabled(false);
   }

   /**
    * EventBus delivers the gateway's refund result on the main thread.
    */
   @Subscribe(threadMode = ThreadMode.MAIN)
   public void handleGatewayRefundEvent(PaymentGateway.GatewayRefundEvent event) {
      ReceiptPrinter.createForDefaultPrinter(this).printExchangeReceipt(this, orderDetails, orderSession.getOrderDetails(),
          creditPayment, true);

      // The exchange receipt above prints whatever the gateway result was. The card refund is
      // recorded and the exchange credit created only on success. On failure, loading is cleared
      // and the credit button is enabled again.
      if (event.refundedPayment.getPaymentResponse().isStatusSuccess()) {
         // record the card refund
         PaymentRefund paymentRecord = new PaymentRefund(creditPayment, orderDetails.getAmountRemainingToBePaid().negate());
         paymentRecord.getPaymentRequest().setPaymentType("CCRD");
         paymentRecord.getPaymentResponse().setStatus("SUCCESS");
         orderSession.addRefundedPayment(paymentRecord);

         // The cap is the refund amount plus the negative remainder, e.g. 40.00 + (-12.50) =
         // 27.50, and no cash is paid back.
         createExchangeCredit(orderSession.getRefundRequest().getAmountToBeRefunded()
             .add(orderDetails.getAmountRemainingToBePaid()), BigDecimal.ZERO);
      } else {
         setLoading(false);
         creditButton.setEnabled(true);
      }
   }

   private void createExchangeCredit(final BigDecimal exchangeSCMax, final BigDecimal cashBackAmount) {
      // save the order first
      OrderService.saveOrderWithCallback(orderDetails, null);

      // record the exchange store credit
      RefundPayment paymentRequest = new RefundPayment();
      // The exchange store-credit record is marked successful locally and appended after any card
      // or cash record already added, so one submission carries all of them.
      paymentRequest.setRefundMode("EXCHANGE");
      paymentRequest.setPaymentType("STORECRT");
      paymentRequest.setAmountToBeRefunded(exchangeSCMax);
      PaymentResponse2 paymentResponse = new PaymentResponse2();
      paymentResponse.setStatus("SUCCESS");
      PaymentRefund refund = new PaymentRefund();
      refund.setPaymentDate(DateFormats.formatNowDateTime());
      refund.setPaymentRequest(paymentRequest);
      refund.setPaymentResponse(paymentResponse);
      orderSession.addRefundedPayment(refund);

      // The whole batch is submitted; the steps below run only when both the HTTP call and the API
      // result succeed.
      PaymentSender.submitRefundRecord(orderSession, new Callback<ExchangeResponse>() {
         @Override
         public void onResponse(Call<ExchangeResponse> call, Response<ExchangeResponse> response) {
            if (response.isSuccessful()) {
               ExchangeResponse refundResponse = response.body();
               if (refundResponse.isResponseOK()) {
                  // update inventory levels
                  for (Object object : orderSession.getRefundRequest().getRefundedItems()) {
                     OrderItem orderItem = (OrderItem)object;
                     if (orderItem.getProduct() != null) {
                        orderItem.updateInventoryOfProductBy(orderItem.getQuantity());
                     }
                  }
                  // gather credit information
                  if (refundResponse.getExchangeSCBarCode().length() > 0) {
                     // The credit actually issued is the smaller of the cap and the refund amount
                     // plus the current remainder. For example, the store-credit path passes a cap
                     // of 40.00, and with a remainder of -12.50 the limit is 27.50, so 27.50 is
                     // issued.
                     BigDecimal creditIssuedRemaining = orderSession.getRefundRequest().getAmountToBeRefunded()
                         .add(orderDetails.getAmountRemainingToBePaid());
                     BigDecimal exchangeSCActual = exchangeSCMax.compareTo(creditIssuedRemaining) < 0 ? exchangeSCMax : creditIssuedRemaining;
                     issueStoreCredit(refundResponse, exchangeSCActual, cashBackAmount);
                  } else {
                     setLoading(false);
                     showTitledMessage(getString(R.string.ExchangeError), getString(R.string.BarcodeMissing));
                  }
               } else {
                  setLoading(false);
                  refundResponse.showAlert();
               }
            } else {
               setLoading(false);
               showTitledMessage(getString(R.string.Error), response.message());
            }
         }

         @Override
         public void onFailure(Call<ExchangeResponse> call, Throwable t) {
            setLoading(false);
            Logger.debugThrowable(t);
            showTitledMessage(getString(R.string.ExchangeError), t.getLocalizedMessage());
         }
      });
   }

   private void issueStoreCredit(
       final ExchangeResponse refundResponse,
       final BigDecimal exchangeSCActual,
       final BigDecimal cashBackAmount
   ) {
      StoreCreditApi.getCreditsByCode(refundResponse.getExchangeSCBarCode(), new Callback<StoreCreditResponse>() {
         @Override
         public void onResponse(Call<StoreCreditResponse> call, Response<StoreCreditResponse> response) {
            // Loading is cleared on any response, before the result is checked.
            setLoading(false);
            if (response.isSuccessful()) {
               StoreCreditResponse storeCreditResponse = response.body();
               if (storeCreditResponse.isResponseOK()) {
                  // Only the first credit returned is used. Its receipt is printed at once, while
                  // the balance change and finishing wait three seconds.
                  if (storeCreditResponse.getStoreCredits().size() > 0) {
                     StoreCredit storeCredit = storeCreditResponse.getStoreCredits().get(0);
                     applyStoreCredit(storeCredit);
                     ThreadUtil.runDelayed(() -> applyCredit(storeCredit, exchangeSCActual, refundResponse, cashBackAmount), 3, TimeUnit.SECONDS);
                  } else {
                     showMessage(getString(R.string.NoCreditFound));
                  }
               } else {
                  // A non-OK API result, like a network failure below, still finishes with the
                  // barcode and amounts but no credit, while an HTTP error or an empty credit list
                  // keeps the screen open with a message.
                  finishWithResult(new StoreCreditSelection(refundResponse.getExchangeSCBarCode(), null, exchangeSCActual, cashBackAmount));
               }
            } else {
               showTitledMessage(getString(R.string.Error), response.message());
            }
         }

         private void applyCredit(StoreCredit storeCredit, BigDecimal exchangeSCActual, final ExchangeResponse refundResponse, BigDecimal cashBackAmount) {
            // Only this local copy's balance is reduced by the credit issued before it is
            // returned.
            storeCredit.setBalance(storeCredit.getBalance().subtract(exchangeSCActual));
            finishWithResult(new StoreCreditSelection(refundResponse.getExchangeSCBarCode(), storeCredit, exchangeSCActual, cashBackAmount));
         }

         @Override
         public void onFailure(Call<StoreCreditResponse> call, Throwable t) {
            setLoading(false);
            finishWithResult(new StoreCreditSelection(refundResponse.getExchangeSCBarCode(), null, exchangeSCActual, cashBackAmount));
         }
      });
   }

   private void applyStoreCredit(StoreCredit storeCredit) {
      Refund refundRequest = orderSession.getRefundRequest();
      OrderMeta orderMeta = refundRequest.getMeta();

      // add order totals for return items
      BigDecimal subtotal = (orderMeta.getSubtotal() != null) ? orderMeta.getSubtotal() : refundRequest.getSubtotal();
      BigDecimal discount = (orderMeta.getDiscountAmountInclusive() != null) ? orderMeta.getDiscountAmountInclusive() : refundRequest.getDiscount();
      BigDecimal total = (orderMeta.getTotal() != null) ? orderMeta.getTotal() : refundRequest.getAmountToBeRefunded();

      // add totals (subtotal, discount, taxes, and total)
      ArrayList<OrderItem> orderSummary = new ArrayList<>(CollectionUtils.select(orderSession.getOrderDetails().getOrderItems(), OrderItem::isSelected));
      orderSummary.add(new OrderItem(getString(R.string.Subtotal), subtotal));
      orderSummary.add(new OrderItem(getString(R.string.Discount), discount.negate()));
      orderSummary.add(new OrderItem(getString(R.string.Taxes), refundRequest.getTax()));
      orderSummary.add(new OrderItem(getString(R.string.Total), total));

      // Prints the exchange receipt with the whole batch and the credit found by barcode.
      ReceiptPrinter.createForDefaultPrinter(this).printExchangeWithCredit(this, orderSession, storeCredit);
   }

   private void finishWithResult(StoreCreditSelection storeCreditSelection) {
      Intent data = new Intent();
      // The selection goes back under the extra key "x" with RESULT_OK, and the activity then
      // closes.
      data.putExtra("x", storeCreditSelection);
      setResult(RESULT_OK, data);
      finish();
   }
}
