/*
 * Shows the store credit receipt at the end of a refund. On each resume it builds four summary
 * rows (subtotal, negated discount, taxes, total) from the refund request's meta, falling back to
 * the request's own fields. It then renders them with ReceiptPrinter into the scroll view and
 * fills in the issued amount, credit number and barcode image. The rows built there are kept in
 * orderItems and reused by printReceipt, so printing depends on onResume having run. When the
 * order has no customer, the receipt prints once automatically. Email goes out for the first
 * payment, and the email-sent event clears the active order and closes the activity.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.order.OrderDetails;
import com.talnorio.androidclient.model.order.OrderItem;
import com.talnorio.androidclient.model.order.OrderMeta;
import com.talnorio.androidclient.model.payment.PaymentDetails;
import com.talnorio.androidclient.model.storecredit.StoreCredit;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.common.ImageViewButton;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StoreCreditReceiptFragment extends ClosedOrderPageFragment {
  private ScrollView receiptScrollView;
  private View summaryView;
  private TextView customerNameTextView;
  private TextView issuedAmountTextView;
  private TextView storeCreditNumberTextView;
  private ImageView barcodeImageView;
  private ArrayList<OrderItem> orderItems;
  /**
   * Set when the automatic print first runs, so later resumes of this same fragment instance do
   * not print again.
   */
  private boolean receiptAutoPrinted;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.refund_store_credit_receipt_fragment, container, false);
    this.customerNameTextView = view.findViewById(R.id.refund_store_credit_receipt_customer_name_text_view);

    this.receiptScrollView = view.findViewById(R.id.refund_store_credit_receipt_scroll_view);
    this.issuedAmountTextView = view.findViewById(R.id.refund_store_credit_receipt_issued_amount_text_view);
    this.storeCreditNumberTextView = view.findViewById(R.id.refund_store_credit_receipt_store_credit_number_text_view);
    this.barcodeImageView = view.findViewById(R.id.refund_store_credit_receipt_barcode_image_view);

    ImageViewButton emailButton = view.findViewById(R.id.refund_store_credit_email_button);
    ImageViewButton printButton = view.findViewById(R.id.refund_store_credit_print_button);

    emailButton.setOnClickListener(v -> {
      onEmailButtonClick(v);
    });

    printButton.setOnClickListener(v -> {
      onPrintButtonClick(v);
    });

    return view;
  }

  private void onEmailButtonClick(View v) {
    emailReceipt();
  }

  private void onPrintButtonClick(View v) {
    printReceipt();
  }

  @Override
  public void onResume() {
    super.onResume();
    getClosedOrderDelegate().setTitleText(getString(R.string.StoreCreditReceipt));
    getClosedOrderDelegate().createImageButton(true, true);
    getClosedOrderDelegate().createTextButton(false, null, null);

    // Rebuilt on each resume so the rows do not pile up across resumes.
    orderItems = new ArrayList<>();

    OrderDetails orderDetails = getClosedOrderDelegate().getRefundState().getOrderDetails();
    RefundTransaction refundSession = getClosedOrderDelegate().getRefundState().getRefundSession();
    OrderMeta meta = refundSession.getRefundRequest().getMeta();
    // Each figure prefers the meta value and falls back to the request field when the meta value
    // is null. For example, a null meta subtotal with a request subtotal of 20.00 gives 20.00.
    BigDecimal subtotal = meta.getSubtotal() != null ? meta.getSubtotal() : refundSession.getRefundRequest().getSubtotal();
    BigDecimal discount = meta.getDiscountAmountInclusive() != null ? meta.getDiscountAmountInclusive() : refundSession.getRefundRequest().getDiscount();
    BigDecimal total = meta.getTotal() != null ? meta.getTotal() : refundSession.getRefundRequest().getAmountToBeRefunded();

    orderItems.add(OrderItem.simpleOrderItem(getString(R.string.Subtotal), subtotal));
    // The discount is shown as a negative line, so 5.00 becomes -5.00.
    orderItems.add(OrderItem.simpleOrderItem(getString(R.string.Discount), discount.negate()));
    // Taxes always come from the request, with no meta fallback.
    orderItems.add(OrderItem.simpleOrderItem(getString(R.string.Taxes), refundSession.getRefundRequest().getTax()));
    orderItems.add(OrderItem.simpleOrderItem(getString(R.string.Total), total));

    // A ScrollView holds only one child, so the previous summary must be removed before addView,
    // or the second resume would throw.
    if (this.summaryView != null) {
      this.receiptScrollView.removeView(summaryView);
    }

    StoreCredit storeCredit = getClosedOrderDelegate().getRefundState().getStoreCredit();
    Context context = requireContext();
    // the on-screen copy is rendered (a printer's own builder can't give a view); printReceipt prints
    ReceiptPrinter printer = ReceiptPrinter.create(context, null);
    // The same orderItems list is printed later by printReceipt, so the screen and the paper show
    // the same rows.
    this.summaryView = printer.buildStoreCreditView(context, orderDetails, orderItems, storeCredit,
        null, 530, Integer.MAX_VALUE);
    this.receiptScrollView.addView(this.summaryView);

    // The issued amount is the credit's current balance, formatted as currency.
    this.issuedAmountTextView.setText(getString(R.string.StoreCreditIssuedValue, CurrencyFormatter.formatCurrency(storeCredit.getBalance())));
    this.storeCreditNumberTextView.setText(getString(R.string.StoreCreditNoValue, storeCredit.getBarCode()));

    // The barcode arrives as an encoded image string and is decoded to a bitmap for display.
    Bitmap barcodeImage = BitmapUtils.fromBase64(storeCredit.getBarCodeEncodedImg());
    this.barcodeImageView.setImageBitmap(barcodeImage);

    // This check runs on every resume, but with no customer the receipt is printed automatically
    // only the first time the screen is shown.
    if (!receiptAutoPrinted && orderDetails.getCustomer() == null) {
      // without a customer, print the receipt right away
      receiptAutoPrinted = true;
      printReceipt();
    }
  }

  private void emailReceipt() {
    RefundState refundFlowData = getClosedOrderDelegate().getRefundState();
    List<PaymentDetails> allPayments = refundFlowData.getAllPayments();
    // Uses only the first payment, so at least one payment must exist.
    PaymentDetails paymentDetails = allPayments.get(0);
    getClosedOrderDelegate().showSendEmail(paymentDetails);
  }

  private void printReceipt() {
    // With no receipt printer this returns quietly. The automatic print still counts as done, so
    // it is not retried on later resumes.
    if (!talnorio.getInstance().getPrinterManager().hasReceiptPrinter()) {
      return;
    }
    RefundState refundFlowData = getClosedOrderDelegate().getRefundState();
    // A missing refund state is logged and nothing prints.
    if (refundFlowData == null) {
      Logger.warn("refundFlowData == null");
      return;
    }
    OrderDetails orderDetails = refundFlowData.getOrderDetails();
    StoreCredit storeCredit = refundFlowData.getStoreCredit();
    Context context = requireContext();
    ReceiptPrinter printer = ReceiptPrinter.createForDefaultPrinter(context);
    printer.printStoreCreditReceipt(context, orderDetails, orderItems, storeCredit);
  }

  /**
   * Runs on the main thread (ThreadMode.MAIN). It shows a toast, clears the active order and
   * finishes the host activity, which ends the refund flow.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMessageEvent(EmailSentEvent event) {
    Logger.debug("email sent event");
    ToastUtil.showToast(getContext(), getString(R.string.EmailSent));
    talnorio.getInstance().getOrderManager().setActiveOrder((OrderDetails) null);
    getActivity().finish();
  }
}
