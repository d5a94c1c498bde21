/*
 * Shows a dialog where the user types a phone number, hands it to an SmsReceiptViewModel, and then
 * looks up a customer by that number. onViewCreated gets the view model, scoped to the host
 * fragment when there is one, colours the views from its colour scheme, fills in the stored phone
 * and enables the send button only while the field holds non-blank text. A click passes the
 * trimmed number to the view model's sendSms. An SmsSentEvent, which arrives only between onResume
 * and onPause, starts a customer search with the field's text. An OK result posts
 * CustomerFoundEvent, and any other parsed result enables receipt printing on the parent
 * CheckoutFragment.
 */
package com.talnorio.androidclient.ui.common;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;
import butterknife.OnClick;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.talnorio;

import org.greenrobot.eventbus.ThreadMode;

import unnamed.AppViewModelFactory;
import unnamed.AppException;
import unnamed.CheckoutFragment;
import unnamed.CustomerApi;
import unnamed.CustomerFoundEvent;
import unnamed.CustomerSearchResponse;
import unnamed.SmsReceiptViewModel;
import unnamed.SmsSentEvent;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import unnamed.Logger;
import unnamed.SizedDialogFragment;
import unnamed.ThreadUtil;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.jakewharton.rxbinding2.widget.TextViewTextChangeEvent;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import io.reactivex.functions.Consumer;

public class SendTextFragment extends SizedDialogFragment {
    @BindView(R.id.send_text_layout)
    LinearLayout sendTextLayout;
    @BindView(R.id.send_text_enter_phone_text)
    TextView enterPhoneText;
    @BindView(R.id.send_text_phone_edit_text)
    EditText phoneEditText;
    @BindView(R.id.send_text_send_button)
    TextView textButton;
    @BindView(R.id.send_text_phone_label)
    TextView phoneLabel;
    @BindView(R.id.send_text_customer_consent)
    TextView customerConsentText;
    @BindView(R.id.send_text_send_button_layout)
    RelativeLayout sendButtonLayout;

    /**
     * Narrows the base class's view model to SmsReceiptViewModel, the type that onViewCreated
     * stores through setViewModel, so getPhone, sendSms and getColorScheme can be called.
     */
    @Override
    public SmsReceiptViewModel getViewModel() {
        return (SmsReceiptViewModel) super.getViewModel();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState ) {
        // attachToRoot is false: the container only supplies layout parameters, and the fragment
        // machinery attaches the returned view itself.
        return inflater.inflate(R.layout.send_text_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AppViewModelFactory factory = new AppViewModelFactory(talnorio.getInstance(), getArguments());
        // With a host fragment the model is owned by the host, so reopening this dialog under that
        // host reuses the same instance and the same stored phone; without one it belongs to this
        // fragment.
        SmsReceiptViewModel viewModel = ViewModelProviders.of(getHostFragment() != null ? getHostFragment() : this, factory).get(SmsReceiptViewModel.class);
        setViewModel(viewModel);

        // The view model has to be set before this call, because applyTheme reads getColorScheme
        // from it.
        applyTheme();
        phoneEditText.setText(getViewModel().getPhone());
        showKeyboard(phoneEditText);

        // RxTextView emits the current text on subscription, so the button state is set at once
        // for the filled-in number and again after each edit.
        RxTextView.textChangeEvents(phoneEditText).subscribe(new Consumer<TextViewTextChangeEvent>() {
            @Override
            public void accept(TextViewTextChangeEvent event) throws Exception {
                SendTextFragment.this.onPhoneChanged(event);
            }
        });
    }

    /**
     * The button is enabled only for text that is non-empty after trimming: "  " disables it,
     * while " 5551234 " has length 7 and enables it.
     */
    private void onPhoneChanged(TextViewTextChangeEvent event) throws Exception {
        textButton.setEnabled(event.text().toString().trim().length() > 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration lasts only while the fragment is resumed, so an SmsSentEvent posted while
        // it is paused never reaches onMessageEvent.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @OnClick(R.id.send_text_send_button)
    void sendText() {
        Logger.debug("onClick sendText");
        String enteredPhone = phoneEditText.getText().toString().trim();
        getViewModel().sendSms(enteredPhone);
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread, where the EditText can be read. The
     * number is read from the field again rather than from the event, so the search uses the
     * field's contents at the time the event arrives.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SmsSentEvent event) {
        Logger.debug("text sent event");
        String enteredPhone = phoneEditText.getText().toString().trim();
        // search backend to see if we have a customer with this phone number
        setLoading(true);
        CustomerApi.searchCustomers(enteredPhone, callback);
    }

    /**
     * One callback instance serves every search this fragment starts; each search clears the
     * loading state that onMessageEvent set.
     */
    private final Callback<CustomerSearchResponse> callback = new Callback<CustomerSearchResponse>() {
        @Override
        public void onResponse(final Call<CustomerSearchResponse> call, final Response<CustomerSearchResponse> response) {
            // The response is passed to handleResponse through ThreadUtil.runInBackground instead
            // of being handled inside onResponse.
            ThreadUtil.runInBackground(() -> handleResponse(response, call));
        }

        private void handleResponse(Response<CustomerSearchResponse> response, Call<CustomerSearchResponse> call) {
            setLoading(false);
            // An unsuccessful response and an empty body both take the onFailure path with a new
            // AppException.
            if (!response.isSuccessful()) {
                onFailure(call,new AppException());
                return;
            }

            CustomerSearchResponse dr = response.body();
            if (dr == null) {
                onFailure(call,new AppException());
                return;
            }

            // A parsed body leads to exactly one of two outcomes: an OK result notifies
            // CustomerFoundEvent subscribers, and anything else lets the parent enable receipt
            // printing.
            if (dr.isResponseOK()) {
                EventBus.getDefault().post(new CustomerFoundEvent());
            } else {
                notifyParentDone();
            }
        }

        @Override
        public void onFailure(Call<CustomerSearchResponse> call, Throwable t) {
            Logger.debug("SendTextFragment searchCustomerCallBack Error " + t.getMessage());
            setLoading(false);
        }
    };

    /**
     * Expects a CheckoutFragment parent; a different parent type is logged through the
     * ClassCastException. With no parent fragment there is nothing to notify.
     */
    private void notifyParentDone() {
        Fragment parentFragment = getParentFragment();
        if (parentFragment == null)
            return;
        try {
            ((CheckoutFragment)parentFragment).getListener().setReceiptPrintEnabled(true);
        }
        catch (ClassCastException ex) {
            Logger.errorThrowable(ex);
        }
    }

    /**
     * Returns early when the views are not bound or the fragment has no context. Either way the
     * layout keeps the colours from its XML.
     */
    private void applyTheme() {
        if (sendTextLayout == null)
            return;

        Context context = getContext();
        if (context == null)
            return;

        // The three Light variants share one palette and the three Dark variants another. In the
        // dark palette the button area takes the accent colour instead of the background. Any
        // other scheme value hits default and changes nothing.
        switch (getViewModel().getColorScheme()) {
            case Light:
            case LightAccent:
            case LightHighlight: {
                sendTextLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.talnorioLightBG));
                enterPhoneText.setTextColor(ContextCompat.getColor(context, R.color.talnorioLightText));
                phoneLabel.setTextColor(ContextCompat.getColor(context, R.color.talnorioLightText));
                phoneEditText.setTextColor(ContextCompat.getColor(context, R.color.talnorioLightText));
                phoneEditText.setBackgroundColor(ContextCompat.getColor(context, R.color.talnorioLightHighlight));
                phoneEditText.setHintTextColor(ContextCompat.getColor(context, R.color.talnorioLightPlaceholder));
                customerConsentText.setTextColor(ContextCompat.getColor(context, R.color.talnorioLightPlaceholder));
                sendButtonLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.talnorioLightBG));

                break;
            }

            case Dark:
            case DarkAccent:
            case DarkHighlight: {
                sendTextLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.talnorioDarkBG));
                enterPhoneText.setTextColor(ContextCompat.getColor(context, R.color.white));
                phoneLabel.setTextColor(ContextCompat.getColor(context, R.color.white));
                phoneEditText.setTextColor(ContextCompat.getColor(context, R.color.talnorioDarkText));
                phoneEditText.setBackgroundColor(ContextCompat.getColor(context, R.color.talnorioDarkHighlight));
                phoneEditText.setHintTextColor(ContextCompat.getColor(context, R.color.talnorioDarkPlaceholder));
                customerConsentText.setTextColor(ContextCompat.getColor(context, R.color.talnorioDarkPlaceholder));
                sendButtonLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.talnorioDarkAccent));

                break;
            }

            default: {
                break;
            }
        }
    }
}
