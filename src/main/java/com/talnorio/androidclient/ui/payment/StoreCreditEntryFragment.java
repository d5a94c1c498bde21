/*
 * Looks up store credits by a code that is typed in or delivered through the scan flow. The search
 * button is enabled once the field holds at least two characters. The Enter key, the button and a
 * delivered scan string all lead to searchClicked, which trims and checks the text, shows loading
 * and calls StoreCreditApi with one cached callback. That callback clears loading and then shows
 * an error, applies a single exact match, passes a result list to the listener, or reports that
 * nothing was found. The scan button appears only when the terminal feature config is enabled, and
 * each ItemListener callback enables it again.
 */
package com.talnorio.androidclient.ui.payment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.storecredit.StoreCredit;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.common.BaseActivity;
import com.talnorio.androidclient.ui.common.ImageViewButton;

import unnamed.CheckoutFragment;
import unnamed.ItemListener;
import unnamed.Logger;
import unnamed.CallbackType;
import unnamed.StoreCreditApi;
import unnamed.StoreCreditResponse;
import unnamed.WrappedException;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Entry by code
 */
public class StoreCreditEntryFragment extends CheckoutFragment implements ItemListener {
    @BindView(R.id.store_credit_entry_edit_text)
    AppCompatEditText entryEditText;

    @BindView(R.id.store_credit_entry_search_button)
    TextView searchButton;

    @BindView(R.id.store_credit_entry_or_text)
    TextView textOR;

    @BindView(R.id.store_credit_entry_scan_text)
    TextView textScan;

    @BindView(R.id.store_credit_entry_barcode_button)
    ImageViewButton btnScan;

    /**
     * Built once on the first search and reused afterwards; it rereads entryEditText when the
     * response arrives, so the exact-match check uses the field's text at that moment.
     */
    private Callback<StoreCreditResponse> searchCallback;

    public StoreCreditEntryFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.store_credit_entry_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Stays disabled until afterTextChanged sees at least two characters.
        searchButton.setEnabled(false);
        entryEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Disabled before every edit and re-enabled after it if the length is 2 or more.
                // That length includes spaces, so " a" enables the button, but searchClicked trims
                // it to "a" and rejects it as too short.
                searchButton.setEnabled(false);
            }

            @Override
            public void afterTextChanged(Editable s) {
                searchButton.setEnabled(s.length() >= 2);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
        });
        entryEditText.setOnKeyListener(this::handleEnterKey);

        setupScanButton();
    }

    private boolean handleEnterKey(View v, int keyCode, KeyEvent event) {
        // Handles only the key-down of Enter and consumes it; every other key event returns false,
        // so normal typing goes on.
        if((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
            searchClicked();
            return true;
        }
        return false;
    }

    private void setupScanButton() {
        // With the config disabled, the "or" and scan labels and the scan button are all hidden;
        // otherwise the button is shown and given its click handler.
        if (!talnorio.getInstance().getTerminalFeature().getConfig().isEnabled()) {
            textOR.setVisibility(View.GONE);
            textScan.setVisibility(View.GONE);
            btnScan.setVisibility(View.GONE);
        } else {
            btnScan.setVisibility(View.VISIBLE);
            btnScan.setOnClickListener(this::onScanButtonClicked);
        }
    }

    private void onScanButtonClicked(View btn) {
        // The button is disabled while the scan fragment is open; addItem or setFilter, reached
        // through every ItemListener callback, enables it again.
        btnScan.setEnabled(false);
        if (getActivity() instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) getActivity();
            talnorio.getInstance().getTerminalFeature().getConfig()
                    .createFragment(activity, this, CallbackType.Target);
        }
    }

    /**
     * clearFilter forwards to setFilter and removeItem forwards to addItem, so all four callbacks
     * share the same re-enable path.
     */
    @Override
    public void clearFilter(String s) {
        setFilter(s);
    }

    @Override
    public void removeItem(WrappedException s) {
        addItem(s);
    }

    @Override
    public void addItem(WrappedException s) {
        // A wrapped exception from the scan flow is only logged; the user sees no message.
        btnScan.setEnabled(true);
        Logger.infoThrowable(s);
    }

    @Override
    public void setFilter(String s) {
        btnScan.setEnabled(true);
        // A null or empty result just re-enables the button. Otherwise the text goes into the
        // field, which fires the text watcher, and a search starts right away.
        if (TextUtils.isEmpty(s)) {
            return;
        }
        entryEditText.setText(s);
        searchClicked();
    }

    @Override
    public void onResume() {
        super.onResume();
        getListener().createImageButton(true, false);
        getListener().createTextButton(false, null, null);
    }

    @OnClick(R.id.store_credit_entry_search_button)
    void searchClicked() {
        // The keyboard is hidden before the check, so even a rejected search closes it.
        hideKeyboard();

        String search = entryEditText.getText().toString().trim();
        // The check runs on the trimmed text: "  A " becomes "A" and shows the too-short error
        // instead of calling the API.
        if(search.length() < 2) {
            showMessageWithTitle(getString(R.string.Error), getString(R.string.SearchTooShort));
            return;
        }

        // Loading is cleared in both onResponse and onFailure.
        setLoading(true);
        StoreCreditApi.getCreditsByCode(search, getSearchCallback());
    }

    private Callback<StoreCreditResponse> getSearchCallback() {
        if(searchCallback == null) {
            searchCallback = new Callback<StoreCreditResponse>() {
                @Override
                public void onResponse(Call<StoreCreditResponse> call, Response<StoreCreditResponse> response) {
                    setLoading(false);
                    // An unsuccessful or not-OK response shows an error message and ends.
                    if(!response.isSuccessful()) {
                        showMessageWithTitle(getString(R.string.Error), response.message());
                        return;
                    }

                    StoreCreditResponse creditResponse = response.body();
                    // An HTTP success can still carry an error in the body, so the response's own
                    // OK flag is checked next.
                    if(!creditResponse.isResponseOK()) {
                        showMessageWithTitle(getString(R.string.Error), creditResponse.errorMessage());
                        return;
                    }

                    if(creditResponse.getStoreCredits().size() > 0) {
                        // If there is only 1 item and the code is an exact match select automatically
                        if(creditResponse.getStoreCredits().size() == 1) {
                            StoreCredit credit = creditResponse.getStoreCredits().get(0);
                            String search = entryEditText.getText().toString().trim();

                            if(credit.getBarCode().equalsIgnoreCase(search)) {
                                getListener().onStoreCreditApplied(credit);
                                return;
                            }
                        }

                        getListener().onStoreCreditsLoaded(creditResponse.getStoreCredits());
                    } else {
                        showMessage(getString(R.string.NoResultsFound));
                    }
                }

                @Override
                public void onFailure(Call<StoreCreditResponse> call, Throwable t) {
                    setLoading(false);
                    showMessageWithTitle(getString(R.string.Error), t.getLocalizedMessage());
                }
            };
        }
        return searchCallback;
    }
}
