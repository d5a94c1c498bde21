/*
 * Shows the email receipt screen at checkout. It embeds a SendTextFragment that gets this
 * fragment's arguments, sets the shared checkout header to the remaining balance with a Skip
 * button, and listens on the default EventBus. Skipping and a found customer both enable receipt
 * printing through the listener, while a sent-text event only shows a toast.
 */
package unnamed;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.ui.common.SendTextFragment;

import org.greenrobot.eventbus.ThreadMode;

public class EmailReceiptFragment extends CheckoutFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.email_order_receipt_fragment, container, false);

        SendTextFragment sendEmailFragment = new SendTextFragment();
        sendEmailFragment.setArguments(getArguments());
        // replace swaps out any fragment already in that container, so recreating the view does
        // not stack a second send form.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.send_email_fragment_layout, sendEmailFragment, sendEmailFragment.getClass().getSimpleName())
                .commit();


        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        CheckoutListener listener = getListener();
        listener.createImageButton(true, false);
        listener.createTextButton(true, getString(R.string.Skip), this::onSkipClicked);
        listener.setTitleText(getString(R.string.BalanceRemaining));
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
        // Registration is paired with the unregister in onStop, so events reach this fragment only
        // while it is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * MAIN thread mode delivers both handlers on the main thread, so they may touch views and show
     * toasts.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SmsSentEvent event) {
        Logger.debug("text sent event");
        ToastUtil.showToast(getContext(), getString(R.string.TextSent));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CustomerFoundEvent event) {
        Logger.debug("Customer found event");
        close();
    }
}
