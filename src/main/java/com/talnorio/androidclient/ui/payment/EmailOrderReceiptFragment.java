/*
 * Hosts a SendEmailFragment for the order receipt, passes it this fragment's arguments, and sets
 * the checkout toolbar to show a Skip button and the order's remaining balance. Between onStart
 * and onStop it listens on the default EventBus. An email-sent event shows a toast. A
 * customer-found event, like Skip, enables receipt printing through the listener.
 */
package com.talnorio.androidclient.ui.payment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.ui.common.SendEmailFragment;

import org.greenrobot.eventbus.ThreadMode;

import unnamed.CheckoutFragment;
import unnamed.CurrencyFormatter;
import unnamed.CustomerFoundEvent;
import unnamed.EmailSentEvent;
import unnamed.Logger;
import unnamed.ToastUtil;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class EmailOrderReceiptFragment extends CheckoutFragment {
    @BindView(R.id.send_email_fragment_layout)
    FrameLayout sendEmailFrameLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.email_order_receipt_fragment, container, false);

        SendEmailFragment sendEmailFragment = new SendEmailFragment();
        // The child gets the same arguments bundle, so whatever the caller passed to this fragment
        // reaches the email form.
        sendEmailFragment.setArguments(getArguments());

        // replace clears the container before adding, so recreating the view leaves a single email
        // child in the frame.
        getChildFragmentManager().beginTransaction().replace(R.id.send_email_fragment_layout,
                sendEmailFragment, sendEmailFragment.getClass().getSimpleName()).commit();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        CheckoutFragment.CheckoutListener listener = getListener();
        listener.createImageButton(true, false);
        listener.createTextButton(true, getString(R.string.Skip), this::onSkipClicked);
        listener.setTitleText(getString(R.string.BalanceRemaining));
        // The remaining amount is shown through the payment-error slot, under the BalanceRemaining
        // title.
        listener.showPaymentError(CurrencyFormatter.formatCurrency(getCheckoutData().getOrderDetails().getAmountRemainingToBePaid()));
    }

    private void onSkipClicked(View view) {
        close();
    }

    private void close() {
        getListener().setReceiptPrintEnabled(true);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registering here and unregistering in onStop keeps the two calls paired. Events are
        // handled only while the fragment is started, and EventBus rejects a second registration
        // of the same subscriber.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        EventBus.getDefault().unregister(this);
    }

    /**
     * MAIN delivers the event on the UI thread, which the toast and the listener calls need.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EmailSentEvent event) {
        Logger.debug("email sent event");

        ToastUtil.showToast(getContext(), getString(R.string.EmailSent));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CustomerFoundEvent event) {
        Logger.debug("Customer found event");

        // Finding a customer ends this step the same way Skip does.
        close();
    }
}
