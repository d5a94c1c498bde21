/*
 * Hosts the settings screens in two frames: a section list and a content area. On a fresh start
 * the section list goes into the sections frame; in portrait that frame is hidden and a
 * SettingsFragment fills the content frame, while in landscape the default section's screen is
 * shown beside the list. selectSection turns a section into its screen through
 * createSectionFragment and records it in selectedSection, which blocks repeated selection of the
 * same section. Each shown fragment gets this activity as its SettingsHost, and goBack routes
 * through onBackPressed.
 */
package com.talnorio.androidclient.ui.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.ui.common.BaseActivity;

import unnamed.AdminToolsFragment;
import unnamed.CashDrawerSettingsFragment;
import unnamed.DeviceInfo;
import unnamed.GeneralSettingsFragment;
import unnamed.OnlineOrdersSettingsFragment;
import unnamed.OrderTypesFragment;
import unnamed.PreferencesSettingsFragment;
import unnamed.PrinterSettingsFragment;
import unnamed.ServiceChargeListFragment;
import unnamed.SettingsFragment;
import unnamed.TableSettingsFragment;
import unnamed.TaxesSettingsFragment;

public class SettingsActivity
    extends BaseActivity
        implements BaseSettingsFragment.SettingsHost
{
    /**
     * Null until a section is chosen or the landscape default is applied, and not restored when
     * the activity is recreated.
     */
    private SettingsFragment.SettingsSection selectedSection;

    /**
     * Required bindings: ButterKnife.bind throws if the layout lacks either frame.
     */
    @BindView(R.id.settings_sections_layout)    FrameLayout sectionLayout;
    @BindView(R.id.settings_fragments_layout)   FrameLayout fragmentLayout;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings_activity);
        ButterKnife.bind(this);

        setupInitialFragments(savedInstanceState);
    }

    private void setupInitialFragments(Bundle savedInstanceState) {
        if (savedInstanceState!=null) {
            // On recreation the fragment manager restores the fragments already shown, so adding
            // them again would duplicate them.
            return;
        }
        SettingsFragment sectionFrag = new SettingsFragment();
        sectionFrag.setSettingsDelegate(this);
        // The host is set before the transaction so the list can call back even before its own
        // onAttach runs.
        showFragment(R.id.settings_sections_layout, sectionFrag, false, false);

        if (DeviceInfo.isPortrait(this)) { // only section for selected section
            // Portrait uses only the content frame, so the section list moves there as a
            // SettingsFragment.
            sectionLayout.setVisibility(View.GONE);
            showFragment(new SettingsFragment(), false);
        }

        // show default fragment for selected section
        else {
            // Landscape records the default section first so a later tap on that same section is
            // ignored by selectSection.
            selectedSection = sectionFrag.getDefaultSection();

            BaseSettingsFragment baseFrag = createSectionFragment(selectedSection);

            showFragment(baseFrag, false);
        }
    }

    @Override public void onResume() {
        super.onResume();

        // setupInitialFragments sets visibility only on a fresh start, so it is reapplied here on
        // every resume to match the current orientation.
        if (DeviceInfo.isPortrait(this)) {
            sectionLayout.setVisibility(View.GONE);
        } else {
            sectionLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override public void onBackPressed() {
        dismissKeyboard();

        // Clean up so we don't mis-behave
        if (DeviceInfo.isPortrait(this) && getSupportFragmentManager().getBackStackEntryCount()==1) {
            // Leaving the last portrait screen returns to the section list; clearing the selection
            // lets selectSection open that same section again instead of returning early.
            selectedSection = null;
        }

        super.onBackPressed();
    }

    // BaseSettingsFragment.SettingsHost Delegate Methods. . .
    @Override public void showFragment(final BaseSettingsFragment frag, boolean pop) {
        // Every content fragment gets this activity as its host before being shown.
        frag.setSettingsDelegate(this);
        // The same flag is passed as both trailing arguments; selectSection sets it true in
        // portrait and false in landscape.
        showFragment(R.id.settings_fragments_layout, frag, pop, pop);
    }

    @Override public void goBack() {
        // Routed through onBackPressed so the keyboard is dismissed and the portrait cleanup
        // applies.
        onBackPressed();
    }

    @Override
    public SettingsFragment.SettingsSection getSelectedSection() {
        return selectedSection;
    }

    // SettingsSectionsFragment Delegate Methods. . .
    @Override public void selectSection(SettingsFragment.SettingsSection section)
    {
        // Selecting the already selected section does nothing.
        if (selectedSection==section) {
            return;
        }
        // A locked section shows a dialog and leaves the current selection unchanged.
        if (SettingsFragment.isFeatureLocked(section)) {
            showLockedDialog();
            return;
        }

        // Recorded before the fragment is built, so Loyalty or Guests become selected even though
        // no screen opens, and tapping them again returns early without repeating the message.
        selectedSection = section;
        BaseSettingsFragment baseFrag = createSectionFragment(section);

        if (baseFrag==null) {
            showTitledMessage("In Dev", section + " has not been implemented yet");
        }
        else
            showFragment(baseFrag, DeviceInfo.isPortrait(this));
    }

    /**
     * Maps each section to a new screen instance: Loyalty and Guests give null, and any section
     * not listed falls to GeneralSettingsFragment.
     */
    private BaseSettingsFragment createSectionFragment(final SettingsFragment.SettingsSection section)
    {
        switch (section) {
            case AdminTools:
                return new AdminToolsFragment();

            case CashDrawer:
                return new CashDrawerSettingsFragment();

            case OnlineOrders:
                return new OnlineOrdersSettingsFragment();

            case OrderTypes:
                return new OrderTypesFragment();

            case Preferences:
                return new PreferencesSettingsFragment();

            case ServiceCharges:
                return new ServiceChargeListFragment();

            case Printers:
                return new PrinterSettingsFragment();

            case Taxes:
                return new TaxesSettingsFragment();

            case Tables:
                return new TableSettingsFragment();

            case Loyalty:
            case Guests:
                return null;

            default:
                return new GeneralSettingsFragment();
        }
    }
}
