/*
 * Final page after payments are cancelled: it offers to print or email receipts for the cancelled
 * payments, or to skip them. onPaymentsLoaded must run before the print or email buttons are used,
 * because both read paymentList. With a single payment the action runs directly and the screen
 * stays open. With several payments, a popup lists an "All" entry followed by each payment.
 * Picking an entry in either popup, or choosing no receipt, clears the active order and finishes
 * the activity.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.order.OrderDetails;
import com.talnorio.androidclient.model.payment.PaymentDetails;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.common.selector.SelectablePaymentViewHolder;

import java.util.ArrayList;

public class CancelPaymentsCompleteFragment extends ClosedOrderPageFragment {


	/**
	 * Receives the order's transaction code on each resume.
	 */
	private TextView orderTextView;
	private TextView emailButton;
	private TextView printButton;
	private TextView noReceiptButton;
	/**
	 * Set only by onPaymentsLoaded; the click handlers assume it is non-null.
	 */
	private ArrayList<PaymentDetails> paymentList;

	/**
	 * Stores the list used by both receipt actions, then immediately prints each payment that
	 * requires a collected signature, which also raises that payment's print count.
	 */
	public void onPaymentsLoaded(ArrayList<PaymentDetails> payments) {
		paymentList = payments;
		for (PaymentDetails payment :
			payments) {
			if (payment.isCollectSignature())
				printPayment(payment);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.cancel_payments_complete_fragment, container, false);

		orderTextView = view.findViewById(R.id.cancel_payments_complete_order_text_view);
		printButton = view.findViewById(R.id.cancel_payments_complete_print_button);
		printButton.setOnClickListener(this::onPrintClicked);
		emailButton = view.findViewById(R.id.cancel_payments_complete_email_button);
		emailButton.setOnClickListener(this::onEmailClicked);
		noReceiptButton = view.findViewById(R.id.cancel_payments_complete_no_receipt_button);
		noReceiptButton.setOnClickListener(this::onNoReceiptClicked);
		return view;
	}

	private void onPrintClicked(View v)
	{
		printClicked();
	}
	private void onEmailClicked(View v)
	{
		emailClicked();
	}
	private void onNoReceiptClicked(View v)
	{
		finishCancel();
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Toolbar setup: the image button is shown and enabled, and the text button is hidden.
		getClosedOrderDelegate().createImageButton(true, true);
		getClosedOrderDelegate().setTitleText(getString(R.string.RefundReceipt));
		getClosedOrderDelegate().createTextButton(false, null, null);

		// The transaction code comes from the delegate's refund state, so the delegate must return
		// a state holding order details.
		orderTextView.setText(getClosedOrderDelegate().getRefundState().getOrderDetails().getTransactionCode());
	}

	private void emailClicked()
	{
		// Exactly one payment is emailed directly and the screen stays open. Any other count,
		// including zero, opens the picker, which then holds only the "All" entry.
		if(paymentList.size() == 1)
			emailPayment(paymentList.get(0));
		else
			showEmailPicker();
	}

	private void showEmailPicker() {
		ArrayList<Object> paymentDetailsItems = new ArrayList<>();
		// A fresh PaymentDetails labelled "All" is placed first as a sentinel, and the handler
		// matches the selection against it with equals.
		PaymentDetails all = new PaymentDetails();
		all.setPaymentType(getString(R.string.All));
		paymentDetailsItems.add(all);
		paymentDetailsItems.addAll(paymentList);

		SelectorPopup paymentPicker = new SelectorPopup(
				getActivity(),
				getString(R.string.Email),
				SelectablePaymentViewHolder.getLayoutId(),
				SelectablePaymentViewHolder.class,
				paymentDetailsItems,
				(selectedItem, index) -> onEmailPaymentSelected(all, selectedItem, index));
		paymentPicker.showAtLocation(emailButton, Gravity.BOTTOM, 0, 0);
	}

	private void onEmailPaymentSelected(PaymentDetails all, Object selectedItem, int index)
	{
		// Selections that are not PaymentDetails are ignored, and the screen stays open.
		if (selectedItem instanceof PaymentDetails)
		{
			PaymentDetails selected = (PaymentDetails) selectedItem;
			if (selected.equals(all))
			{
				for(PaymentDetails payment: paymentList)
					emailPayment(payment);
			}
			else
			{
				emailPayment(selected);
			}
			// After one or all emails are requested, the order is cleared and the activity closes.
			finishCancel();
		}
	}

	public void emailPayment(PaymentDetails paymentDetails)
	{
		// A null payment is ignored; otherwise the email screen is opened through the closed-order
		// delegate.
		if (paymentDetails == null) return;
		getClosedOrderDelegate().showSendEmail(paymentDetails);
	}

	private void printClicked()
	{
		// Without a receipt printer, the print button does nothing.
		if (talnorio.getInstance().getPrinterManager().hasReceiptPrinter())
		{
			if (paymentList.size() == 1)
				printPayment(paymentList.get(0));
			else
				showPrintPicker();
		}
	}

	private void showPrintPicker() {
		ArrayList<Object> paymentDetailsItems = new ArrayList<>();
		PaymentDetails all = new PaymentDetails();
		all.setPaymentType(getString(R.string.All));
		paymentDetailsItems.add(all);
		paymentDetailsItems.addAll(paymentList);

		SelectorPopup paymentPicker = new SelectorPopup(
				getActivity(),
				getString(R.string.Print),
				SelectablePaymentViewHolder.getLayoutId(),
				SelectablePaymentViewHolder.class,
				paymentDetailsItems,
				(selectedItem, index) -> onPrintPaymentSelected(all, selectedItem, index));
		paymentPicker.showAtLocation(printButton, Gravity.BOTTOM, 0, 0);
	}

	private void onPrintPaymentSelected(PaymentDetails all, Object selectedItem, int index)
	{
		if (selectedItem instanceof PaymentDetails)
		{
			PaymentDetails selected = (PaymentDetails) selectedItem;
			if (selected.equals(all))
			{
				for(PaymentDetails payment: paymentList)
					printPayment(payment);
			}
			else
			{
				printPayment(selected);
			}
			finishCancel();
		}
	}

	private void printPayment(PaymentDetails paymentDetails)
	{
		OrderDetails orderDetails = getClosedOrderDelegate().getRefundState().getOrderDetails();

		Context context = requireContext();
		// The last argument marks a reprint. A payment with print count 0 prints as an original
		// and its count becomes 1; printing it again passes true.
		ReceiptPrinter
				.createForDefaultPrinter(context)
				.printPaymentOnlyReceipt(
						context,
						paymentDetails,
						orderDetails,
						paymentDetails.getPrintCount() > 0);

		// The count is incremented after the print request, so the first print is never flagged as
		// a reprint.
		paymentDetails.setPrintCount(paymentDetails.getPrintCount() + 1);

		ToastUtil.showToast(getContext(), R.string.PrintingReceipt);
	}

	private void finishCancel()
	{
		// Clears the active order before finishing the hosting activity; getActivity() must be
		// non-null at this point.
		talnorio.getInstance().getOrderManager().setActiveOrder((OrderDetails) null);
		getActivity().finish();
	}
}
