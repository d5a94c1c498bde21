/*
 * First page of the employees screen. It lists employees from an EmployeeListViewModel in a
 * single-section adapter and opens an editor dialog for a tapped or new employee. onCreateView
 * creates the view model and observes its employee list, so each new value passes through
 * onChanged and showEmployees into the adapter. Loading happens in onResume, and also whenever the
 * editor reports through setNeedsRefresh that a refresh is needed. A row tap goes from the
 * adapter's onClick, via the Employee stored as the row's tag, to onEmployeeClick, which puts it
 * in a bundle under the key employee.
 */
package com.talnorio.androidclient.ui.employee;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.employee.Employee;

import java.util.ArrayList;

import unnamed.BaseFragment;
import unnamed.EmployeeListViewModel;
import unnamed.SectioningAdapter;
import unnamed.NavDialogFragment;
import unnamed.UiEnums;

/*
    Employees list fragment
 */
public class EmployeesListFragment extends BaseFragment implements Observer, EditEmployeeFragment.RefreshCallback {
    @BindView(R.id.employees_recycler_view) RecyclerView employeesRecyclerView;

    private EmployeesAdapter adapter;

    @Override
    public void onChanged(Object newValue) {
        // Unchecked cast: the observed value must be an ArrayList of Employee.
        showEmployees((ArrayList<Employee>)newValue);
    }

    @Override
    public EmployeeListViewModel getViewModel() {
        return (EmployeeListViewModel) super.getViewModel();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.employees_list_fragment, viewGroup, false);

        setViewModel(ViewModelProviders.of(this).get(EmployeeListViewModel.class));
        // Observing with the fragment as owner ties delivery of new lists to the fragment's
        // lifecycle.
        getViewModel().getEmployees().observe(this, this);

        return inflate;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);

        Context context = view.getContext();
        employeesRecyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        employeesRecyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));

        adapter = new EmployeesAdapter();
        employeesRecyclerView.setAdapter(adapter);

        // Rows created before this line still reach the listener, because onClick reads the field
        // at click time.
        adapter.setOnEmployeeClickListener(employee -> EmployeesListFragment.this.onEmployeeClick(employee));
    }

    private void onEmployeeClick(Employee employee) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("employee", employee);
        showEditDialog(bundle);
    }

    public void showEmployees(ArrayList<Employee> employees) {
        adapter.setEmployees(employees);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads each time the fragment resumes.
        refresh();
    }

    public void refresh() {
        getViewModel().loadEmployees();
    }

    public void showEditDialog(Bundle bundle) {
        // The dialog is shown in the child fragment manager; a null bundle opens the editor with
        // no employee passed in.
        NavDialogFragment.create(UiEnums.ThemeMode.LightAccent, EditEmployeeFragment.class, bundle)
                .show(this.getChildFragmentManager(), NavDialogFragment.class.getSimpleName());
    }

    @Override
    public void setNeedsRefresh(boolean needsRefresh) {
        // False leaves the list as it is.
        if (needsRefresh) {
            refresh();
        }
    }

    static class EmployeesAdapter extends SectioningAdapter implements View.OnClickListener {
        /**
         * setEmployees replaces this list rather than copying it, so the adapter shares the list
         * it is given.
         */
        private ArrayList<Employee> employees = new ArrayList<>();

        private EmployeeClickListener employeeClickListener = null;

        private EmployeesAdapter() {
        }

        @Override
        public boolean doesSectionHaveHeader(int section) {
            // A single headerless section, so positions in onBindItemViewHolder are plain list
            // indexes.
            return false;
        }

        public boolean isItemSelectable(int section) {
            return false;
        }

        @Override
        public int getNumberOfSections() {
            return 1;
        }

        @Override
        public ItemViewHolder onCreateItemViewHolder(ViewGroup viewGroup, int i) {
            return createEmployeeHolder(viewGroup, i);
        }

        @Override
        public int getNumberOfItemsInSection(int section) {
            return employees.size();
        }

        void setEmployees(ArrayList<Employee> employees) {
            this.employees = employees;
            // Refreshes every section, so the whole list is redrawn.
            notifyAllSectionsDataSetChanged();
        }


        @Override
        public void onBindItemViewHolder(ItemViewHolder holder, int section, int position, int payload) {
            EmployeeViewHolder employeeViewHolder = (EmployeeViewHolder) holder;

            Employee employee = this.employees.get(position);
            employeeViewHolder.nameText.setText(employee.getUserName());
            employeeViewHolder.phoneText.setText(employee.getPhoneNumber());
            employeeViewHolder.rolesText.setText(employee.getRolesNames());

            // The Employee is stored as the row's tag so that onClick can recover it without a
            // position lookup.
            employeeViewHolder.itemView.setTag(employee);
        }

        public EmployeeViewHolder createEmployeeHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.employee_item, viewGroup, false);
            // The adapter itself is the click listener for every row.
            view.setOnClickListener(this);

            return new EmployeeViewHolder(view);
        }

        public void setOnEmployeeClickListener(EmployeeClickListener employeeClickListener) {
            this.employeeClickListener = employeeClickListener;
        }

        @Override
        public void onClick(View view) {
            if (this.employeeClickListener != null) {
                // Reads the tag set at bind time, so the click names the employee that the row
                // currently shows.
                this.employeeClickListener.onEmployeeClick((Employee) view.getTag());
            }
        }

        public interface EmployeeClickListener {
            void onEmployeeClick(Employee employee);
        }

        public class EmployeeViewHolder extends ItemViewHolder {
            final TextView nameText;
            final TextView phoneText;
            final TextView rolesText;

            public EmployeeViewHolder(View itemView) {
                super(itemView);

                this.nameText = itemView.findViewById(R.id.employee_item_name_text);
                this.phoneText = itemView.findViewById(R.id.employee_item_phone_text);
                this.rolesText = itemView.findViewById(R.id.employee_item_roles_text);
            }
        }
    }
}
