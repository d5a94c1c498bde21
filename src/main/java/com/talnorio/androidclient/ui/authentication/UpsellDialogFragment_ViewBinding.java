/*
 * Finds the navigation header and the web view inside the given root view and stores them on the
 * target fragment's fields, and clears those fields again on unbind. Each lookup throws if the id
 * is missing from the layout or the view has the wrong type, and calling unbind a second time
 * throws.
 */
package com.talnorio.androidclient.ui.authentication;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.ui.common.NavHeader;

import butterknife.internal.Utils;

public class UpsellDialogFragment_ViewBinding implements Unbinder {
  private UpsellDialogFragment target;

  public UpsellDialogFragment_ViewBinding(UpsellDialogFragment target, View source) {
    this.target = target;

    target.navHeader = Utils.findRequiredViewAsType(source, R.id.upsell_nav_header, "field 'navHeader'", NavHeader.class);
    target.webview = Utils.findRequiredViewAsType(source, R.id.upsell_webview, "field 'webview'", WebView.class);
  }

  @Override
  public void unbind() {
    UpsellDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.navHeader = null;
    target.webview = null;
  }
}
