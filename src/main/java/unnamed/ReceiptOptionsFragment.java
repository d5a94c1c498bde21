/*
 * Shows the result of a checkout payment and lets the user send the receipt by email or text,
 * print it, skip, or move on to the next payment. onCreateView wires the buttons. Each time the
 * fragment resumes, onResume rebuilds the header, labels and button visibility from the shared
 * checkout data. Every choice ends with a call to the checkout listener. Email and text go through
 * OrderService with a lazily built callback that clears loading and, on an OK response, enables
 * receipt printing. The fragment also registers itself as a payment handler with the
 * customer-facing display.
 */
package unnamed;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.cfd.CFDFactory;
import com.talnorio.androidclient.model.order.OrderDetails;
import com.talnorio.androidclient.talnorio;

import java.math.BigDecimal;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReceiptOptionsFragment extends CheckoutFragment implements PaymentListener.PaymentHandler {
    /**
     * View references are filled in onCreateView and used by onResume and showCashBack, so
     * onResume relies on the view already being created.
     */
    private TextView amountPaidLabel;
    private TextView storeCreditBalanceLabel;

    private TextView thankYouLabel;
    private View emailButton;
    private TextView emailLabel;

    private View textButton;
    private TextView textLabel;

    private View printButton;
    private TextView printLabel;

    private Button nextPaymentButton;

    private View skipButton;

    private View nextPaymentLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.receipt_options_fragment, container, false);

        amountPaidLabel = (TextView) root.findViewById(R.id.receipt_options_amount_paid_label);
        storeCreditBalanceLabel = (TextView) root.findViewById(R.id.receipt_options_store_credit_balance_label);
        thankYouLabel = (TextView) root.findViewById(R.id.receipt_options_thank_you_label);
        emailButton = root.findViewById(R.id.receipt_options_email_button);
        emailLabel = (TextView) root.findViewById(R.id.receipt_options_email_label);
        textButton = root.findViewById(R.id.receipt_options_text_button);
        textLabel = (TextView) root.findViewById(R.id.receipt_options_text_label);
        printButton = root.findViewById(R.id.receipt_options_print_button);
        printLabel = (TextView) root.findViewById(R.id.receipt_options_print_label);
        skipButton = root.findViewById(R.id.receipt_options_skip_button);
        nextPaymentLayout = root.findViewById(R.id.receipt_options_next_payment_layout);
        nextPaymentButton = (Button) root.findViewById(R.id.receipt_options_next_payment_button);

        // Print prints the receipt and then goes on; Skip and Next Payment go on without printing.
        emailButton.setOnClickListener(this::onEmailClicked);
        textButton.setOnClickListener(this::onTextClicked);
        printButton.setOnClickListener(this::onPrintClicked);
        skipButton.setOnClickListener(this::onSkipClicked);
        nextPaymentButton.setOnClickListener(this::onNextPaymentClicked);

        return root;
    }

    /**
     * The email comes from the order details; an empty or invalid value leads to an info message
     * instead of a request.
     */
    private void onEmailClicked(View view) {
        sendEmail(getCheckoutData().getOrderDetails().getCustomerEmail());
    }

    /**
     * The text option also passes the order's customer email value to sendText.
     */
    private void onTextClicked(View view) {
        sendText(getCheckoutData().getOrderDetails().getCustomerEmail());
    }

    private void onPrintClicked(View view) {
        enableReceiptPrint();
    }

    private void onSkipClicked(View view) {
        finishWithoutPrinting();
    }

    private void onNextPaymentClicked(View view) {
        finishWithoutPrinting();
    }

    private void sendEmail(String email) {
        // Trimming first means a value made only of spaces counts as empty and is not sent.
        if (email != null) {
            email = email.trim();
        }

        if (TextUtils.isEmpty(email) || !EmailValidator.isValidEmail(email)) {

            Logger.debug("show send email");

            // Shows the info message with the value as given, which may be null.
            showEmailInfo(email);
            return;
        }

        setLoading(true);
        // The request carries the order id and the payment details id; the fourth argument is
        // passed as null.
        OrderService.notifyOrderByEmail(email, getCheckoutData().getOrderDetails().getId(),
                getCheckoutData().getOrderPayment().getPaymentDetails().getId(),
                null, getEmailCallback());
    }

    private Callback<BaseResponse> emailCallback;

    /**
     * Built once and cached in emailCallback, so repeated sends reuse the same callback object.
     */
    private Callback<BaseResponse> getEmailCallback() {
        if (emailCallback == null) {
            emailCallback = new Callback<BaseResponse>() {
                @Override
                public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                    setLoading(false);
                    // A non-successful HTTP response only clears loading and shows nothing.
                    // Receipt printing is enabled only when the body reports OK; any other body
                    // shows its own alert.
                    if (response.isSuccessful()) {
                        BaseResponse apiResponse = response.body();
                        if (apiResponse.isResponseOK()) {
                            ToastUtil.showToast(getContext(), getString(R.string.Email));
                            enableReceiptPrint();
                        } else {
                            apiResponse.showAlert();
                        }
                    }
                }

                @Override
                public void onFailure(Call<BaseResponse> call, Throwable t) {
                    setLoading(false);
                    // Falls back to the throwable's toString when it has no localized message, so
                    // the toast is not given a null message.
                    ToastUtil.showToast(getContext(), t.getLocalizedMessage() != null ? t.getLocalizedMessage() : t.toString());
                }
            };
        }
        return emailCallback;
    }

    private void sendText(String customerEmail) {
        if (customerEmail != null) {
            customerEmail = customerEmail.trim();
        }
        // Unlike email, text only checks for emptiness after trimming; there is no format check.
        if (TextUtils.isEmpty(customerEmail)) {

            Logger.debug("show send text");

            showTextWarning(customerEmail);
            return;
        } else {
            setLoading(true);
            OrderService.notifyOrderByText(customerEmail, getCheckoutData().getOrderDetails().getId(),
                    getCheckoutData().getOrderPayment().getPaymentDetails().getId(),
                    null, getTextCallback());
        }
    }

    private Callback<BaseResponse> textCallback;

    private Callback<BaseResponse> getTextCallback() {
        // Uses the same lazy caching as getEmailCallback and differs only in the success toast.
        if (textCallback == null) {
            textCallback = new Callback<BaseResponse>() {
                @Override
                public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                    setLoading(false);
                    if (response.isSuccessful()) {
                        BaseResponse apiResponse = response.body();
                        if (apiResponse.isResponseOK()) {
                            ToastUtil.showToast(getContext(), getString(R.string.Text));
                            enableReceiptPrint();
                        } else {
                            apiResponse.showAlert();
                        }
                    }
                }

                @Override
                public void onFailure(Call<BaseResponse> call, Throwable t) {
                    setLoading(false);
                    ToastUtil.showToast(getContext(), t.getLocalizedMessage() != null ? t.getLocalizedMessage() : t.toString());
                }
            };
        }
        return textCallback;
    }

    /**
     * Both the info message and the warning go to the listener with the raw customer email value.
     */
    private void showEmailInfo(String customerEmail) {
        getListener().showInfoMessage(customerEmail);
    }

    private void showTextWarning(String customerEmail) {
        getListener().showWarning(customerEmail);
    }

    /**
     * Enables receipt printing through the checkout listener; a successful email, a successful
     * text and the Print button all lead here.
     */
    private void enableReceiptPrint() {
        getListener().setReceiptPrintEnabled(true);
    }

    /**
     * Skip and Next Payment end here, which enables the tip step through the listener.
     */
    private void finishWithoutPrinting() {
        getListener().setTipEnabled(true);
    }

    @Override
    public void onResume() {
        // Sets the header to the balance remaining first; for a processed payment the branch below
        // overrides the title and the amount.
        super.onResume();
        OrderDetails orderDetails = getCheckoutData().getOrderDetails();

        getListener().createImageButton(false, false);
        getListener().createTextButton(false, null, null);
        getListener().setTitleText(getString(R.string.BalanceRemaining));
        getListener().showPaymentError(CurrencyFormatter.formatCurrency(orderDetails.getAmountRemainingToBePaid()));

        // Cleared on every resume so no old balance text remains.
        storeCreditBalanceLabel.setText("");
        Payment orderPayment = getCheckoutData().getOrderPayment();
        // A processed payment shows the authorized tender amount, hides email and shows Skip. Next
        // Payment is made INVISIBLE, so it still takes its space in the layout.
        if (orderPayment.processed) {
            getListener().setTitleText(getString(R.string.AmountAuthorized));
            getListener().showPaymentError(CurrencyFormatter.formatCurrency(getCheckoutData().getTenderAmount()));
            amountPaidLabel.setText(getString(R.string.AuthorizationSuccessful));
            getCustomerName();
            emailButton.setVisibility(View.GONE);
            skipButton.setVisibility(View.VISIBLE);
            nextPaymentButton.setVisibility(View.INVISIBLE);
        } else {
            PaymentRequest paymentDetails = getCheckoutData().getOrderPayment().getPaymentRequest();

            // Uses the first positive value in this order: store credit cash back, then the
            // pending amount shown as change due, then the payment request's cash back. For
            // example, with no store credit lookup, a pending 5.00 and a request cash back of
            // 20.00, the label shows change due of 5.00.
            if (getCheckoutData().getStoreCreditLookup() != null
                    && getCheckoutData().getStoreCreditLookup().cashBackAmount != null
                    && BigDecimalKt.isPositive(getCheckoutData().getStoreCreditLookup().cashBackAmount)) {
                showCashBack(getString(R.string.CashBackValue, CurrencyFormatter.formatCurrency(getCheckoutData().getStoreCreditLookup().cashBackAmount)),
                        getCheckoutData().getStoreCreditLookup().cashBackAmount);
            } else if (getCheckoutData().getPendingAmount() != null &&
                    BigDecimalKt.isPositive(getCheckoutData().getPendingAmount())) {
                showCashBack(getString(R.string.ChangeDueValue, CurrencyFormatter.formatCurrency(getCheckoutData().getPendingAmount())),
                        getCheckoutData().getPendingAmount());
            } else if (paymentDetails.getCashBackAmount() != null && BigDecimalKt.isPositive(paymentDetails.getCashBackAmount())) {
                showCashBack(getString(R.string.CashBackValue, CurrencyFormatter.formatCurrency(paymentDetails.getCashBackAmount())),
                        paymentDetails.getCashBackAmount());
            } else {
                // && binds tighter than ||, so Credit always reads as charged and GiftCard reads
                // as charged only when the GIFTCARD feature is enabled. Every other tender reads
                // as paid.
                if (getCheckoutData().getTenderType() == OrderPaymentState.TenderType.Credit ||
                        getCheckoutData().getTenderType() == OrderPaymentState.TenderType.GiftCard &&
                                talnorio.getInstance().getAppComponent().getMerchantData().isFeatureEnabled("GIFTCARD")) {
                    amountPaidLabel.setText(getString(R.string.AmountChargedValue, CurrencyFormatter.formatCurrency(paymentDetails.getAmount())));
                } else {
                    amountPaidLabel.setText(getString(R.string.AmountPaidValue, CurrencyFormatter.formatCurrency(paymentDetails.getAmount())));
                }
                amountPaidLabel.setTextColor(getResources().getColor(R.color.talnorioLightText));
                // Mirrors the paid amount as a line on the customer-facing display.
                CFDFactory.INSTANCE.CFD().showLine(getString(R.string.AmountPaid), CurrencyFormatter.formatCurrency(paymentDetails.getAmount()));
            }

            String thankYouMessage = "";
            // The order number prefix is added only for non-guest employees. A positive order
            // number wins over a non-empty printed ticket number, and a newline separates the
            // prefix from the thank-you text; order number 42, for example, fills OrderNumValue
            // with "42".
            if (!talnorio.getInstance().getAppComponent().getCurrentEmployee().isGuest()) {
                if (orderDetails.getOrderNumber() != null && orderDetails.getOrderNumber().compareTo(0) > 0) {
                    thankYouMessage = getString(R.string.OrderNumValue, "" + orderDetails.getOrderNumber()) + "\n";
                } else if (orderDetails.getPrintedTicketNumber() != null && orderDetails.getPrintedTicketNumber().length() > 0) {
                    thankYouMessage = getString(R.string.OrderNumValue, orderDetails.getPrintedTicketNumber()) + "\n";
                }
            }

            thankYouMessage += getString(R.string.ReceiptOptionThankYou);

            thankYouLabel.setText(thankYouMessage);

            // Fully paid means the remaining amount is zero or less. With 0.00 remaining, Skip
            // shows and Next Payment is invisible; with 10.00 remaining, Skip is gone and Next
            // Payment shows.
            boolean isFullyPaid = BigDecimalKt.isNotPositive(getCheckoutData().getOrderDetails().getAmountRemainingToBePaid());

            emailButton.setVisibility(View.VISIBLE);
            skipButton.setVisibility(isFullyPaid ? View.VISIBLE : View.GONE);
            nextPaymentButton.setVisibility(isFullyPaid ? View.INVISIBLE : View.VISIBLE);


            if (getCheckoutData().getOrderDetails().isCompleteOnlineOrder()) {

                // INVISIBLE hides the label but keeps its space, unlike GONE.
                amountPaidLabel.setVisibility(View.INVISIBLE);
            }
        }

        // Print shows for any non-guest employee; a guest sees it only when the printer manager
        // returns a receipt printer.
        boolean hasPrinter = !talnorio.getInstance().getAppComponent().getCurrentEmployee().isGuest() ||
                talnorio.getInstance().getPrinterManager().getReceiptPrinter() != null;
        printButton.setVisibility(hasPrinter ? View.VISIBLE : View.GONE);

        // The display handler is registered unless the device runs Carbon ROM and the payment is
        // not a credit payment.
        if (!DeviceInfo.isCarbonRom() || getCheckoutData().getOrderPayment().getPaymentRequest().isCreditPayment()) {
            CFDFactory.INSTANCE.CFD().registerHandler(this);
        }
    }

    /**
     * The parameter shadows the field of the same name, hence this. on the label. Cash back is
     * shown in red and mirrored on the customer-facing display.
     */
    private void showCashBack(String amountPaidLabel, BigDecimal cashBackValue) {
        this.amountPaidLabel.setText(amountPaidLabel);
        this.amountPaidLabel.setTextColor(ThemeResources.getTalnorioRed());
        CFDFactory.INSTANCE.CFD().showLine(getString(R.string.CashBack), CurrencyFormatter.formatCurrency(cashBackValue));
    }

    /**
     * Applies only to processed payments. It tries the customer's full name, then the order's
     * customer full name, then the card holder name, and returns the first non-empty one or an
     * empty string.
     */
    private String getCustomerName() {
        OrderDetails orderDetails = getCheckoutData().getOrderDetails();
        Payment orderPayment = getCheckoutData().getOrderPayment();
        PaymentRequest paymentDetails = getCheckoutData().getOrderPayment().getPaymentRequest();
        if (orderPayment.processed) {
            if (orderDetails.getCustomer() != null && orderDetails.getCustomer().getFullName().length() > 0) {
                return orderDetails.getCustomer().getFullName();
            } else if (orderDetails.getCustomerFullName().length() > 0) {
                return orderDetails.getCustomerFullName();
            }
            else if (paymentDetails.getCardHolderName().length() > 0) {
                return paymentDetails.getCardHolderName();
            }
        }
        return "";
    }

}
