/*
 * Shows the upgrade page for the current merchant inside a dialog whose header has a back button.
 * The page URL carries the merchant id and the current tier. A FlagHolder(true) event is posted to
 * the default EventBus before loading, and FlagHolder(false) follows when the page finishes or the
 * user goes back.
 */
package com.talnorio.androidclient.ui.authentication;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.common.NavHeader;

import org.greenrobot.eventbus.EventBus;
import unnamed.FlagHolder;
import unnamed.SizedDialogFragment;

public class UpsellDialogFragment extends SizedDialogFragment {

  @BindView(R.id.upsell_nav_header) NavHeader navHeader;
  @BindView(R.id.upsell_webview) WebView webview;

  /**
   * Kept public and empty so Android can recreate the fragment.
   */
  public UpsellDialogFragment() {}

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.upsell_webview_layout, parent, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    navHeader.setCenterTitleText(getString(R.string.UpsellTitle));
    // The header's back button ends the dialog through backTapped.
    navHeader.addLeftBackButton(this::onBackClicked);

    WebSettings webSettings = webview.getSettings();
    webSettings.setJavaScriptEnabled(true);

    webview.setWebChromeClient(new WebChromeClient() {
      public void onProgressChanged (WebView view, int newProgress) {
        System.out.println(newProgress);
      }
    });
    EventBus.getDefault().post(new FlagHolder(true));
    webview.setWebViewClient(new WebViewClient() {
      @Override
      public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        EventBus.getDefault().post(new FlagHolder(false));
      }
    });
    webview.loadUrl(buildUpgradeUrl());
  }

  private void onBackClicked(View view) {
    backTapped();
  }

  /**
   * For merchant id 42 on the Starter tier, the result ends in "?merchantId=42&tier=starter". A
   * tier not listed in the switch adds no tier parameter.
   */
  private String buildUpgradeUrl() {
    String url = "https://billing.example/upgrade" + "?merchantId="
        + talnorio.getInstance().getAppComponent().getMerchantData().getTierMerchantId();
    switch(talnorio.getInstance().getAppComponent().getMerchantData().getCurrentTier()) {
      case Free:
        url += "&tier=free";
        break;
      case Starter:
        url += "&tier=starter";
        break;
      case Standard:
        url += "&tier=standard";
        break;
      case Premium:
        url += "&tier=premium";
        break;
      default:
        break;
    }
    return url;
  }

  /**
   * Posting false here as well means that a back tap before the page finishes still follows the
   * earlier true with a false.
   */
  private void backTapped() {
    EventBus.getDefault().post(new FlagHolder(false));
    dismiss();
  }

}
