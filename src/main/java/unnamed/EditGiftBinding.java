/*
 * Declares the binding for the edit-gift layout: final references to the layout's views plus a
 * bindable gift card. A subclass locates each view and passes it to the constructor once. The
 * static inflate methods create the concrete binding by inflating R.layout.edit_gift_fragment.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.menu.GiftCard;
import com.talnorio.androidclient.ui.common.NavHeader;
import com.talnorio.androidclient.ui.keyboard.VariableCurrencyEditText;

public abstract class EditGiftBinding extends ViewDataBinding {
  public final Button deleteButton;

  public final View categoryView;

  public final View colorView;

  public final TextInputEditText nameInput;

  public final NavHeader navHeader;

  public final VariableCurrencyEditText valueInput;

  public final TextInputLayout valueLayout;

  @Bindable
  protected GiftCard gift;

  protected EditGiftBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button deleteButton, View categoryView, View colorView, TextInputEditText nameInput,
      NavHeader navHeader, VariableCurrencyEditText valueInput, TextInputLayout valueLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.deleteButton = deleteButton;
    this.categoryView = categoryView;
    this.colorView = colorView;
    this.nameInput = nameInput;
    this.navHeader = navHeader;
    this.valueInput = valueInput;
    this.valueLayout = valueLayout;
  }

  public static EditGiftBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    // Uses the app-wide default binding component, which is null when none has been set.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static EditGiftBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    // inflateInternal inflates the layout and returns the binding tied to it. attachToRoot decides
    // whether the inflated view is added to root.
    return ViewDataBinding.<EditGiftBinding>inflateInternal(inflater, R.layout.edit_gift_fragment, root, attachToRoot, component);
  }
}
