/*
 * Fills a ServiceChargeSelectFragment's header and list fields from the given root view, and
 * unbind clears them again.
 */
package com.talnorio.androidclient.ui.order;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.ui.common.NavHeader;

import butterknife.internal.Utils;

public class ServiceChargeSelectFragment_ViewBinding implements Unbinder
{
    private ServiceChargeSelectFragment target;

    public ServiceChargeSelectFragment_ViewBinding(ServiceChargeSelectFragment target, View source)
    {
        this.target = target;

        // Both lookups are required: a missing id or a view of another type throws, so the layout
        // must hold both views.
        target.navHeader = Utils.findRequiredViewAsType(source, R.id.base_hr_fragment_header, "field 'navHeader'", NavHeader.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.base_hr_fragment_recycler_view, "field 'recyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind()
    {
        ServiceChargeSelectFragment target = this.target;
        // Only one unbind is allowed; a second call throws because the target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.navHeader = null;
        target.recyclerView = null;
    }
}
