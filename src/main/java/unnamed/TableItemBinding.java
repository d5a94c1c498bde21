/*
 * Holds only the bindable mTableData for a table list item. Subclasses own the view references and
 * supply the setter.
 */
package unnamed;

import android.view.View;

import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.talnorio.androidclient.model.table.TableData;

public abstract class TableItemBinding extends ViewDataBinding {
    @Bindable
    protected TableData mTableData;
    protected TableItemBinding(Object _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }

}
