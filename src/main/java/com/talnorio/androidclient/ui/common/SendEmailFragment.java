/*
 * Shows a dialog where the user types an email address, hands it to an EmailReceiptViewModel, and
 * then looks up a customer by that address. onViewCreated gets the view model, scoped to the host
 * fragment when there is one, colours the views from its colour scheme, fills in the stored
 * address and enables the send button only while the field holds non-blank text. A click passes
 * the trimmed address to the view model's sendEmail. An EmailSentEvent, which arrives only between
 * onResume and onPause, starts a customer search with the field's text. An OK result posts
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
import unnamed.EmailReceiptViewModel;
import unnamed.EmailSentEvent;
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

public class SendEmailFragment extends SizedDialogFragment {
    @BindView(R.id.send_email_layout)
    LinearLayout sendEmailLayout;
    @BindView(R.id.send_email_enter_email_text)
    TextView enterEmailText;
    @BindView(R.id.send_email_address_edit_text)
    EditText emailEditText;
    @BindView(R.id.send_email_send_button)
    TextView emailButton;
    @BindView(R.id.send_email_email_label)
    TextView emailLabel;
    @BindView(R.id.send_email_customer_consent)
    TextView customerConsentText;
    @BindView(R.id.send_email_send_button_layout)
    RelativeLayout sendButtonLayout;


    /**
     * Narrows the base class's view model to EmailReceiptViewModel, the type that onViewCreated
     * stores through setViewModel, so callers can reach getEmail, sendEmail and getColorScheme.
     */
    @Override
    public EmailReceiptViewModel getViewModel() {
        return (EmailReceiptViewModel) super.getViewModel();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false: the container only supplies layout parameters, and the fragment
        // machinery attaches the returned view itself.
        return inflater.inflate(R.layout.send_email_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AppViewModelFactory factory = new AppViewModelFactory(talnorio.getInstance(), getArguments());
        // With a host fragment the model is owned by the host, so every opening of this dialog
        // under that host gets the same instance and the same stored email; without one it belongs
        // to this fragment.
        EmailReceiptViewModel emailReceiptViewModel = ViewModelProviders.of(getHostFragment() != null ? getHostFragment() : this, factory).get(EmailReceiptViewModel.class);
        setViewModel(emailReceiptViewModel);

        // The view model must be set before this call, because applyTheme reads getColorScheme
        // from it.
        applyTheme();
        emailEditText.setText(getViewModel().getEmail());
        showKeyboard(emailEditText);

        // RxTextView emits the current text as soon as it is subscribed, so the button state is
        // set straight away for the filled-in address and again after each edit.
        RxTextView.textChangeEvents(emailEditText).subscribe(new Consumer<TextViewTextChangeEvent>() {
            @Override
            public void accept(TextViewTextChangeEvent event) throws Exception {
                SendEmailFragment.this.onEmailChanged(event);
            }
        });
    }

    private void onEmailChanged(TextViewTextChangeEvent event) throws Exception {
        emailButton.setEnabled(event.text().toString().trim().length() > 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration lasts only while the fragment is resumed, so an EmailSentEvent posted while
        // it is paused never reaches onMessageEvent.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @OnClick(R.id.send_email_send_button)
    void sendEmail() {
        Logger.debug("onClick sendEmail");
        String enteredEmail = emailEditText.getText().toString().trim();
        getViewModel().sendEmail(enteredEmail);
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread, where the EditText can be read. The
     * address comes from the field again rather than from the event, so the search uses whatever
     * the field holds when the event arrives.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EmailSentEvent event) {
        Logger.debug("email sent event");
        String enteredEmail = emailEditText.getText().toString().trim();
        // search backend to see if we have a customer with this email
        setLoading(true);
        CustomerApi.searchCustomers(enteredEmail, callback);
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
            // An unsuccessful response and a missing body are handled the same way, through
            // onFailure with a new AppException.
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
            Logger.error("SendEmailFragment searchCustomerCallBack Error " + t.getMessage());
            setLoading(false);
        }
    };

    /**
     * Expects a CheckoutFragment parent; any other parent type is only logged. With no parent
     * fragment there is nothing to notify.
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
        if (sendEmailLayout == null)
            return;

        Context context = getContext();
        if (context == null)
            return;

        // The three Light variants share one palette and the three Dark variants share another. In
        // the dark palette the send button area uses the accent colour instead of the background
        // colour. Any other scheme value falls to default and changes nothing.
        switch (getViewModel().getColorScheme()) {
            case Light:
            case LightAccent:
            case LightHighlight: {
                sendEmailLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.talnorioLightBG));
                enterEmailText.setTextColor(ContextCompat.getColor(context, R.color.talnorioLightText));
                emailLabel.setTextColor(ContextCompat.getColor(context, R.color.talnorioLightText));
                emailEditText.setTextColor(ContextCompat.getColor(context, R.color.talnorioLightText));
                emailEditText.setBackgroundColor(ContextCompat.getColor(context, R.color.talnorioLightHighlight));
                emailEditText.setHintTextColor(ContextCompat.getColor(context, R.color.talnorioLightPlaceholder));
                customerConsentText.setTextColor(ContextCompat.getColor(context, R.color.talnorioLightPlaceholder));
                sendButtonLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.talnorioLightBG));

                break;
            }

            case Dark:
            case DarkAccent:
            case DarkHighlight: {
                sendEmailLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.talnorioDarkBG));
                enterEmailText.setTextColor(ContextCompat.getColor(context, R.color.white));
                emailLabel.setTextColor(ContextCompat.getColor(context, R.color.white));
                emailEditText.setTextColor(ContextCompat.getColor(context, R.color.talnorioDarkText));
                emailEditText.setBackgroundColor(ContextCompat.getColor(context, R.color.talnorioDarkHighlight));
                emailEditText.setHintTextColor(ContextCompat.getColor(context, R.color.talnorioDarkPlaceholder));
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
