/*
 * A dialog that asks for a tip amount and hands it to the hosting activity, together with the PIN
 * it was created with. The host must implement DeclareTipsDelegate and is reached only through a
 * weak reference. Submit and Cancel each call one delegate method and do nothing else.
 */
package com.talnorio.androidclient.ui.authentication;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.OnClick;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.ui.keyboard.CurrencyEditText;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;

import unnamed.BaseDialogFragment3;

public class DeclareTipsFragment extends BaseDialogFragment3 {

  @Override
  public DialogStyle getDefaultStyle() {
    return DialogStyle.LANDSCAPE_DEFAULT;
  }

  /**
   * Android recreates fragments through a public no-argument constructor, so the PIN goes in the
   * arguments rather than in constructor parameters.
   */
  public DeclareTipsFragment() {
  }

  public interface DeclareTipsDelegate {
    void submitTips(BigDecimal amount, String pin);
    void onCancel();
  }

  private WeakReference<DeclareTipsDelegate> delegate;
  private String pin;

  @BindView(R.id.declare_tips_edit_tips_amount) CurrencyEditText editTipAmount;

  /**
   * The PIN travels in the argument bundle under "current_pin", which survives recreation. It is
   * read back in onAttach.
   */
  public static DeclareTipsFragment newInstance(String pin) {
    DeclareTipsFragment declareTipsFragment = new DeclareTipsFragment();

    Bundle args = new Bundle();
    args.putString("current_pin", pin);
    declareTipsFragment.setArguments(args);
    return declareTipsFragment;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // A host that does not implement the delegate fails at attach time with
    // IllegalArgumentException.
    if (context instanceof DeclareTipsDelegate) {
      this.delegate = new WeakReference<>((DeclareTipsDelegate) context);
      if (getArguments() != null) {
        pin = getArguments().getString("current_pin");
      }
    } else
      throw new IllegalArgumentException("Context must implement DeclareTipsDelegate");
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle icicle) {
    return inflater.inflate(R.layout.declare_tips_fragment, parent, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // The amount starts at zero each time the view is created.
    editTipAmount.setAmount(BigDecimal.ZERO);
  }

  @OnClick(R.id.declare_tips_button_submit) public void tappedSubmit() {
    if (delegate != null) {
      delegate.get().submitTips(editTipAmount.getAmount(), pin);
    }
  }

  @OnClick(R.id.declare_tips_button_cancel) public void tappedCancel() {
    if (delegate != null) {
      delegate.get().onCancel();
    }
  }
}
