/*
 * Screen with two tabs, employees and roles, shown through a ViewPager. Swiping is turned off, so
 * only the tab strip switches pages. The header's add button opens the employee editor from the
 * first page's fragment and is shown only while the employees tab is selected. Tab selection
 * updates selectedTab, which both the add handler and updateView read.
 */
package com.talnorio.androidclient.ui.employee;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.tabs.TabLayout;
import com.talnorio.androidclient.R;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.common.BaseActivity;
import com.talnorio.androidclient.ui.common.NavHeader;
import com.talnorio.androidclient.ui.common.NonSwipeViewPager;

import java.util.ArrayList;

import unnamed.DialogParams;
import org.greenrobot.eventbus.EventBus;

/*
    Employees listing
 */
public class EmployeesActivity extends BaseActivity {
    @BindView(R.id.employee_activity_nav_header) NavHeader navHeader;
    @BindView(R.id.employees_tab) TabLayout tabLayout;
    @BindView(R.id.employees_view_pager) NonSwipeViewPager viewPager;

    private View addButton;

    private EmployeesPagerAdapter pagerAdapter;

    public enum EmployeeTab {
        EmployeesList,
        RolesList
    }

    /**
     * Starts on the employees tab, matching the pager's first page.
     */
    private EmployeeTab selectedTab = EmployeeTab.EmployeesList;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.employees_activity);
        // Binding must follow setContentView so the annotated views exist.
        ButterKnife.bind(this);

        navHeader.setTitleText(getString(R.string.Employees));
        navHeader.addLeftBackButton(view -> EmployeesActivity.this.onBackClick(view));
        // The returned view is kept so that updateView can hide it.
        addButton = navHeader.addRightAction(NavHeader.ActionType.Image, R.drawable.add,
                view -> EmployeesActivity.this.onAddClick(view));

        pagerAdapter = new EmployeesPagerAdapter(getSupportFragmentManager());

        viewPager.setSwipeEnabled(false);
        viewPager.setAdapter(pagerAdapter);
        // setupWithViewPager takes the tab titles from the adapter's getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab positions map onto enum order: 0 is EmployeesList and 1 is RolesList.
                selectedTab = EmployeeTab.values()[tab.getPosition()];
                updateView();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onAddClick(View view) {
        if (selectedTab == EmployeeTab.EmployeesList) {
            boolean isEmployeeMgmtEnabled = talnorio.getInstance().getAppComponent().getMerchantData().isFeatureEnabled("EMPLOYEE_MGMT");

            // Without the EMPLOYEE_MGMT feature, six or more known employees block adding another;
            // e.g. with 6 employees a DialogParams event is posted instead of opening the editor.
            if (!isEmployeeMgmtEnabled && talnorio.getInstance().getAppComponent().getEmployees().size() >= 6) {
                EventBus.getDefault().post(new DialogParams(getString(R.string.MaxEmployeesReached)));
            } else {
                ((EmployeesListFragment) pagerAdapter.getFragmentAt(0)).showEditDialog(null);
            }
        }
    }

    private void updateView() {
        addButton.setVisibility(selectedTab == EmployeeTab.EmployeesList ? View.VISIBLE: View.GONE);
    }

    static class EmployeesPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Holds the pager's two fragments by position; instantiateItem replaces each entry with
         * the instance the fragment manager returns, so getFragmentAt gives the fragment actually
         * in use after a restore.
         */
        private final ArrayList<Fragment> fragments = new ArrayList<>(2);

        EmployeesPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            fragments.add(new EmployeesListFragment());
            fragments.add(new RolesListFragment());
        }

        @Override
        public CharSequence getPageTitle(int i) {
            // Position 0 is titled Employees and any higher position Roles.
            return i > 0 ? talnorio.getInstance().getString(R.string.Roles) : talnorio.getInstance().getString(R.string.Employees);
        }

        @Override
        public Object instantiateItem(ViewGroup viewGroup, int i) {
            fragments.set(i, (Fragment) super.instantiateItem(viewGroup, i));
            return fragments.get(i);
        }

        @Override
        public Fragment getItem(int i) {
            return fragments.get(i);
        }

        public Fragment getFragmentAt(int i) {
            // Positions at or beyond the list size give null.
            return i < fragments.size() ? fragments.get(i) : null;
        }

        @Override
        public int getCount() {
            // Fixed at two pages, matching the two fragments and the two enum values.
            return 2;
        }
    }
}
