/*
 * Binds DeleteGroupFragment's header, subtitle, item list and action button from its layout, and
 * routes action button clicks to actionTapped. Only the action button gets a listener, so it is
 * the only view kept for unbind to release.
 */
package com.talnorio.androidclient.ui.order;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.ui.common.NavHeader;
import com.talnorio.androidclient.ui.common.TextViewButton;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class DeleteGroupFragment_ViewBinding implements Unbinder {

    private DeleteGroupFragment choosen;
    private View actionButtonView;

    public DeleteGroupFragment_ViewBinding(DeleteGroupFragment target, View source) {
        choosen = target;

        // findRequiredViewAsType looks up and type-checks a view in one call. It fails with the
        // field name in the message if the id is missing or the view is of another type.
        target.navHeader = Utils.findRequiredViewAsType(source, R.id.delete_group_nav_header, "field 'navHeader'", NavHeader.class);
        target.subTitleText = Utils.findRequiredViewAsType(source, R.id.delete_group_sub_title, "field 'subTitleText'", TextView.class);
        target.itemsRecyclerView = Utils.findRequiredViewAsType(source, R.id.delete_group_items_recycler_view, "field 'itemsRecyclerView'", RecyclerView.class);

        View view;
        view = Utils.findRequiredView(source, R.id.delete_group_action_button, "field 'actionButton' and method 'actionTapped'");
        target.actionButton = Utils.castView(view, R.id.delete_group_action_button, "field 'actionButton'", TextViewButton.class);
        actionButtonView = view;
        // Quick repeated taps are debounced, so a double tap runs actionTapped once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view2) {
                target.actionTapped();
            }
        });
    }

    @Override
    public void unbind() {
        DeleteGroupFragment target = choosen;
        // A second unbind throws. After the first one, the fragment's four view fields are null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        choosen = null;

        target.navHeader = null;
        target.subTitleText = null;
        target.itemsRecyclerView = null;
        target.actionButton = null;

        actionButtonView.setOnClickListener(null);
        actionButtonView = null;
    }
}
