/*
 * Dialog screen for choosing which services a user role offers. onCreate gets a
 * UserRoleServicesViewModel built from the fragment arguments. onViewCreated fills a
 * SettingsAdapter with two sections: the offered products, each marked selected when it is among
 * the added products, and all available products. A click on a row with a product calls
 * toggleService on the view model and rebuilds both sections from its lists. The back button runs
 * saveAndGoBack, which adds removed services with a positive identifier to the store access's
 * offered services, flagged deleted, and then pops the parent NavDialogFragment.
 */
package com.talnorio.androidclient.ui.employee;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.employee.UserRoleService;
import com.talnorio.androidclient.model.menu.Product;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.common.NavHeader;

import java.util.ArrayList;

import unnamed.AppViewModelFactory;
import unnamed.DataItem;
import unnamed.DataItemHolder;
import unnamed.NavDialogFragment;
import unnamed.SettingsAdapter;
import unnamed.SettingsSection;
import unnamed.SizedDialogFragment;
import unnamed.TextHeaderData;
import unnamed.UiEnums;
import unnamed.UserRoleServiceItem;
import unnamed.UserRoleServicesViewModel;

public class EditUserRoleServicesFragment extends SizedDialogFragment implements SettingsAdapter.SettingsAdapterListener {
    @BindView(R.id.edit_user_role_services_fragment_header) NavHeader navHeader;
    @BindView(R.id.edit_user_role_services_recycler_view) RecyclerView recyclerView;

    private SettingsAdapter adapter;

    @Override
    public UserRoleServicesViewModel getViewModel() {
        return (UserRoleServicesViewModel) super.getViewModel();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // AppViewModelFactory receives getArguments(), so the view model is built from what the
        // opener put in the bundle; ViewModelProviders.of returns the same instance for this
        // fragment across configuration changes.
        ViewModelProvider viewModelProvider = ViewModelProviders.of(this, new AppViewModelFactory(talnorio.getInstance(), getArguments()));
        setViewModel(viewModelProvider.get(UserRoleServicesViewModel.class));
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.edit_user_role_services_fragment, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);

        navHeader.setColorScheme(UiEnums.ThemeMode.LightAccent);
        navHeader.setCenterTitleText(getString(R.string.Services));
        navHeader.addLeftBackButton(view1 -> EditUserRoleServicesFragment.this.onDoneClick(view1));

        // The fragment is the adapter's listener, so row clicks come back through onItemClicked.
        adapter = new SettingsAdapter(this);
        adapter.setData(buildSections());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext()));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onItemSelected(DataItemHolder dataItemHolder) {

    }

    @Override
    public void onItemChanged(DataItemHolder dataItemHolder) {

    }

    private void onDoneClick(View view) {
        saveAndGoBack();
    }

    private ArrayList<SettingsSection> buildSections() {
        ArrayList<SettingsSection> sections = new ArrayList<>();
        sections.add(buildSelectedSection());
        sections.add(buildAllServicesSection());
        return sections;
    }

    private SettingsSection buildSelectedSection() {
        ArrayList<DataItem> dataItems = new ArrayList<>();

        // An empty offered list still yields one row, a placeholder with a null product, so this
        // section is never empty.
        if (getViewModel().getOfferedProducts().size() > 0) {
            // Offered services, marked selected when they were added.
            for (Product product : getViewModel().getOfferedProducts()) {
                // contains relies on Product equality; e.g. a product found in both the offered
                // and added lists is shown selected.
                Boolean isSelected = getViewModel().getAddedProducts().contains(product);
                UserRoleServiceItem userRoleServiceItem = new UserRoleServiceItem(0, product, -1, true, isSelected, UiEnums.ThemeMode.LightAccent);
                dataItems.add(userRoleServiceItem);
            }
        } else {
            UserRoleServiceItem userRoleServiceItem = new UserRoleServiceItem(0, null, -1, true, false, UiEnums.ThemeMode.LightAccent);
            dataItems.add(userRoleServiceItem);
        }

        SettingsSection settingsSection = new SettingsSection();
        settingsSection.setHeader(new TextHeaderData(0, getString(R.string.SelectedServices), "", UiEnums.ThemeMode.Blue));
        settingsSection.setItems(dataItems);

        return settingsSection;
    }

    private SettingsSection buildAllServicesSection() {
        ArrayList<DataItem> dataItems = new ArrayList<>();

        // Every available product gets a row built with both boolean flags false.
        for (Product product : getViewModel().getAvailableProducts()) {
            UserRoleServiceItem userRoleServiceItem = new UserRoleServiceItem(0, product, -1, false, false, UiEnums.ThemeMode.LightAccent);
            dataItems.add(userRoleServiceItem);
        }

        SettingsSection settingsSection = new SettingsSection();
        settingsSection.setHeader(new TextHeaderData(0, getString(R.string.AllServices), UiEnums.ThemeMode.Blue));
        settingsSection.setItems(dataItems);

        return settingsSection;
    }

    @Override
    public void onItemClicked(DataItemHolder dataItemHolder) {
        // A null store access stops the click with a warning, and the list is not rebuilt.
        if (getViewModel().getStoreAccess() == null) {
            showMessageWithTitle(getString(R.string.Warning), getString(R.string.CannotChangeRoleMsg));
            return;
        }

        UserRoleServiceItem item = (UserRoleServiceItem) dataItemHolder.getDataItem();

        // The placeholder row has no product and is ignored.
        if (item.getProduct() != null) {
            // Passes the row's current selected state along with the product.
            getViewModel().toggleService(item.getProduct(), item.isSelected());
            onSelectionChanged();
        } else {
            return;
        }

        // Rebuilding the sections from the view model is how the new selection reaches the rows;
        // without it the buttons would keep their old state.
        adapter.setData(buildSections());
    }

    private void onSelectionChanged() {

    }

    private void saveAndGoBack() {
        // Removed services that already exist are marked deleted and kept in the store access's offered services.
        for (UserRoleService userRoleService : getViewModel().getRemovedServices()) {
            // Only services with an identifier above zero are flagged deleted and added; those
            // with zero or less are not carried over.
            if (userRoleService.getIdentifier() > 0) {
                userRoleService.setIsDeleted(true);
                getViewModel().getStoreAccess().getOfferedServices().add(userRoleService);
            }
        }

        // When the parent is not a NavDialogFragment, nothing is dismissed, but the deletions
        // above are still recorded.
        if (getParentFragment() != null && getParentFragment() instanceof NavDialogFragment) {
            NavDialogFragment navDialogFragment = (NavDialogFragment) getParentFragment();
            navDialogFragment.back();
        }
    }
}
