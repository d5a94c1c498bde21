/*
 * Abstract data-binding holder for the back_office_card layout. It exposes the card's image, badge
 * and label views as final fields and keeps the bound CardItem in a bindable field. The static
 * inflate methods pass the layout id to ViewDataBinding.inflateInternal, which builds whatever
 * binding the registered mapper creates for that layout. Storing the item and scheduling a rebind
 * are left to the subclass's setCardItem.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.talnorio.androidclient.R;

public abstract class BackOfficeCardBinding extends ViewDataBinding {
  @NonNull
  public final ImageView cardImage;

  @NonNull
  public final ImageView cardBadge;

  @NonNull
  public final TextView cardLabel;

  @Bindable
  protected CardItem cardItem;

  protected BackOfficeCardBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView cardImage, ImageView cardBadge, TextView cardLabel) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cardImage = cardImage;
    this.cardBadge = cardBadge;
    this.cardLabel = cardLabel;
  }

  public abstract void setCardItem(@Nullable CardItem cardItem);

  @NonNull
  public static BackOfficeCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the app-wide default binding component from DataBindingUtil, which is null unless one
    // has been set.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static BackOfficeCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<BackOfficeCardBinding>inflateInternal(inflater, R.layout.back_office_card, root, attachToRoot, component);
  }
}
