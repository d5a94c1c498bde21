/*
 * Connects two views of the gift card editor to EditGiftCardFragment: debounced clicks on the
 * delete button call tappedDelete$app_imsNaRelease, and text changes in the name field call
 * afterEditTextInput$app_imsNaRelease. No view is stored on the fragment. The views are held here
 * only so unbind can detach both listeners, and a second unbind throws IllegalStateException.
 */
package com.talnorio.androidclient.ui.menu.edit;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.talnorio.androidclient.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public final class EditGiftCardFragment_ViewBinding implements Unbinder {
  private EditGiftCardFragment target;

  private View deleteView;

  private View nameView;

  private TextWatcher nameTextWatcher;

  public EditGiftCardFragment_ViewBinding(final EditGiftCardFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.edit_gift_button_delete, "method 'tappedDelete$app_imsNaRelease'");
    deleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.tappedDelete$app_imsNaRelease();
      }
    });
    // The lookup throws if edit_gift_name is absent, so the layout must contain both ids.
    view = Utils.findRequiredView(source, R.id.edit_gift_name, "method 'afterEditTextInput$app_imsNaRelease'");
    nameView = view;
    nameTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence text, int start, int before, int count) {
        // This forwards from onTextChanged rather than afterTextChanged, so the fragment is called
        // during each edit. Utils.castParam casts the CharSequence to Editable and throws
        // IllegalStateException if the cast fails.
        target.afterEditTextInput$app_imsNaRelease(Utils.castParam(text, "onTextChanged", 0, "afterEditTextInput$app_imsNaRelease", 0, Editable.class));
      }

      @Override
      public void beforeTextChanged(CharSequence text, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable editable) {
      }
    };
    ((TextView) view).addTextChangedListener(nameTextWatcher);
  }

  @Override
  public void unbind() {
    EditGiftCardFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    deleteView.setOnClickListener(null);
    deleteView = null;
    ((TextView) nameView).removeTextChangedListener(nameTextWatcher);
    nameTextWatcher = null;
    nameView = null;
  }
}
