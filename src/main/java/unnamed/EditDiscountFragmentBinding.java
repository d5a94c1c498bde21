/*
 * Abstract data-binding holder for the edit_discount_fragment layout. It captures the following as
 * final public fields: the header, the amount and percent inputs with their containers and
 * wrappers, the type drop-down, the update button, a text input with its layout, the scroll
 * container and fourteen divider views. The bindable Discount is kept in a protected field.
 * Instances come from the static inflate methods, which route the layout id through
 * ViewDataBinding.inflateInternal to the registered mapper. The base declares no setter for the
 * discount.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.menu.Discount;
import com.talnorio.androidclient.ui.common.DropDownText;
import com.talnorio.androidclient.ui.common.NavHeader;
import com.talnorio.androidclient.ui.keyboard.CurrencyPercentWrapper;
import com.talnorio.androidclient.ui.keyboard.NumericEditText;
import com.talnorio.androidclient.ui.keyboard.VariableCurrencyPercentWrapper;

public abstract class EditDiscountFragmentBinding extends ViewDataBinding {
  @Bindable
  protected Discount discount;

  @NonNull
  public final NavHeader header;

  @NonNull
  public final View dividerOne;

  @NonNull
  public final View dividerTwo;

  @NonNull
  public final View dividerThree;

  @NonNull
  public final View dividerFour;

  @NonNull
  public final NumericEditText amountInput;

  @NonNull
  public final LinearLayout amountContainer;

  @NonNull
  public final NumericEditText percentInput;

  @NonNull
  public final LinearLayout percentContainer;

  @NonNull
  public final CurrencyPercentWrapper currencyPercentWrapper;

  @NonNull
  public final LinearLayout typeContainer;

  @NonNull
  public final DropDownText typeDropDown;

  @NonNull
  public final AppCompatButton updateButton;

  @NonNull
  public final View dividerFive;

  @NonNull
  public final View dividerSix;

  @NonNull
  public final View dividerSeven;

  @NonNull
  public final View dividerEight;

  @NonNull
  public final View dividerNine;

  @NonNull
  public final View dividerTen;

  @NonNull
  public final TextInputEditText editTextInput;

  @NonNull
  public final View dividerEleven;

  @NonNull
  public final View dividerTwelve;

  @NonNull
  public final ScrollView formScroll;

  @NonNull
  public final View dividerThirteen;

  @NonNull
  public final View dividerFourteen;

  @NonNull
  public final VariableCurrencyPercentWrapper variableCurrencyPercentWrapper;

  @NonNull
  public final TextInputLayout labelText;

  /**
   * A subclass must pass the views in exactly this parameter order, since each position is
   * assigned to the field of the same name. Swapping two arguments of the same type, such as two
   * dividers, would compile but bind the wrong views.
   */
  protected EditDiscountFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      NavHeader header, View dividerOne, View dividerTwo, View dividerThree, View dividerFour,
      NumericEditText amountInput, LinearLayout amountContainer, NumericEditText percentInput,
      LinearLayout percentContainer, CurrencyPercentWrapper currencyPercentWrapper,
      LinearLayout typeContainer, DropDownText typeDropDown, AppCompatButton updateButton,
      View dividerFive, View dividerSix, View dividerSeven, View dividerEight, View dividerNine,
      View dividerTen, TextInputEditText editTextInput, View dividerEleven, View dividerTwelve,
      ScrollView formScroll, View dividerThirteen, View dividerFourteen,
      VariableCurrencyPercentWrapper variableCurrencyPercentWrapper, TextInputLayout labelText) {
    // The superclass call comes first and receives the binding component, the root view and the
    // count of observed local fields.
    super(_bindingComponent, _root, _localFieldCount);
    this.header = header;
    this.dividerOne = dividerOne;
    this.dividerTwo = dividerTwo;
    this.dividerThree = dividerThree;
    this.dividerFour = dividerFour;
    this.amountInput = amountInput;
    this.amountContainer = amountContainer;
    this.percentInput = percentInput;
    this.percentContainer = percentContainer;
    this.currencyPercentWrapper = currencyPercentWrapper;
    this.typeContainer = typeContainer;
    this.typeDropDown = typeDropDown;
    this.updateButton = updateButton;
    this.dividerFive = dividerFive;
    this.dividerSix = dividerSix;
    this.dividerSeven = dividerSeven;
    this.dividerEight = dividerEight;
    this.dividerNine = dividerNine;
    this.dividerTen = dividerTen;
    this.editTextInput = editTextInput;
    this.dividerEleven = dividerEleven;
    this.dividerTwelve = dividerTwelve;
    this.formScroll = formScroll;
    this.dividerThirteen = dividerThirteen;
    this.dividerFourteen = dividerFourteen;
    this.variableCurrencyPercentWrapper = variableCurrencyPercentWrapper;
    this.labelText = labelText;
  }

  /**
   * Convenience form that supplies the default binding component from DataBindingUtil.
   */
  @NonNull
  public static EditDiscountFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Deprecated form for callers that pass their own component. inflateInternal inflates
   * R.layout.edit_discount_fragment into root, attaching it only when attachToRoot is true, and
   * returns the binding created for that layout typed as this class.
   */
  @NonNull
  @Deprecated
  public static EditDiscountFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<EditDiscountFragmentBinding>inflateInternal(inflater, R.layout.edit_discount_fragment, root, attachToRoot, component);
  }
}
