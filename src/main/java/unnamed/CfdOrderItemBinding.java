/*
 * Abstract binding base for the cfd_order_item layout, holding its price and quantity text views
 * and the bindable OrderItem. It has no inflate helpers or abstract setter; setOrderItem exists
 * only in the subclass.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.talnorio.androidclient.model.order.OrderItem;

public abstract class CfdOrderItemBinding extends ViewDataBinding {
  @NonNull
  public final TextView priceText;

  @NonNull
  public final TextView quantityText;

  @Bindable
  protected OrderItem orderItem;

  protected CfdOrderItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView priceText, TextView quantityText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.priceText = priceText;
    this.quantityText = quantityText;
  }
}
