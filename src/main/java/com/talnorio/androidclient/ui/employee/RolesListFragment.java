/*
 * Second page of the employees screen. It lists user roles from a UserRoleListViewModel and opens
 * a role editor dialog for a tapped role. The view model's roles are observed from onCreateView,
 * and each new list goes through onChanged and showRoles into a RecyclerView adapter. Rows carry
 * their position as a tag, and a tap passes that position back to onRoleClick. onRoleClick reads
 * the role at that index from the view model's current list and sends it in a bundle under the key
 * user_role.
 */
package com.talnorio.androidclient.ui.employee;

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
import com.talnorio.androidclient.model.employee.UserRole;

import java.util.ArrayList;
import java.util.Locale;

import unnamed.BaseFragment;
import unnamed.ItemClickListener2;
import unnamed.NavDialogFragment;
import unnamed.UiEnums;
import unnamed.UserRoleListViewModel;

/*
    Roles list fragment
 */
public class RolesListFragment extends BaseFragment implements Observer {
    @BindView(R.id.roles_recycler_view) RecyclerView rolesRecyclerView;

    private RolesAdapter adapter;

    @Override
    public void onChanged(Object newValue) {
        // Unchecked cast of the observed value to an ArrayList of UserRole.
        showRoles((ArrayList<UserRole>)newValue);
    }

    @Override
    public UserRoleListViewModel getViewModel() {
        return (UserRoleListViewModel) super.getViewModel();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.roles_list_fragment, viewGroup, false);

        setViewModel(ViewModelProviders.of(this).get(UserRoleListViewModel.class));
        getViewModel().getRoles().observe(this, this);

        return inflate;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);

        rolesRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        rolesRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));

        adapter = new RolesAdapter();
        adapter.setOnRoleClickListener((view1, pos) -> RolesListFragment.this.onRoleClick(view1, pos));
        rolesRecyclerView.setAdapter(adapter);

        // onResume also calls loadRoles, so both paths run when the view first appears.
        getViewModel().loadRoles();
    }

    private void onRoleClick(View view, int pos) {
        // The index comes from the adapter's rows, so this relies on the view model's current list
        // matching the one the adapter last received.
        UserRole userRole = getViewModel().getRoles().getValue().get(pos);

        Bundle bundle = new Bundle();
        bundle.putSerializable("user_role", userRole);

        // Shown in the activity's fragment manager, unlike the employee editor, which uses its
        // fragment's child manager.
        NavDialogFragment.create(UiEnums.ThemeMode.LightAccent, EditUserRoleFragment.class, bundle)
                .show(getActivity().getSupportFragmentManager(), NavDialogFragment.class.getSimpleName());
    }

    public void showRoles(ArrayList<UserRole> roles) {
        adapter.setRoles(roles);
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    public void refresh() {
        getViewModel().loadRoles();
    }

    static class RolesAdapter extends RecyclerView.Adapter {
        private ArrayList<UserRole> roles = new ArrayList<>();
        private ItemClickListener2 clickListener;

        private RolesAdapter() {
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return createRoleHolder(viewGroup, i);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            bindRole((RoleViewHolder)viewHolder, i);
        }

        @Override
        public int getItemCount() {
            return this.roles.size();
        }

        public void setRoles(ArrayList<UserRole> roles) {
            // Keeps the given list itself and redraws every row.
            this.roles = roles;
            notifyDataSetChanged();
        }

        public void setOnRoleClickListener(ItemClickListener2 listener) {
            this.clickListener = listener;
        }

        public RoleViewHolder createRoleHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.role_item, viewGroup, false);
            RoleViewHolder holder = new RoleViewHolder(view);
            view.setOnClickListener(view1 -> RolesAdapter.this.onItemClick(view1));
            return holder;
        }

        private void onItemClick(View view) {
            if (this.clickListener != null) {
                // The tag is the Integer position set in bindRole, unboxed here.
                this.clickListener.onItemClick(view, (Integer) view.getTag());
            }
        }

        public void bindRole(RoleViewHolder viewHolder, int i) {
            UserRole role = this.roles.get(i);

            viewHolder.nameText.setText(role.getName());
            // Locale.US formats the count in ASCII digits whatever the device locale; e.g. 3
            // employees shows as 3.
            viewHolder.employeeCountText.setText(String.format(Locale.US, "%d", role.getRoleSummary().getNumEmployees()));
            // Storing the position rather than the role means the click handler looks the role up
            // again by index.
            viewHolder.itemView.setTag(Integer.valueOf(i));
        }

        static class RoleViewHolder extends RecyclerView.ViewHolder {
            final TextView nameText;
            final TextView employeeCountText;

            public RoleViewHolder(View itemView) {
                super(itemView);
                this.nameText = itemView.findViewById(R.id.role_item_name_text);
                this.employeeCountText = itemView.findViewById(R.id.role_item_num_of_employees_text);
            }
        }
    }
}
