/*
 * Shows one user role's permissions and pay rates in a dialog and writes the user's edits into
 * objects held by a UserRolePermissionsViewModel: either the role itself or a store access with
 * its own wage. onCreate creates the view model from the fragment arguments, and onViewCreated
 * reads it, so it must run afterwards. The view model's mode sets the behaviour. In Override mode
 * the three rate fields are editable and changes go to the store access wage; in other modes the
 * fields are not focusable. Permission taps are refused in Edit mode. Accepted changes call the
 * optional RoleChangeListener, and the host NavDialogFragment handles navigation.
 */
package com.talnorio.androidclient.ui.employee;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.google.android.material.tabs.TabLayout;
import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.employee.EmployeePermissions;
import com.talnorio.androidclient.model.employee.UserRoleWage;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.common.NavHeader;
import com.talnorio.androidclient.ui.keyboard.CurrencyEditText;

import java.math.BigDecimal;

import unnamed.AppViewModelFactory;
import unnamed.BigDecimalKt;
import unnamed.NavDialogFragment;
import unnamed.SizedDialogFragment;
import unnamed.UiEnums;
import unnamed.UserRolePermissionAdapter;
import unnamed.UserRolePermissionsViewModel;

/**
 * Dialog for the Edit User Role screen
 */

public class EditUserRoleFragment extends SizedDialogFragment {

    /**
     * These views are assigned by EditUserRoleFragment_ViewBinding and are null after it unbinds.
     */
    @BindView(R.id.edit_user_role_header)
    NavHeader header;
    @BindView(R.id.edit_user_role_services_layout)
    RelativeLayout servicesLayout;
    @BindView(R.id.edit_user_role_tab)
    TabLayout tabLayout;
    @BindView(R.id.edit_user_role_permissions_recycler_view)
    RecyclerView permissionsRecyclerView;
    @BindView(R.id.edit_user_role_hourly_rate_edit)
    CurrencyEditText hourlyRateEdit;
    @BindView(R.id.edit_user_role_overtime_rate_edit)
    CurrencyEditText overTimeRateEdit;
    @BindView(R.id.edit_user_role_doubletime_rate_edit)
    CurrencyEditText doubleTimeRateEdit;

    /**
     * Optional; notifyRoleChanged skips the call while this is null.
     */
    private RoleChangeListener listener;

    public interface RoleChangeListener {
        /**
         * The fragment only ever passes true.
         */
        void onRoleChanged(boolean roleChanged);
    }

    @Override
    public UserRolePermissionsViewModel getViewModel() {
        // The cast succeeds because onCreate stores a UserRolePermissionsViewModel through
        // setViewModel.
        return (UserRolePermissionsViewModel) super.getViewModel();
    }

    /**
     * Set this before the user edits anything, because a change made earlier is not reported
     * afterwards.
     */
    public void setRoleChangeListener(RoleChangeListener listener) {
        this.listener = listener;
    }

    // Lifecycle methods

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The factory gets the fragment arguments, so the role and store access the screen edits
        // come from whatever the caller put in them.
        AppViewModelFactory factory = new AppViewModelFactory(talnorio.getInstance(), getArguments());
        // ViewModelProviders.of scopes the view model to this fragment, so a configuration change
        // reuses it along with any edits already made.
        setViewModel(ViewModelProviders.of(this, factory).get(UserRolePermissionsViewModel.class));
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.edit_user_role_fragment, container, false);
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The tab order must match the order of EmployeePermissions.PermissionGroup, because the
        // tab listener uses the tab position as an index into values(). For example, the Store tab
        // at position 1 selects values()[1].
        tabLayout.addTab(tabLayout.newTab().setText(R.string.Register));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.Store));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.Business));

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        permissionsRecyclerView.setLayoutManager(layoutManager);

        UserRolePermissionAdapter adapter = new UserRolePermissionAdapter();
        permissionsRecyclerView.setAdapter(adapter);
        // Sources are set before the codes list so the adapter has both role and store access when
        // it shows the first codes.
        adapter.setPermissionSources(getViewModel().getRole(), getViewModel().getStoreAccess());
        adapter.setPermissionCodes(getViewModel().getPermissionIds());
        // The click listener receives the adapter so each permission change can refresh the rows
        // it drew.
        adapter.setOnItemClickListener(createPermissionListener(adapter));

        // The listener is attached after the tabs are added, so adding them does not call it. The
        // first list comes from the group the view model already holds.
        tabLayout.addOnTabSelectedListener(createTabSelectedListener(adapter));

        // enable or disable Services option
        servicesLayout.setVisibility(talnorio.getInstance().getAppComponent().getMerchantData().isFeatureEnabled("SERVICES") ? View.VISIBLE : View.GONE);
        // The tap handler is set even when the row is hidden; a GONE view gets no taps.
        servicesLayout.setOnClickListener(this::servicesTapped);

        if (getViewModel().getMode() == UserRolePermissionsViewModel.EditMode.Override) {
            // The title format receives the role name, and the back button saves the rates before
            // going back.
            header.setCenterTitleText(String.format(getString(R.string.OverrideRoleX), getViewModel().getRole().getName()));
            header.addLeftImageButton(this::headerBackTapped);

            // a missing or zero override falls back to the role's own rate
            UserRoleWage userRoleWage = getViewModel().getStoreAccess().getWage();
            // For example, an override regular rate of 0 with a role rate of 12.50 shows 12.50,
            // and saving back then stores 12.50 as the override.
            hourlyRateEdit.setAmount((userRoleWage.getRegularRate() == null || BigDecimalKt.isZero(userRoleWage.getRegularRate()))
                    ? getViewModel().getRole().getRegularRate() : userRoleWage.getRegularRate());
            overTimeRateEdit.setAmount((userRoleWage.getOverTimeRate() == null || BigDecimalKt.isZero(userRoleWage.getOverTimeRate()))
                    ? getViewModel().getRole().getOverTimeRate() : userRoleWage.getOverTimeRate());
            doubleTimeRateEdit.setAmount((userRoleWage.getDoubleTimeRate() == null || BigDecimalKt.isZero(userRoleWage.getDoubleTimeRate()))
                    ? getViewModel().getRole().getDoubleTimeRate(): userRoleWage.getDoubleTimeRate());

            // The change listeners are set after setAmount, so filling in the starting values here
            // is not reported as a user change.
            hourlyRateEdit.setOnAmountChangedListener(this::onHourlyRateChanged);
            overTimeRateEdit.setOnAmountChangedListener(this::onOverTimeRateChanged);
            doubleTimeRateEdit.setOnAmountChangedListener(this::onDoubleTimeRateChanged);
        } else {
            header.setCenterTitleText(getViewModel().getRole().getName());
            // In this branch the back button only dismisses, so nothing is saved.
            header.addLeftImageButton(this::onCancelTapped);

            hourlyRateEdit.setAmount(getViewModel().getRole().getRegularRate());
            overTimeRateEdit.setAmount(getViewModel().getRole().getOverTimeRate());
            doubleTimeRateEdit.setAmount(getViewModel().getRole().getDoubleTimeRate());

            // The rates are shown but cannot take focus. Tapping one shows a warning, but only in
            // Edit mode.
            hourlyRateEdit.setFocusable(false);
            overTimeRateEdit.setFocusable(false);
            doubleTimeRateEdit.setFocusable(false);

            hourlyRateEdit.setOnClickListener(this::onHourlyRateTapped);
            overTimeRateEdit.setOnClickListener(this::onOverTimeRateTapped);
            doubleTimeRateEdit.setOnClickListener(this::onDoubleTimeRateTapped);
        }
    }

    // UI Action

    private void servicesTapped(View view) {
        openServices();
    }

    private void headerBackTapped(View view) {
        backTapped();
    }

    /**
     * Each rate change reports a change to the listener, then writes the new amount straight into
     * the view model's objects.
     */
    private void onHourlyRateChanged(BigDecimal amount) {
        notifyRoleChanged();
        saveRegularRate(amount);
    }

    private void onOverTimeRateChanged(BigDecimal amount) {
        notifyRoleChanged();
        saveOverTimeRate(amount);
    }

    private void onDoubleTimeRateChanged(BigDecimal amount) {
        notifyRoleChanged();
        saveDoubleTimeRate(amount);
    }

    private void onCancelTapped(View view) {
        dismissFragment();
    }

    private void onHourlyRateTapped(View view) {
        showCannotChangeRoleWarning();
    }

    private void onOverTimeRateTapped(View view) {
        showCannotChangeRoleWarning();
    }

    private void onDoubleTimeRateTapped(View view) {
        showCannotChangeRoleWarning();
    }

    // Event Handlers

    private TabLayout.OnTabSelectedListener createTabSelectedListener(UserRolePermissionAdapter adapter) {
        // Selecting a tab changes the view model's permission group, then reloads the adapter with
        // that group's ids. Reselection does nothing.
        return new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                getViewModel().setPermissionGroup(EmployeePermissions.PermissionGroup.values()[tab.getPosition()]);
                adapter.setPermissionCodes(getViewModel().getPermissionIds());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        };
    }

    private UserRolePermissionAdapter.OnItemClickListener createPermissionListener(UserRolePermissionAdapter adapter) {
        // The first argument is a row position in the current list, not a permission code;
        // onPermissionChanged maps it.
        return (permissionCode, selected) -> onPermissionChanged(adapter, permissionCode, selected);
    }

    /**
     * In Edit mode this refuses the change with a warning and alters nothing. Otherwise it reports
     * a change, looks up the code at the row position, and decodes it. Codes below BASE_ORDINAL
     * are Permission ordinals; higher codes minus BASE_ORDINAL are GroupedPermission ordinals. For
     * example, a code of BASE_ORDINAL + 2 gives index 2.
     */
    private void onPermissionChanged(UserRolePermissionAdapter adapter, int permissionCode, boolean selected) {
        if (getViewModel().getMode() == UserRolePermissionsViewModel.EditMode.Edit) {
            showCannotChangeRoleWarning();
            return;
        }
        // The listener is told about the change before the code is decoded, so it fires even when
        // the default branch changes nothing.
        notifyRoleChanged();

        // codes from 100000 upward stand for grouped permissions
        Integer code = getViewModel().getPermissionIds().get(permissionCode);
        if (code < EmployeePermissions.GroupedPermission.BASE_ORDINAL) {
            EmployeePermissions.Permission permission = EmployeePermissions.Permission.values()[code];
            getViewModel().getStoreAccess().setPermission(permission, selected);
            // A single permission can change how grouped rows are shown, so the whole list is
            // redrawn instead of one row.
            adapter.notifyDataSetChanged();
        } else {
            int i = code - EmployeePermissions.GroupedPermission.BASE_ORDINAL;
            EmployeePermissions.GroupedPermission groupedPermission = EmployeePermissions.GroupedPermission.values()[i];
            switch (groupedPermission) {
                case AllRegisterPermissions:
                case AllStorePermissions:
                case AllBusinessPermissions:
                    // The three group-wide entries all apply to whichever group the view model
                    // currently holds, which follows the selected tab.
                    EmployeePermissions.setGroupPermissionForUserStoreAccess(getViewModel().getPermissionGroup(), selected, getViewModel().getStoreAccess());
                    break;
                case AllDiscountPermissions:
                    getViewModel().getStoreAccess().setPermission(EmployeePermissions.Permission.ApplyDiscount, selected);
                    getViewModel().getStoreAccess().setPermission(EmployeePermissions.Permission.CustomItemDiscount, selected);
                    break;
                case AllRefundPermissions:
                    getViewModel().getStoreAccess().setPermission(EmployeePermissions.Permission.Refund, selected);
                    getViewModel().getStoreAccess().setPermission(EmployeePermissions.Permission.ReturnWithoutReceipt, selected);
                    break;
                default:
                    break;
            }
            // This refresh also runs for the default branch, though nothing changed there.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * In Override mode the amount goes into the store access wage; otherwise it goes into the
     * role. The same split holds for the two other rates below.
     */
    private void saveRegularRate(BigDecimal amount) {
        if (getViewModel().getMode() == UserRolePermissionsViewModel.EditMode.Override) {
            getViewModel().getStoreAccess().getWage().setRegularRate(amount);
        } else {
            getViewModel().getRole().setRegularRate(amount);
        }
    }

    private void saveOverTimeRate(BigDecimal amount) {
        if (getViewModel().getMode() == UserRolePermissionsViewModel.EditMode.Override) {
            getViewModel().getStoreAccess().getWage().setOverTimeRate(amount);
        } else {
            getViewModel().getRole().setOverTimeRate(amount);
        }
    }

    private void saveDoubleTimeRate(BigDecimal amount) {
        if (getViewModel().getMode() == UserRolePermissionsViewModel.EditMode.Override) {
            getViewModel().getStoreAccess().getWage().setDoubleTimeRate(amount);
        } else {
            getViewModel().getRole().setDoubleTimeRate(amount);
        }
    }

    // Private Methods

    private void backTapped() {
        // All three amounts are written from the current field values before clearOverriddenRates
        // runs, so the call sees the latest values. They are saved even when no host fragment is
        // found.
        saveRegularRate(hourlyRateEdit.getAmount());
        saveOverTimeRate(overTimeRateEdit.getAmount());
        saveDoubleTimeRate(doubleTimeRateEdit.getAmount());
        getViewModel().clearOverriddenRates();
        NavDialogFragment navDialogFragment = getHostFragment();
        if (navDialogFragment != null) {
            navDialogFragment.back();
        }
    }

    private void dismissFragment() {
        // Closes the dialog without saving any rates.
        dismiss();
    }

    private void openServices() {
        Bundle bundle = new Bundle();
        // The services screen gets the view model's role and store access under the keys
        // "user_role" and "store_access", which that screen must read back.
        bundle.putSerializable("user_role", getViewModel().getRole());
        bundle.putSerializable("store_access", getViewModel().getStoreAccess());
        EditUserRoleServicesFragment servicesFragment = new EditUserRoleServicesFragment();
        servicesFragment.setArguments(bundle);
        NavDialogFragment navDialogFragment = getHostFragment();
        if (navDialogFragment != null) {
            navDialogFragment.showFragment(servicesFragment);
            // The colour scheme switches to Light only after the services screen is shown, and
            // only when a host exists.
            navDialogFragment.setColorScheme(UiEnums.ThemeMode.Light);
        }
    }

    private void showCannotChangeRoleWarning() {
        // The mode check here is why rate taps in a mode other than Edit show nothing.
        if (getViewModel().getMode() == UserRolePermissionsViewModel.EditMode.Edit)
            showMessageWithTitle(getString(R.string.Warning), getString(R.string.CannotChangeRoleMsg));
    }

    private void notifyRoleChanged() {
        // Only a set listener is called, always with true.
        if (listener != null)
            listener.onRoleChanged(true);
    }
}
