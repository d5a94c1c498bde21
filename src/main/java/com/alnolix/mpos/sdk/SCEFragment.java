/*
 * Shows a secure card entry web page for one payment request and passes the card details the page
 * returns to the payment layer. A static newInstance stores one of four request types in the
 * arguments, and onCreateView reads it back (or reads every saved field on recreation). It copies
 * amount, type and locale out through applyRequest, fetches the page HTML from native code and
 * loads it into the WebView. The page calls the WebAppInterface bridge, whose chargeNow registers
 * the host's TransactionCallback under the page's token ID and starts the matching transaction.
 * onSaveInstanceState, onStart and onDetach carry this state across recreation and decide whether
 * leaving aborts the transaction or reports code 4945.
 */
package com.alnolix.mpos.sdk;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alnolix.mpos.sdk.callbacks.TransactionCallback;
import com.alnolix.mpos.sdk.constants.TransactionType;
import com.alnolix.mpos.sdk.data.Amount;
import com.alnolix.mpos.sdk.jni.GetSecureCardEntryPageCallback;
import com.alnolix.mpos.sdk.jni.NativeHelper;
import com.alnolix.mpos.sdk.request.SCECreditAuthTransactionRequest;
import com.alnolix.mpos.sdk.request.SCECreditRefundTransactionRequest;
import com.alnolix.mpos.sdk.request.SCECreditSaleTransactionRequest;
import com.alnolix.mpos.sdk.request.SCETransactionRequest;

import java.util.Locale;

import unnamed.SceWebChromeClient;
import unnamed.SceWebViewClient;

public class SCEFragment extends Fragment {

    /**
     * Argument keys: each newInstance writes one of these four, and onCreateView checks them in
     * this same order, so only the first key present is read.
     */
    private static final String ARGKEY_SCE_TRANSACTION_REQUEST = "ARGKEY_SCE_TRANSACTION_REQUEST";
    private static final String ARGKEY_SCE_CREDIT_SALE_TRANSACTION_REQUEST = "ARGKEY_SCE_CREDIT_SALE_TRANSACTION_REQUEST";
    private static final String ARGKEY_SCE_CREDIT_AUTH_TRANSACTION_REQUEST = "ARGKEY_SCE_CREDIT_AUTH_TRANSACTION_REQUEST";
    private static final String ARGKEY_SCE_CREDIT_REFUND_TRANSACTION_REQUEST = "ARGKEY_SCE_CREDIT_REFUND_TRANSACTION_REQUEST";
    /**
     * The value stored under SAVEKEY_RECREATED_ON_ORIENTATION_CHANGE is written from
     * destroyedOnOrientationChange and read back into recreatedOnOrientationChange by the next
     * instance.
     */
    private static final String SAVEKEY_RECREATED_ON_ORIENTATION_CHANGE = "SAVEKEY_RECREATED_ON_ORIENTATION_CHANGE";
    private static final String SAVEKEY_SCE_TRANSACTION_REQUEST = "SAVEKEY_SCE_TRANSACTION_REQUEST";
    private static final String SAVEKEY_SCE_CREDIT_SALE_TRANSACTION_REQUEST = "SAVEKEY_SCE_CREDIT_SALE_TRANSACTION_REQUEST";
    private static final String SAVEKEY_SCE_CREDIT_AUTH_TRANSACTION_REQUEST = "SAVEKEY_SCE_CREDIT_AUTH_TRANSACTION_REQUEST";
    private static final String SAVEKEY_SCE_CREDIT_REFUND_TRANSACTION_REQUEST = "SAVEKEY_SCE_CREDIT_REFUND_TRANSACTION_REQUEST";
    private static final String SAVEKEY_SCE_KEY_REF_ID = "SAVEKEY_SCE_KEY_REF_ID";
    private static final String SAVEKEY_IS_PAGE_LOADED = "SAVEKEY_IS_PAGE_LOADED";
    private static final String SAVEKEY_IS_PROGRESS_SHOWN = "SAVEKEY_IS_PROGRESS_SHOWN";
    private static final String SAVEKEY_PROGRESS_MESSAGE = "SAVEKEY_PROGRESS_MESSAGE";
    private static final String SAVEKEY_TRANSACTION_CAN_BE_ABORTED = "SAVEKEY_TRANSACTION_CAN_BE_ABORTED";

    /**
     * On a fresh start only the request named by the arguments is set; after recreation each is
     * read from its own save key, and the others come back null.
     */
    public SCETransactionRequest transactionRequest;
    public SCECreditSaleTransactionRequest creditSaleRequest;
    public SCECreditAuthTransactionRequest creditAuthRequest;
    public SCECreditRefundTransactionRequest creditRefundRequest;
    public WebView webView;
    /**
     * Filled by applyRequest; locale is only set for credit sale and credit auth requests, and a
     * null locale is sent to the page fetch as an empty string.
     */
    public Amount amount;
    public TransactionType transactionType;
    public Locale locale;
    public TransactionCallback callback;
    /**
     * Token ID passed in by chargeNow; once set, onStart registers the callback under it again,
     * and it survives recreation through saved state.
     */
    public String keyRefId;
    public View progressView;
    /**
     * Read from saved state in onCreateView, false on a fresh start, and returned to the page by
     * shouldRestoreState.
     */
    public boolean recreatedOnOrientationChange;
    /**
     * Only onSaveInstanceState assigns this; when true, onDetach neither aborts nor reports code
     * 4945.
     */
    public boolean destroyedOnOrientationChange;
    public TextView progressMessageView;
    /**
     * When restored as true, onCreateView does not fetch the page again and relies on the WebView
     * state restored from the bundle.
     */
    public boolean pageLoaded;
    public boolean progressShown;
    public String progressMessage;
    /**
     * Becomes true in chargeNow; onDetach uses it to choose between aborting the running
     * transaction and reporting code 4945 to the host.
     */
    public boolean transactionAbortable;

    public SCEFragment() {
        //no-op
    }

    /**
     * A null request throws IllegalArgumentException before any arguments are set; the request is
     * stored as a Parcelable so it can be read back after the fragment is recreated. The other
     * three overloads follow the same pattern with their own key.
     */
    public static SCEFragment newInstance(final SCETransactionRequest request) {
        final SCEFragment fragment = new SCEFragment();
        if (request == null) {
            throw new IllegalArgumentException("Transaction request cannot be null");
        }
        final Bundle args = new Bundle();
        args.putParcelable(ARGKEY_SCE_TRANSACTION_REQUEST, request);
        fragment.setArguments(args);
        return fragment;
    }

    public static SCEFragment newInstance(final SCECreditSaleTransactionRequest request) {
        final SCEFragment fragment = new SCEFragment();
        if (request == null) {
            throw new IllegalArgumentException("Transaction request cannot be null");
        }
        final Bundle args = new Bundle();
        args.putParcelable(ARGKEY_SCE_CREDIT_SALE_TRANSACTION_REQUEST, request);
        fragment.setArguments(args);
        return fragment;
    }

    public static SCEFragment newInstance(final SCECreditAuthTransactionRequest request) {
        final SCEFragment fragment = new SCEFragment();
        if (request == null) {
            throw new IllegalArgumentException("Transaction request cannot be null");
        }
        final Bundle args = new Bundle();
        args.putParcelable(ARGKEY_SCE_CREDIT_AUTH_TRANSACTION_REQUEST, request);
        fragment.setArguments(args);
        return fragment;
    }

    public static SCEFragment newInstance(final SCECreditRefundTransactionRequest request) {
        final SCEFragment fragment = new SCEFragment();
        if (request == null) {
            throw new IllegalArgumentException("Transaction request cannot be null");
        }
        final Bundle args = new Bundle();
        args.putParcelable(ARGKEY_SCE_CREDIT_REFUND_TRANSACTION_REQUEST, request);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A null argument changes nothing, which lets the restore path call this once for each of the
     * four saved requests, where only the non-null one takes effect. The instanceof checks are
     * separate ifs, not else-ifs, so an object matching several would end with the last matching
     * branch's values. Locale is never cleared here, only overwritten by the credit sale and
     * credit auth branches.
     */
    public final void applyRequest(final Object request) {
        if (request != null) {
            if (request instanceof SCETransactionRequest) {
                final SCETransactionRequest safRequest = (SCETransactionRequest) request;
                amount = safRequest.getAmount();
                transactionType = safRequest.getType();
            }
            if (request instanceof SCECreditSaleTransactionRequest) {
                final SCECreditSaleTransactionRequest creditSaleTransactionRequest = (SCECreditSaleTransactionRequest) request;
                amount = creditSaleTransactionRequest.getAmount();
                transactionType = creditSaleTransactionRequest.getType();
                locale = creditSaleTransactionRequest.getLocale();
            }
            if (request instanceof SCECreditAuthTransactionRequest) {
                final SCECreditAuthTransactionRequest creditAuthTransactionRequest = (SCECreditAuthTransactionRequest) request;
                amount = creditAuthTransactionRequest.getAmount();
                transactionType = creditAuthTransactionRequest.getType();
                locale = creditAuthTransactionRequest.getLocale();
            }
            if (request instanceof SCECreditRefundTransactionRequest) {
                final SCECreditRefundTransactionRequest creditRefundTransactionRequest = (SCECreditRefundTransactionRequest) request;
                amount = creditRefundTransactionRequest.getAmount();
                transactionType = creditRefundTransactionRequest.getType();
            }
        }
    }

    /**
     * The host must implement TransactionCallback or attaching throws. onCreateView, chargeNow and
     * onDetach all use the callback stored here, and onAttach runs before them in the fragment
     * lifecycle.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof TransactionCallback) {
            callback = (TransactionCallback) context;
        } else {
            throw new RuntimeException(
                    context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the recreated flag is read before the views exist; the rest of the saved state is
        // read further down once webView has been found, because webView.restoreState needs it.
        if (savedInstanceState != null) {
            recreatedOnOrientationChange = savedInstanceState.getBoolean(SAVEKEY_RECREATED_ON_ORIENTATION_CHANGE);
        }

        View view = inflater.inflate(R.layout.fragment_sce, container, false);

        progressView = view.findViewById(R.id.sce_progress_view);
        progressMessageView = view.findViewById(R.id.tv_progress_msg);

        webView = view.findViewById(R.id.wv_secure_card_entry);

        // Fresh start: take the request from the arguments. If none of the four keys is present,
        // amount stays null and the check further down throws IllegalArgumentException.
        if (savedInstanceState == null) {
            if (getArguments().containsKey(ARGKEY_SCE_TRANSACTION_REQUEST)) {
                transactionRequest = getArguments().getParcelable(ARGKEY_SCE_TRANSACTION_REQUEST);
                applyRequest(transactionRequest);
            } else if (getArguments().containsKey(ARGKEY_SCE_CREDIT_SALE_TRANSACTION_REQUEST)) {
                creditSaleRequest = getArguments().getParcelable(ARGKEY_SCE_CREDIT_SALE_TRANSACTION_REQUEST);
                applyRequest(creditSaleRequest);
            } else if (getArguments().containsKey(ARGKEY_SCE_CREDIT_AUTH_TRANSACTION_REQUEST)) {
                creditAuthRequest = getArguments().getParcelable(ARGKEY_SCE_CREDIT_AUTH_TRANSACTION_REQUEST);
                applyRequest(creditAuthRequest);
            } else if (getArguments().containsKey(ARGKEY_SCE_CREDIT_REFUND_TRANSACTION_REQUEST)) {
                creditRefundRequest = getArguments().getParcelable(ARGKEY_SCE_CREDIT_REFUND_TRANSACTION_REQUEST);
                applyRequest(creditRefundRequest);
            }
        } else {
            // Recreation: restore the WebView's saved state, then every saved field; the three
            // null requests pass harmlessly through applyRequest.
            webView.restoreState(savedInstanceState);
            transactionRequest = savedInstanceState.getParcelable(SAVEKEY_SCE_TRANSACTION_REQUEST);
            applyRequest(transactionRequest);
            creditSaleRequest = savedInstanceState.getParcelable(SAVEKEY_SCE_CREDIT_SALE_TRANSACTION_REQUEST);
            applyRequest(creditSaleRequest);
            creditAuthRequest = savedInstanceState.getParcelable(SAVEKEY_SCE_CREDIT_AUTH_TRANSACTION_REQUEST);
            applyRequest(creditAuthRequest);
            creditRefundRequest = savedInstanceState.getParcelable(SAVEKEY_SCE_CREDIT_REFUND_TRANSACTION_REQUEST);
            applyRequest(creditRefundRequest);
            keyRefId = savedInstanceState.getString(SAVEKEY_SCE_KEY_REF_ID);
            pageLoaded = savedInstanceState.getBoolean(SAVEKEY_IS_PAGE_LOADED);
            progressShown = savedInstanceState.getBoolean(SAVEKEY_IS_PROGRESS_SHOWN);
            progressMessage = savedInstanceState.getString(SAVEKEY_PROGRESS_MESSAGE);
            transactionAbortable = savedInstanceState.getBoolean(SAVEKEY_TRANSACTION_CAN_BE_ABORTED);
        }

        // JavaScript must be enabled for the page to reach the Android bridge.
        // LOAD_CACHE_ELSE_NETWORK uses a cached copy of a resource when one exists, even an
        // expired one.
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        webView.setWebViewClient(new SceWebViewClient(this));
        webView.setWebChromeClient(new SceWebChromeClient(this));
        // One bridge object is registered under the JavaScript name Android, built from the first
        // non-null request in the same priority as the argument keys. Its constructor sets the
        // flag that chargeNow uses to pick the transaction call.
        if(transactionRequest != null){
            webView.addJavascriptInterface(new WebAppInterface(transactionRequest),"Android");
        } else if (creditSaleRequest != null) {
            webView.addJavascriptInterface(new WebAppInterface(creditSaleRequest),"Android");
        } else if (creditAuthRequest != null) {
            webView.addJavascriptInterface(new WebAppInterface(creditAuthRequest),"Android");
        } else if (creditRefundRequest != null){
            webView.addJavascriptInterface(new WebAppInterface(creditRefundRequest),"Android");
        }

        // The page is fetched only when not already loaded. Amount is required here because its
        // total is part of the page request.
        if (!pageLoaded) {
            if (amount == null) {
                throw new IllegalArgumentException("Amount cannot be null");
            }

            // The progress view hides the WebView while the page is fetched, and 1405 goes to the
            // host as a progress update.
            showProgress(getString(R.string.progress_fetching_secure_web_page));
            callback.updateProgress(1405, null);
            // The page request carries the transaction type, amount total and locale text, and the
            // HTML arrives asynchronously in done.
            NativeHelper.getSecureCardEntryPage("Android", transactionType, "SecureCardEntry", amount.getTotal(), "Note", (locale != null ? locale.toString() : ""), new GetSecureCardEntryPageCallback() {
                @Override
                public void done(final String response, Integer error) {
                    // With error 0 the HTML is loaded using the server URL plus the asset path as
                    // its base, so relative references in the page resolve against the server. Any
                    // other code is passed to the host, unless onDetach has already cleared
                    // callback.
                    if (error.intValue() == 0) {
                        String serverUrl = Ingenico.getInstance().getServerUrl();
                        String ASSET_PATH = "/wsapi/Assets/";
                        webView.loadDataWithBaseURL(serverUrl + ASSET_PATH, response, "text/html", "utf-8", "");
                        return;
                    }

                    if (callback != null) {
                        callback.done(error, null);
                    }
                }
            });
        } else {
            //page will have loaded

            if (progressShown) {
                //progress was shown
                showProgress(progressMessage);
            } else {
                //web view was shown
                showWebView();
            }
        }

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.wtf("SecureCardEntry","onDetach::mDestroyedOnOrientationChange::" + destroyedOnOrientationChange);
        //if destroyedonOrientationChange so dont abort transaction or else does
        if(!destroyedOnOrientationChange){
            //only abort if transaction abortable is true
            if (transactionAbortable) {
                // Once chargeNow has started a transaction, leaving asks the payment layer to
                // abort it; before that, the host is told directly with code 4945.
                Ingenico.getInstance().payment().abortTransaction();
            } else {
                callback.done(4945, null);
            }
        }
        // Cleared last, so the page-fetch done handler, which checks for null, reports nothing to
        // a host that has gone.
        callback = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        //When mDestroyedonOrientationChange = false, it means the activity has been destroyed.
        //When mDestroyedonOrientationChange = true, it means that only the fragment has been destroyed because of an orientation change

        int config = this.getActivity().getChangingConfigurations(); //get the config which has been changed
        // Tests bit 0x80 of the activity's changing-configurations mask: a mask of 0x480 gives
        // 0x80 and true, while 0x400 or 0 gives 0 and false.
        destroyedOnOrientationChange = (0x80 ==
                (config &
                        0x80));

        outState.putBoolean(SAVEKEY_RECREATED_ON_ORIENTATION_CHANGE, destroyedOnOrientationChange);
        outState.putParcelable(SAVEKEY_SCE_TRANSACTION_REQUEST, transactionRequest);
        outState.putParcelable(SAVEKEY_SCE_CREDIT_SALE_TRANSACTION_REQUEST, creditSaleRequest);
        outState.putParcelable(SAVEKEY_SCE_CREDIT_AUTH_TRANSACTION_REQUEST, creditAuthRequest);
        outState.putParcelable(SAVEKEY_SCE_CREDIT_REFUND_TRANSACTION_REQUEST, creditRefundRequest);
        outState.putString(SAVEKEY_SCE_KEY_REF_ID, keyRefId);
        outState.putBoolean(SAVEKEY_IS_PAGE_LOADED, pageLoaded);
        outState.putBoolean(SAVEKEY_IS_PROGRESS_SHOWN, progressShown);
        outState.putString(SAVEKEY_PROGRESS_MESSAGE, progressMessage);
        outState.putBoolean(SAVEKEY_TRANSACTION_CAN_BE_ABORTED, transactionAbortable);
        // The WebView state shares the bundle with the keys above; onCreateView restores it before
        // reading them.
        webView.saveState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // After recreation keyRefId comes from saved state, so the new host is registered again
        // for the transaction that chargeNow started; before chargeNow runs it is null and nothing
        // is registered.
        if (keyRefId != null) {
            Ingenico.getInstance().payment().registerCallback(keyRefId, callback);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * The fields change at once on the caller's thread, so a later onSaveInstanceState captures
     * them. The view swap is posted to the UI thread because chargeNow calls this from the
     * WebView's JavaScript bridge thread. With no activity only the fields change, and a null
     * message shows the default text but is stored as null.
     */
    public final void showProgress(final String message) {
        progressShown = true;
        progressMessage = message;

        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressMessageView.setText(message != null ? message : "Please Wait...");
                    progressView.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    /**
     * Only clears progressShown and keeps progressMessage; the view swap is posted to the UI
     * thread for the same reason as in showProgress.
     */
    public final void showWebView() {
        progressShown = false;

        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressView.setVisibility(View.INVISIBLE);
                    webView.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Each constructor stores one request. The three credit constructors also set their flag; the
     * plain constructor sets none, which sends chargeNow to its final branch.
     */
    public class WebAppInterface {
        public SCETransactionRequest transactionRequest;
        public SCECreditSaleTransactionRequest creditSaleRequest;
        public SCECreditAuthTransactionRequest creditAuthRequest;
        public SCECreditRefundTransactionRequest creditRefundRequest;
        public boolean isCreditSale = false;
        public boolean isCreditRefund = false;
        public boolean isCreditAuth = false;

        public WebAppInterface(SCETransactionRequest transactionRequest) {
            this.transactionRequest = transactionRequest;
        }

        public WebAppInterface(SCECreditSaleTransactionRequest creditSaleTransactionRequest) {
            this.creditSaleRequest = creditSaleTransactionRequest;
            this.isCreditSale = true;
        }

        public WebAppInterface(SCECreditAuthTransactionRequest creditAuthTransactionRequest) {
            this.creditAuthRequest = creditAuthTransactionRequest;
            this.isCreditAuth = true;
        }

        public WebAppInterface(SCECreditRefundTransactionRequest creditRefundTransactionRequest) {
            this.creditRefundRequest = creditRefundTransactionRequest;
            this.isCreditRefund = true;
        }

		/**
		 * Called by the page with the entered card fields and a token ID. The abort flag and
		 * keyRefId are set first, so a detach from here on aborts and a recreation registers again
		 * under the token. The callback is registered before the transaction is started, so the
		 * host is already bound to the token when processing begins.
		 */
		@JavascriptInterface
        public void chargeNow(final String creditCardNumber, final String cardExpMonth, final String cardSecurityCode, final String secureTokenID) {
            Log.d("SecureCardEntry","Enter ChargeNow");
            transactionAbortable = true;
            keyRefId = secureTokenID;

            // getString needs the fragment to be attached; the progress view replaces the page
            // while the payment runs.
            showProgress(getString(R.string.progress_processing_secure_card_payment));

            Ingenico.getInstance().payment().registerCallback(keyRefId, callback);
            Log.d("SecureCardEntry","Registered for SCE response");

            // The flag set by the constructor picks the call; the request fields other than the
            // one the constructor set are null, so each branch may only use its own field.
            if(isCreditSale){
                Log.d("SecureCardEntry","Entered credit sale");
                Log.d("SecureCardEntry","Amount Total in request::" + creditSaleRequest.getAmount().getTotal());
                Ingenico.getInstance().payment().processSecureCardEntryCreditSaleTransaction(creditSaleRequest, creditCardNumber, cardExpMonth, cardSecurityCode);
            } else if(isCreditAuth){
                Log.d("SecureCardEntry","Entered credit auth");
                Log.d("SecureCardEntry","Amount Total in request::" + creditAuthRequest.getAmount().getTotal());
                Ingenico.getInstance().payment().processSecureCardEntryCreditAuthTransaction(creditAuthRequest, creditCardNumber, cardExpMonth, cardSecurityCode);
            } else if(isCreditRefund){
                Log.d("SecureCardEntry","Entered credit refund");
                Log.d("SecureCardEntry","Amount Total in request::" + creditRefundRequest.getAmount().getTotal());
                Ingenico.getInstance().payment().processSecureCardEntryCreditRefundTransaction(creditRefundRequest, creditCardNumber, cardExpMonth, cardSecurityCode);
            } else{
                Log.d("SecureCardEntry","Entered sale");
                Log.d("SecureCardEntry","Amount Total in request::" + transactionRequest.getAmount().getTotal());
                Ingenico.getInstance().payment().processSecureCardEntryTransaction(transactionRequest, creditCardNumber, cardExpMonth, cardSecurityCode);
            }
        }

        @JavascriptInterface
        public void showToast(String toast) {
        }

        /**
         * Lets the page ask whether this instance was rebuilt from state saved by
         * onSaveInstanceState; it returns false on a fresh start.
         */
        @JavascriptInterface
        public boolean shouldRestoreState() {
            Log.d("SecureCardEntry","shouldRestoreState::" + recreatedOnOrientationChange);
            return recreatedOnOrientationChange;
        }

    }
}
