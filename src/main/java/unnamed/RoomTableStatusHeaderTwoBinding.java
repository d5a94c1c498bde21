/*
 * Holds four text views and a bindable second-level room table status header. A binding subclass
 * supplies the views in the constructor's order and sets the header.
 */
package unnamed;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.talnorio.androidclient.model.table.RoomTableStatusHeaderTwo;

public abstract class RoomTableStatusHeaderTwoBinding extends ViewDataBinding {
  public final AppCompatTextView firstText;

  public final AppCompatTextView secondText;

  public final AppCompatTextView thirdText;

  public final AppCompatTextView fourthText;

  @Bindable
  protected RoomTableStatusHeaderTwo headerTwo;

  /**
   * All four view parameters share one type, so swapping two of them in a subclass compiles but
   * fills the wrong field.
   */
  protected RoomTableStatusHeaderTwoBinding(Object _bindingComponent, View _root,
      int _localFieldCount, AppCompatTextView firstText, AppCompatTextView secondText,
      AppCompatTextView thirdText, AppCompatTextView fourthText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.firstText = firstText;
    this.secondText = secondText;
    this.thirdText = thirdText;
    this.fourthText = fourthText;
  }
}
