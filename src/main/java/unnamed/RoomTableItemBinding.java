/*
 * Declares the shared shape of a room row binding: five view references fixed at construction and
 * the bindable roomViewData that subclasses render. The static inflate methods inflate
 * table_room_item with no parent and without attaching it, and leave the choice of concrete
 * binding to the data binding library.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.table.RoomViewData;
import com.talnorio.androidclient.ui.table.TableInRoomStatusView;

public abstract class RoomTableItemBinding extends ViewDataBinding {
    @NonNull
    public final TableInRoomStatusView availableTable;
    @NonNull
    public final ConstraintLayout rootLayout;
    @NonNull
    public final AppCompatTextView nameText;
    @NonNull
    public final TableInRoomStatusView seatedTable;
    @NonNull
    public final View separator;

    /**
     * Subclasses set this through setRoomViewData, which also marks it dirty. A direct write to
     * the field skips the rebind.
     */
    @Bindable
    protected RoomViewData roomViewData;
    protected RoomTableItemBinding(Object _bindingComponent, View _root, int _localFieldCount
        , TableInRoomStatusView availableTable
        , ConstraintLayout rootLayout
        , AppCompatTextView nameText
        , TableInRoomStatusView seatedTable
        , View separator) {
        super(_bindingComponent, _root, _localFieldCount);
        this.availableTable = availableTable;
        this.rootLayout = rootLayout;
        this.nameText = nameText;
        this.seatedTable = seatedTable;
        this.separator = separator;
    }

    public abstract void setRoomViewData( RoomViewData roomViewData);

    @NonNull
    public static RoomTableItemBinding inflate(@NonNull LayoutInflater inflater) {
        // Delegates to the overload below, using DataBindingUtil's default component.
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    @Deprecated
    public static RoomTableItemBinding inflate(@NonNull LayoutInflater inflater,  Object component) {
        // Passing null and false inflates the layout detached, so the caller adds the root to its
        // own parent.
        return androidx.databinding.ViewDataBinding.<RoomTableItemBinding>inflateInternal(inflater, R.layout.table_room_item, null, false, component);
    }

}
