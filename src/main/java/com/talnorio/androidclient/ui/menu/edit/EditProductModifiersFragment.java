/*
 * Lets the user choose which add-on and exclusion modifiers from the shared menu are attached to
 * the product held by the view model. The list has a selected section and an all section. onCreate
 * splits the menu's qualifying modifiers into the product's current ones and the remaining
 * candidates, and gathers the default options of every association. Clicks then move a modifier
 * between the two lists, toggle its association on the product and rebuild both sections. Default
 * options are edited in a ModifierDialogFragment shown by the parent NavDialogFragment; its done
 * callback reloads the defaults and rebuilds the list.
 */
package com.talnorio.androidclient.ui.menu.edit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.menu.DefaultModifierOption;
import com.talnorio.androidclient.model.menu.Modifier;
import com.talnorio.androidclient.model.menu.ModifierAssociation;
import com.talnorio.androidclient.model.menu.ModifierOption;
import com.talnorio.androidclient.model.menu.Product;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.common.NavHeader;

import java.util.ArrayList;

import unnamed.NavDialogFragment;
import unnamed.DataItem;
import unnamed.DataItemHolder;
import unnamed.SettingsAdapter;
import unnamed.SettingsSection;
import unnamed.TextHeaderData;
import unnamed.ModifierDialogFragment;
import unnamed.EditProductModifierItem;
import unnamed.EditProductBaseFragment;
import unnamed.UiEnums;

public class EditProductModifiersFragment extends EditProductBaseFragment
        implements SettingsAdapter.SettingsAdapterListener, ModifierDialogFragment.ModifierDialogListener {

    @BindView(R.id.base_hr_fragment_header)
    NavHeader navHeader;
    @BindView(R.id.base_hr_fragment_recycler_view)
    RecyclerView recyclerView;

    private SettingsAdapter adapter;
    private ModifierDialogFragment defaultOptionsFragment;

    /**
     * Modifiers attached to the product, in display order; a click appends to the end, so a newly
     * chosen modifier shows last.
     */
    ArrayList<Modifier> selectedModifiers;
    /**
     * Candidate modifiers not attached to the product; onItemClicked moves entries between this
     * list and selectedModifiers.
     */
    ArrayList<Modifier> availableModifiers;
    /**
     * Default options of every association on the product, flattened and used only to count
     * defaults per modifier; they go stale until loadDefaultOptions runs again, as it does in
     * onDone.
     */
    ArrayList<DefaultModifierOption> defaultOptions;
    private Boolean dataChanged;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        availableModifiers = new ArrayList<>();
        for (Modifier modifier : talnorio.getInstance().getMenuRegistry().getMenu().getModifiers()) {
            // Only modifiers flagged as add-on or exclusion are candidates; one that is neither is
            // skipped.
            if (modifier.isAddon() == false && modifier.isExclusion() == false) {
                continue;
            }
            availableModifiers.add(modifier);
        }
        // Drops candidates the product already uses; removeAll matches entries with equals().
        availableModifiers.removeAll(getViewModel().getProduct().getAssociatedModifiersAddonsAndExclusions());
        loadDefaultOptions();
        refreshModifierState();
        // Positions are reset to 1..n in association order before anything is shown; for example,
        // stored positions 2, 5 and 9 become 1, 2 and 3.
        renumberAssociations();
        // A copy, so removing from this list in onItemClicked leaves the product's own list alone;
        // the product changes only through toggleAssociationWithModifier.
        selectedModifiers = new ArrayList<>(getViewModel().getProduct().getAssociatedModifiersAddonsAndExclusions());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.base_header_recycler_fragment, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Header
        navHeader.setColorScheme(UiEnums.ThemeMode.LightAccent);
        navHeader.setCenterTitleText(getString(R.string.Modifiers));
        navHeader.addLeftImageButton(this::onBackClicked);
        // The default-options action appears only when the merchant has the ADVANCED_PRODUCTS
        // feature; without it the screen offers modifier selection alone.
        if (talnorio.getInstance().getAppComponent().getMerchantData().isFeatureEnabled("ADVANCED_PRODUCTS")) {
            navHeader.addRightAction(NavHeader.ActionType.Text, R.string.SetDefaultOptions, this::onSetDefaultOptionsClicked);
        }

        // Recycler view
        adapter = new SettingsAdapter(this);
        adapter.setData(buildSections());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext()));
        recyclerView.setAdapter(adapter);
    }

    private void onBackClicked(View view) {
        goBack();
    }

    private void onSetDefaultOptionsClicked(View view) {
        openDefaultOptionsIfAvailable();
    }

    public void onProductChanged(Product product) {
    }

    /**
     * Section order is fixed, selected first and then all; onItemClicked and onDone rebuild both
     * sections through this method.
     */
    private ArrayList<SettingsSection> buildSections() {
        ArrayList<SettingsSection> result = new ArrayList<>();
        result.add(buildSelectedSection());
        result.add(buildAllSection());
        return result;
    }

    private SettingsSection buildSelectedSection() {
        ArrayList<DataItem> items = new ArrayList<>();
        // With nothing selected, a single placeholder row with a null modifier and a count of -1
        // fills the section.
        if (selectedModifiers.size() > 0) {
            for (Modifier modifier: selectedModifiers) {
                // Selected rows carry the modifier's default-option count, and their true flag is
                // what onItemClicked reads to pick the direction of the move.
                items.add(new EditProductModifierItem(0, modifier, countDefaultOptions(modifier), true, UiEnums.ThemeMode.LightAccent));
            }
        }
        else {
            EditProductModifierItem empty = new EditProductModifierItem(0, null, -1, true, UiEnums.ThemeMode.LightAccent);
            items.add(empty);
        }

        SettingsSection section = new SettingsSection();
        section.setHeader(new TextHeaderData(0, getString(R.string.SelectedModifiers), getString(R.string.DefaultOptions), "", UiEnums.ThemeMode.Blue));
        section.setItems(items);
        return section;
    }

    private SettingsSection buildAllSection() {
        ArrayList<DataItem> items = new ArrayList<>();

        for (Modifier modifier: availableModifiers) {
            // Unselected rows get -1 in place of a default count.
            items.add(new EditProductModifierItem(0, modifier, -1, false, UiEnums.ThemeMode.LightAccent));
        }

        SettingsSection section = new SettingsSection();
        section.setHeader(new TextHeaderData(0, getString(R.string.AllModifiers), UiEnums.ThemeMode.Blue));
        section.setItems(items);
        return section;
    }

    private void refreshModifierState() {
    }

    private void loadDefaultOptions() {
        defaultOptions = new ArrayList<>();
        // Defaults from all associations go into one list, so countDefaultOptions can match by
        // option id without knowing which association owns each default.
        for (ModifierAssociation association : getViewModel().getProduct().getModifierAssociations()) {
            defaultOptions.addAll(association.getDefaultOptions());
        }
    }

    /**
     * Assigns positions 1, 2, 3 and so on in the product's association order, overwriting whatever
     * positions were stored.
     */
    private void renumberAssociations() {
        int i = 1;
        for (ModifierAssociation association : getViewModel().getProduct().getModifierAssociations()) {
            association.setPos((long)i);
            i++;
        }
    }

    /**
     * Counts the modifier's options that appear at least once among the default options. The break
     * stops at the first match, so an option listed twice still counts once; for example, options
     * A, B and C with defaults for A, A and C give 2.
     */
    private Integer countDefaultOptions(Modifier modifier) {
        Integer defaultCount = 0;
        for (ModifierOption option : modifier.getModifierOptions()) {
            for (DefaultModifierOption defaultOption : defaultOptions) {
                if (defaultOption.getModifierOptionId().equals(option.getId())) {
                    defaultCount += 1;
                    break;
                }
            }
        }
        return defaultCount;
    }

    private void openDefaultOptionsFragment() {
        // The dialog fragment is created and given its listener once, then reused; setupDefaults
        // runs on every open so the dialog reflects the product's current state.
        if (defaultOptionsFragment == null) {
            defaultOptionsFragment = new ModifierDialogFragment();
            defaultOptionsFragment.setListener(this);
        }
        defaultOptionsFragment.setMaxColumns(3);
        defaultOptionsFragment.setupDefaults(getViewModel().getProduct());

        // The parent must be a NavDialogFragment: any other parent type makes this cast throw
        // ClassCastException.
        NavDialogFragment parent = (NavDialogFragment)getParentFragment();
        parent.showFragment(defaultOptionsFragment);
    }

    private void goBack() {
        if (getParentFragment() != null && getParentFragment() instanceof NavDialogFragment) {
            ((NavDialogFragment)getParentFragment()).back();
        }
    }

    /**
     * Opens the defaults editor only when the product has at least one add-on association; with
     * exclusions alone the action does nothing.
     */
    private void openDefaultOptionsIfAvailable() {
        // Only do it if necessary
        if (getViewModel().getProduct().getAssociatedModifiersAddons().size() > 0) {
            openDefaultOptionsFragment();
        }
    }

    // Settings Adapter

    @Override
    public void onItemSelected(DataItemHolder itemHolder) {

    }

    @Override
    public void onItemClicked(DataItemHolder itemHolder) {
        // The clicked row's selected flag decides the move: a selected row goes back to the
        // available list, and an unselected one is appended to the selection.
        EditProductModifierItem data = (EditProductModifierItem)itemHolder.getDataItem();
        Modifier modifier = data.getModifier();
        if (data.isSelected()) {
            selectedModifiers.remove(modifier);
            availableModifiers.add(modifier);
        }
        else {
            selectedModifiers.add(modifier);
            availableModifiers.remove(modifier);
        }
        // The product's association is toggled after the two lists are updated, so the lists and
        // the product change together.
        getViewModel().getProduct().toggleAssociationWithModifier(modifier);
        // Renumbering runs only after a deselection, so the associations left on the product get
        // positions 1..n again; for example, two remaining associations become 1 and 2.
        if (data.isSelected()) {
            renumberAssociations();
        }

        refreshModifierState();

        //We modified the list directly so we have to tell the adapter about it
        dataChanged = true;
        // Rebuilding both sections also refreshes each selected row's default count.
        adapter.setData(buildSections());

    }

    @Override
    public void onItemChanged(DataItemHolder itemHolder) {

    }

    // ModifierDialogListener

    @Override
    public void onProductSelected(Product product) {
    }

    @Override
    public void onDone() {
        // The default options fragment just closed
        // We should all refresh

        dataChanged = true;
        // Defaults are reloaded before the rebuild because the rows' counts are computed from
        // defaultOptions.
        loadDefaultOptions();
        adapter.setData(buildSections());
        ((NavDialogFragment)getParentFragment()).back();
    }

    /**
     * Nothing was saved, so the list is left as it is and the parent only steps back.
     */
    @Override
    public void onCancel() {
        // The default options fragment just closed without saving anything

        ((NavDialogFragment)getParentFragment()).back();
    }

}
