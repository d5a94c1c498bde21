/*
 * Shows a dialog list of user roles where each role can be selected, deselected, made the default
 * or opened for editing. All of this works on an EmployeeRoleEditViewModel that is shared with the
 * target fragment. onCreate must run first to get that view model, because onViewCreated loads the
 * selection into it and hands its role list to the adapter. Adapter callbacks change role objects
 * in place, mark the view model dirty and refresh rows. Going back saves the selection only when
 * it is dirty and valid, and the edit screen reports its result through onRoleChanged.
 */
package com.talnorio.androidclient.ui.employee;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.employee.UserRole;
import com.talnorio.androidclient.model.employee.UserStoreAccess;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.common.NavHeader;

import org.apache.commons.collections4.IterableUtils;

import unnamed.AppViewModelFactory;
import unnamed.EmployeeRoleEditViewModel;
import unnamed.SizedDialogFragment;
import unnamed.UserRoleListAdapter;

public class SelectUserRolesFragment extends SizedDialogFragment implements EditUserRoleFragment.RoleChangeListener {

    @BindView(R.id.select_user_roles_header)
    NavHeader header;

    @BindView(R.id.select_user_roles_recycler_view)
    RecyclerView recyclerView;

    private UserRoleListAdapter adapter;
    private boolean pendingChanges;

    /**
     * Narrows the view model stored in onCreate, which is always an EmployeeRoleEditViewModel.
     */
    @Override
    public EmployeeRoleEditViewModel getViewModel() {
        return (EmployeeRoleEditViewModel) super.getViewModel();
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.select_user_roles_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        header.setCenterTitleText(getString(R.string.SelectRoles));
        header.addLeftImageButton(this::onBackTapped);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));

        adapter = new UserRoleListAdapter();

        EmployeeRoleEditViewModel viewModel = getViewModel();
        // loadSelection runs before getAllRoles is handed to the adapter, so the rows show the
        // loaded selection. The callbacks below edit the view model's list and then notify the
        // adapter.
        viewModel.loadSelection();
        adapter.setRoles(viewModel.getAllRoles());

        recyclerView.setAdapter(adapter);

        adapter.setListener(new UserRoleListAdapter.OnRoleActionListener() {
            @Override
            public void onEditRole(@NonNull UserRole role) {
                // save selection changes
                getViewModel().saveSelection();

                // The employee's store access for this role is looked up by role id and passed
                // with the role to the edit screen.
                UserStoreAccess access = getViewModel().getEmployee().getStoreAccessByRoleId(role.getId());
                SelectUserRolesFragment.this.showEditRole(role, access);
            }

            @Override
            public void onSetDefault(@NonNull UserRole role, int index) {
                // Tapping the role that is already the default changes nothing and does not mark
                // the model dirty.
                if (!role.isDefault()) {
                    EmployeeRoleEditViewModel viewModel = getViewModel();
                    viewModel.setDirty(true);

                    // clear the previous default role
                    int prevDefaultIndex = IterableUtils.indexOf(viewModel.getAllRoles(), UserRole::isDefault);
                    // indexOf returns -1 when no role is yet the default, and in that case nothing
                    // is cleared.
                    if (prevDefaultIndex >= 0) {
                        viewModel.getAllRoles().get(prevDefaultIndex).setDefault(false);
                    }
                    viewModel.getAllRoles().get(index).setDefault(true);
                    // Two rows change, the old default and the new one, so the whole list is
                    // redrawn.
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onRoleClick(UserRole role, int index) {
                if (role.isSelected() && index == getViewModel().getSignedInRoleIndex()) {
                    // the currently signed-in role can't be deselected
                    showMessageWithTitle(getString(R.string.Error), getString(R.string.CanNotDeselectCurrentlySignedInRole));
                } else {
                    getViewModel().setDirty(true);
                    // Toggles selection. A role that becomes unselected also loses its default
                    // flag, so an unselected role is not left as the default.
                    role.setSelected(!role.isSelected());
                    if (!role.isSelected()) {
                        role.setDefault(false);
                    }
                    // When ensureDefaultRole returns true the whole list is redrawn; otherwise
                    // only the tapped row at index is refreshed.
                    if (getViewModel().ensureDefaultRole()) {
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter.notifyItemChanged(index);
                    }
                }
            }
        });
    }

    private void onBackTapped(View v) {
        back();
    }

    private void back() {
        EmployeeRoleEditViewModel viewModel = getViewModel();
        // With no changes the dialog just goes back. With changes it saves and goes back only if
        // validateRoleSelected passes, and otherwise stays open.
        if (viewModel.isDirty()) {
            if (getViewModel().validateRoleSelected()) {
                getViewModel().saveSelection();
                getHostFragment().back();
            }

        } else {
            getHostFragment().back();
        }
    }

    private void showEditRole(UserRole role, UserStoreAccess storeAccess) {
        // The role and its store access reach EditUserRoleFragment as serializable arguments under
        // "user_role" and "store_access", and this fragment registers as its change listener.
        Bundle bundle = new Bundle();
        bundle.putSerializable("user_role", role);
        bundle.putSerializable("store_access", storeAccess);

        EditUserRoleFragment fragment = new EditUserRoleFragment();
        fragment.setRoleChangeListener(this);
        fragment.setArguments(bundle);

        getHostFragment().showFragment(fragment);
    }

    @Override
    public void onRoleChanged(boolean roleChanged) {
        // The edit screen's result overwrites the dirty flag, so false here also clears dirtiness
        // set by earlier taps in this list.
        getViewModel().setDirty(roleChanged);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The view model is scoped to the target fragment, not to this dialog. The host screen and
        // this dialog therefore share one instance whose state outlives the dialog, and a target
        // fragment must be set before onCreate.
        AppViewModelFactory factory = new AppViewModelFactory(talnorio.getInstance(), getArguments());
        EmployeeRoleEditViewModel viewModel = ViewModelProviders.of(getTargetFragment(), factory).get(EmployeeRoleEditViewModel.class);
        setViewModel(viewModel);
        pendingChanges = false;
    }
}
