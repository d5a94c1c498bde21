/*
 * Binds SelectStoreActivity's title, date and merchant list views into its fields by resource id
 * and nulls them on unbind. No listeners are set here: list taps reach the activity through the
 * adapter, which was given the activity as its ItemClickListener.
 */
package com.talnorio.androidclient.ui.authentication;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.talnorio.androidclient.R;

import butterknife.internal.Utils;

public class SelectStoreActivity_ViewBinding implements Unbinder {
  private SelectStoreActivity target;

  public SelectStoreActivity_ViewBinding(SelectStoreActivity target, View source) {
    this.target = target;

    target.titleView = Utils.findRequiredViewAsType(source, R.id.select_store_title, "field 'titleView'", TextView.class);
    target.dateTimeView = Utils.findRequiredViewAsType(source, R.id.select_store_datetime, "field 'dateTimeView'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.select_store_recycler, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    // Clearing target before the fields makes a second unbind throw rather than run twice.
    SelectStoreActivity target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    this.target = null;

    target.titleView = null;
    target.dateTimeView = null;
    target.recyclerView = null;
  }
}
