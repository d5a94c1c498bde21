/*
 * Finds EmployeesActivity's header, tab layout and pager by id in the source view and stores them
 * in its fields. Unbind nulls them again.
 */
package com.talnorio.androidclient.ui.employee;

import android.view.View;

import butterknife.Unbinder;

import com.google.android.material.tabs.TabLayout;
import com.talnorio.androidclient.R;
import com.talnorio.androidclient.ui.common.NavHeader;
import com.talnorio.androidclient.ui.common.NonSwipeViewPager;

import butterknife.internal.Utils;

public class EmployeesActivity_ViewBinding extends Object implements Unbinder {
        private EmployeesActivity target;

        public EmployeesActivity_ViewBinding(final EmployeesActivity target, View source){
            this.target = target;

            // Each lookup throws if the id is absent or the view is of another type, using the
            // quoted field name in the error.
            target.navHeader = Utils.findRequiredViewAsType(source, R.id.employee_activity_nav_header, "field 'navHeader'", NavHeader.class);
            target.tabLayout = Utils.findRequiredViewAsType(source, R.id.employees_tab, "field 'tabLayout'", TabLayout.class);
            target.viewPager = Utils.findRequiredViewAsType(source, R.id.employees_view_pager, "field 'viewPager'",  NonSwipeViewPager.class);

        }

        @Override
        public void unbind() {
            EmployeesActivity target1 = target;

            if (target1 == null)
                throw new IllegalStateException("Bindings already cleared.");

            // Once target is cleared, calling unbind again throws IllegalStateException instead of
            // touching the activity.
            target = null;

            target1.navHeader = null;
            target1.tabLayout = null;
            target1.viewPager = null;

        }

    }
