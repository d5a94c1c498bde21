/*
 * Shows the send-email page for a closed order by nesting a SendEmailFragment inside this page and
 * waiting for word that the email went out. onCreateView inflates the layout and commits the child
 * fragment; onResume sets the delegate's button and title. Between onStart and onStop the page is
 * registered on the default EventBus, and an EmailSentEvent then shows a toast, clears the active
 * order and closes the activity.
 */
package com.talnorio.androidclient.ui.refunds;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.order.OrderDetails;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.common.SendEmailFragment;

import org.greenrobot.eventbus.ThreadMode;

import unnamed.ClosedOrderPageFragment;
import unnamed.Logger;
import unnamed.ToastUtil;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import unnamed.EmailSentEvent;

public class ClosedOrderSendEmailFragment extends ClosedOrderPageFragment {

    @BindView(R.id.send_email_fragment_layout)
    FrameLayout sendEmailFrameLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.email_order_receipt_fragment, container, false);
        SendEmailFragment sendEmailFragment = new SendEmailFragment();
        // The child is given this page's own arguments bundle, so it starts from whatever this
        // page was created with.
        sendEmailFragment.setArguments(getArguments());
        // Using replace with the class-name tag leaves exactly one child in the frame.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.send_email_fragment_layout, sendEmailFragment,
                        sendEmailFragment.getClass().getSimpleName()).commit();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        getClosedOrderDelegate().createImageButton(true, false);
        getClosedOrderDelegate().setTitleText(getString(R.string.SendEmail));
    }

    private void close() {
        // The active order is cleared before the activity finishes, so nothing still holds the
        // closed order afterwards.
        talnorio.getInstance().getOrderManager().setActiveOrder((OrderDetails) null);
        getActivity().finish();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration lasts only while the page is started, so events posted while stopped never
        // reach this page.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * MAIN thread mode runs the toast and finish on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EmailSentEvent event) {
        Logger.debug("email sent event");
        ToastUtil.showToast(getContext(), getString(R.string.EmailSent));
        close();
    }
}
