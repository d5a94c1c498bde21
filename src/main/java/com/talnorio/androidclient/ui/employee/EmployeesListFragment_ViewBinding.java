/*
 * Sets EmployeesListFragment's recycler view from the source view by id, and unbind clears it
 * once.
 */
package com.talnorio.androidclient.ui.employee;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.talnorio.androidclient.R;

import butterknife.internal.Utils;

public class EmployeesListFragment_ViewBinding extends Object implements Unbinder {
        private EmployeesListFragment target;

        public EmployeesListFragment_ViewBinding(final EmployeesListFragment target,  View source) {
            this.target = target;

            // Throws if the id is missing or the view is not a RecyclerView.
            target.employeesRecyclerView = Utils.findRequiredViewAsType(source, R.id.employees_recycler_view, "field 'employeesRecyclerView'", RecyclerView.class);

        }

        @Override
        public void unbind() {
            EmployeesListFragment target1 = target;

            if (target1 == null)
                throw new IllegalStateException("Bindings already cleared.");

            // With target cleared, a repeat unbind throws rather than clearing the field a second
            // time.
            target = null;

            target1.employeesRecyclerView = null;

        }

    }
