/*
 * Drives a card entry fragment from web page load events. A page start shows a loading message and
 * reports progress to the fragment's callback. A finish or an error reveals the web view and
 * records in pageLoaded whether loading succeeded. Every URL stays inside the same web view.
 */
package unnamed;

import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alnolix.mpos.sdk.R;
import com.alnolix.mpos.sdk.SCEFragment;

public class SceWebViewClient extends WebViewClient {
    public final SCEFragment fragment;

    public SceWebViewClient(SCEFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        Log.d("SecureCardEntry", "onPageStarted");

        // Progress is shown only while the fragment is attached, because reading its resources
        // needs an attached fragment.
        if (fragment.isAdded()) {
            fragment.showProgress(fragment.getResources().getString(R.string.progress_loading_secure_web_page));
        }

        // The callback may be null; the progress code is passed on as given.
        if (fragment.callback != null) {
            fragment.callback.updateProgress(1406, null);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        fragment.showWebView();
        fragment.pageLoaded = true;
        Log.d("SecureCardEntry", "onPageFinished");
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView webView, String url) {
        // Returning false lets the web view load every navigation itself.
        return false;
    }

    /**
     * Makes the same calls as onPageFinished, but sets pageLoaded to false where that method sets it to true.
     */
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        fragment.showWebView();
        fragment.pageLoaded = false;
    }
}
