/*
 * Declares the binding for the product edit dialog: final references to its text inputs,
 * dropdowns, labels, sub-option list and service-time controls, plus a bindable product.
 * Subclasses must accept the product through the abstract setProduct. A subclass locates each view
 * and passes it to the constructor in a fixed order, and the references never change after that.
 * The static inflate methods inflate R.layout.edit_product_dialog_container and return the binding
 * tied to the inflated view, and callers then hand it a product through setProduct.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.menu.Product;
import com.talnorio.androidclient.ui.common.DropDownText;
import com.talnorio.androidclient.ui.common.NavHeader;
import com.talnorio.androidclient.ui.keyboard.VariableCurrencyEditText;

public abstract class EditProductDialogContainerBinding extends ViewDataBinding {
  public final ImageButton barcodeButton;

  public final TextInputLayout barcodeContainer;

  /**
   * Receives the product's part number on each rebind of the concrete binding.
   */
  public final TextInputEditText partNoInput;

  public final Button deleteButton;

  public final DropDownText categoryDropdown;

  /**
   * Currency inputs for cost and price, which the concrete binding does not fill from the product.
   */
  public final VariableCurrencyEditText costInput;

  public final TextInputLayout costContainer;

  public final TextInputEditText descriptionInput;

  public final TextInputLayout descriptionContainer;

  public final NavHeader dialogHeader;

  public final DropDownText paddingTimeAfterDropdown;

  public final DropDownText paddingTimeBeforeDropdown;

  public final DropDownText serviceHoursDropdown;

  public final DropDownText serviceMinutesDropdown;

  public final DropDownText serviceTypeDropdown;

  public final View colorBackground;

  public final AppCompatTextView colorText;

  /**
   * Receives the product's SKU number on rebind.
   */
  public final TextInputEditText skuInput;

  public final TextInputLayout itemNumberContainer;

  public final TextInputEditText nameInput;

  public final TextInputLayout nameContainer;

  public final VariableCurrencyEditText priceInput;

  public final TextInputLayout priceContainer;

  public final View quantityStepper;

  public final ConstraintLayout serviceLayout;

  /**
   * Receives the product's alias name on rebind.
   */
  public final TextInputEditText aliasInput;

  public final TextInputLayout shortNameContainer;

  public final RecyclerView subOptionsList;

  public final TextView paddingTimesLabel;

  public final TextView paddingTimesInfo;

  public final TextView serviceTimesLabel;

  public final TextView serviceTimesInfo;

  public final TextView serviceTypeLabel;

  /**
   * Turned on at rebind only when the product's inventory is above zero, and a null inventory
   * leaves it off.
   */
  public final Switch trackInventorySwitch;

  public final DropDownText typeDropdown;

  public final Guideline unitsGuideline;

  @Bindable
  protected Product product;

  /**
   * Parameters are stored in declaration order, and a subclass must pass each view in exactly this
   * position. Many parameters share a type, with seven TextInputLayout, seven DropDownText, five
   * TextInputEditText and five TextView. Swapping two of the same type still compiles but binds
   * the wrong view.
   */
  protected EditProductDialogContainerBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageButton barcodeButton, TextInputLayout barcodeContainer,
      TextInputEditText partNoInput, Button deleteButton, DropDownText categoryDropdown,
      VariableCurrencyEditText costInput, TextInputLayout costContainer,
      TextInputEditText descriptionInput, TextInputLayout descriptionContainer,
      NavHeader dialogHeader, DropDownText paddingTimeAfterDropdown,
      DropDownText paddingTimeBeforeDropdown, DropDownText serviceHoursDropdown,
      DropDownText serviceMinutesDropdown, DropDownText serviceTypeDropdown, View colorBackground,
      AppCompatTextView colorText, TextInputEditText skuInput, TextInputLayout itemNumberContainer,
      TextInputEditText nameInput, TextInputLayout nameContainer,
      VariableCurrencyEditText priceInput, TextInputLayout priceContainer, View quantityStepper,
      ConstraintLayout serviceLayout, TextInputEditText aliasInput,
      TextInputLayout shortNameContainer, RecyclerView subOptionsList, TextView paddingTimesLabel,
      TextView paddingTimesInfo, TextView serviceTimesLabel, TextView serviceTimesInfo,
      TextView serviceTypeLabel, Switch trackInventorySwitch, DropDownText typeDropdown,
      Guideline unitsGuideline) {
    super(_bindingComponent, _root, _localFieldCount);
    this.barcodeButton = barcodeButton;
    this.barcodeContainer = barcodeContainer;
    this.partNoInput = partNoInput;
    this.deleteButton = deleteButton;
    this.categoryDropdown = categoryDropdown;
    this.costInput = costInput;
    this.costContainer = costContainer;
    this.descriptionInput = descriptionInput;
    this.descriptionContainer = descriptionContainer;
    this.dialogHeader = dialogHeader;
    this.paddingTimeAfterDropdown = paddingTimeAfterDropdown;
    this.paddingTimeBeforeDropdown = paddingTimeBeforeDropdown;
    this.serviceHoursDropdown = serviceHoursDropdown;
    this.serviceMinutesDropdown = serviceMinutesDropdown;
    this.serviceTypeDropdown = serviceTypeDropdown;
    this.colorBackground = colorBackground;
    this.colorText = colorText;
    this.skuInput = skuInput;
    this.itemNumberContainer = itemNumberContainer;
    this.nameInput = nameInput;
    this.nameContainer = nameContainer;
    this.priceInput = priceInput;
    this.priceContainer = priceContainer;
    this.quantityStepper = quantityStepper;
    this.serviceLayout = serviceLayout;
    this.aliasInput = aliasInput;
    this.shortNameContainer = shortNameContainer;
    this.subOptionsList = subOptionsList;
    this.paddingTimesLabel = paddingTimesLabel;
    this.paddingTimesInfo = paddingTimesInfo;
    this.serviceTimesLabel = serviceTimesLabel;
    this.serviceTimesInfo = serviceTimesInfo;
    this.serviceTypeLabel = serviceTypeLabel;
    this.trackInventorySwitch = trackInventorySwitch;
    this.typeDropdown = typeDropdown;
    this.unitsGuideline = unitsGuideline;
  }

  /**
   * The concrete binding stores the product, marks it dirty and requests a rebind, so the inputs
   * then show its values.
   */
  public abstract void setProduct(Product product);

  public static EditProductDialogContainerBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    // Uses the default binding component, which is null when none has been set.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static EditProductDialogContainerBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    // inflateInternal inflates the dialog layout and returns its binding. attachToRoot decides
    // whether the view is added to root.
    return ViewDataBinding.<EditProductDialogContainerBinding>inflateInternal(inflater, R.layout.edit_product_dialog_container, root, attachToRoot, component);
  }
}
