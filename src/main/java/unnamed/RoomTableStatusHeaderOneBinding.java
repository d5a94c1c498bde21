/*
 * Holds the single header text view and a bindable first-level room table status header for a
 * binding subclass to fill.
 */
package unnamed;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.talnorio.androidclient.model.table.RoomTableStatusHeaderOne;

public abstract class RoomTableStatusHeaderOneBinding extends ViewDataBinding {
  public final AppCompatTextView headerOneText;

  @Bindable
  protected RoomTableStatusHeaderOne headerOne;

  protected RoomTableStatusHeaderOneBinding(Object _bindingComponent, View _root,
      int _localFieldCount, AppCompatTextView headerOneText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.headerOneText = headerOneText;
  }
}
