/*
 * Shows the terms of service for the current server environment in a WebView and collects a
 * signature before they can be accepted. Events from the signature pad toggle Accept and Decline.
 * Accept uploads the signature as a Base64 PNG and, on any response, marks the merchant's terms
 * "Accepted" and finishes with result 5. Decline marks them "Declined" and finishes with result 6.
 */
package com.talnorio.androidclient.ui.authentication;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.talnorio.androidclient.R;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.common.BaseActivity;
import com.talnorio.androidclient.ui.common.SignatureCaptureLayout;

import unnamed.Analytics;
import unnamed.AuthenticationApi;
import unnamed.BaseResponse;
import unnamed.BitmapUtils;
import unnamed.Logger;
import unnamed.ServerEnvironment;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TermsOfServiceActivity extends BaseActivity implements SignaturePad.OnSignedListener {

  @BindView(R.id.terms_of_service_webview) WebView webview;
  @BindView(R.id.terms_of_service_signature_field) SignatureCaptureLayout signatureField;
  @BindView(R.id.tos_skip_button) TextView skipButton;
  @BindView(R.id.tos_decline_button) TextView declineButton;
  @BindView(R.id.tos_accept_button) TextView acceptButton;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.terms_of_service_layout);

    ButterKnife.bind(this);

    WebSettings webSettings = webview.getSettings();
    webSettings.setJavaScriptEnabled(true);

    webview.setWebChromeClient(new WebChromeClient() {
      public void onProgressChanged (WebView view, int newProgress) {
        System.out.println(newProgress);
      }
    });
    // The loading state is switched on before the page load and off again in onPageFinished.
    setLoading(true);
    webview.setWebViewClient(new WebViewClient() {
      @Override
      public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        setLoading(false);
      }
    });
    // The URL is termsUrl of ServerEnvironment.getCurrent, so a different server environment shows
    // a different page.
    webview.loadUrl(tosUrl(this));
    // Accept stays disabled until the pad reports a finished signature.
    acceptButton.setEnabled(false);
    signatureField.setSignatureListener(this);
  }

  private static String tosUrl(Context context) {
    return ServerEnvironment.getCurrent(context).termsUrl;
  }

  @Override
  public void onStartSigning() {
    declineButton.setEnabled(false);
    acceptButton.setEnabled(false);
  }

  @Override
  public void onSigned() {
    declineButton.setEnabled(true);
    acceptButton.setEnabled(true);
  }

  private void disableAcceptButton() {
    acceptButton.setEnabled(false);
  }

  @Override
  public void onClear() {
    runOnUiThread(this::disableAcceptButton);
  }

  @OnClick(R.id.tos_accept_button) public void onAcceptClicked() {
    Analytics.instance.logEvent(2, "accept_tos");
    setLoading(true);
    Bitmap signatureBitmap = signatureField.getSignatureBitmap();
    // With no bitmap the request is skipped and the loading state is undone before the message is
    // shown.
    if (signatureBitmap != null) {
      AuthenticationApi.acceptTos(
          BitmapUtils.toBase64Png(signatureBitmap), saveSignatureCallback
      );
    } else {
      setLoading(false);
      showMessage("Empty Signature");
    }
  }

  @OnClick(R.id.tos_decline_button) public void onDeclineClicked() {
    Analytics.instance.logEvent(2, "decline_tos");
    setLoading(true);
    // The decline is recorded only on the local merchant details; nothing is sent to the server
    // here.
    talnorio.getInstance().getAppComponent().getMerchantData().merchantDetails()
        .setTosAccepted("Declined");
    setResult(6);
    finish();
  }

  private final Callback<BaseResponse> saveSignatureCallback =
      new Callback<BaseResponse>() {
        // Any HTTP response leads to finishAccepted, whatever its status or body. Only a transport
        // failure keeps the user here with a message.
        @Override public void onResponse(Call<BaseResponse> call,
                                         Response<BaseResponse> response) {
          runOnUiThread(this::finishAccepted);
        }

        @Override public void onFailure(Call<BaseResponse> call, Throwable t) {
          Logger.debug(t.toString());
          runOnUiThread(() -> {
            setLoading(false);
            showMessage("Could not save signature");
          });
        }

        private void finishAccepted() {
          // Marked accepted locally once the server has responded.
          talnorio.getInstance().getAppComponent().getMerchantData().merchantDetails()
              .setTosAccepted("Accepted");
          setResult(5);
          finish();
        }
      };
}
