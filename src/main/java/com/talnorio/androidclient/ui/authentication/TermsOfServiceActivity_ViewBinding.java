/*
 * Binds TermsOfServiceActivity's web view, signature area and three buttons, and routes taps on
 * Decline and Accept to onDeclineClicked and onAcceptClicked. Skip is bound only as a field, so
 * taps on it reach no handler set here.
 */
package com.talnorio.androidclient.ui.authentication;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.ui.common.SignatureCaptureLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class TermsOfServiceActivity_ViewBinding implements Unbinder {
  private TermsOfServiceActivity target;

  /**
   * Like acceptButtonView, this field is kept only so unbind can detach the click listener.
   */
  private View declineButtonView;

  private View acceptButtonView;

  public TermsOfServiceActivity_ViewBinding(final TermsOfServiceActivity target,
      View source) {
    this.target = target;

    target.webview = Utils.findRequiredViewAsType(source, R.id.terms_of_service_webview, "field 'webview'", WebView.class);
    target.signatureField = Utils.findRequiredViewAsType(source, R.id.terms_of_service_signature_field, "field 'signatureField'", SignatureCaptureLayout.class);
    View view;
    // A single lookup feeds both the field, through castView, and the listener.
    view = Utils.findRequiredView(source, R.id.tos_decline_button, "field 'declineButton' and method 'onDeclineClicked'");
    target.declineButton = Utils.castView(view, R.id.tos_decline_button, "field 'declineButton'", TextView.class);
    declineButtonView = view;
    // The debouncing listener drops taps that arrive before its posted re-enable runs, so a second
    // tap on a button within that window does not call the handler again.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDeclineClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.tos_accept_button, "field 'acceptButton' and method 'onAcceptClicked'");
    target.acceptButton = Utils.castView(view, R.id.tos_accept_button, "field 'acceptButton'", TextView.class);
    acceptButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAcceptClicked();
      }
    });
    target.skipButton = Utils.findRequiredViewAsType(source, R.id.tos_skip_button, "field 'skipButton'", TextView.class);
  }

  @Override
  public void unbind() {
    // Clearing target first makes a second unbind throw. The fields are then nulled and both
    // listeners removed, so taps no longer reach the activity.
    TermsOfServiceActivity target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.webview = null;
    target.signatureField = null;
    target.declineButton = null;
    target.acceptButton = null;
    target.skipButton = null;

    declineButtonView.setOnClickListener(null);
    declineButtonView = null;
    acceptButtonView.setOnClickListener(null);
    acceptButtonView = null;
  }
}
