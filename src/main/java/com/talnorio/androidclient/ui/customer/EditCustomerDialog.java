/*
 * Shows a full customer editor in a dialog: a header with cancel and save, and a pager of pages
 * chosen by tab controls. The pages are contact details, orders, house account (only when the
 * merchant has that feature) and notes. onViewCreated builds the header and then the page list;
 * the pager's adapter reads that list, and tab taps move the pager by CustomerTab ordinal. On
 * save, createRequest asks the contact page for the request and adds the notes page's comment. On
 * dismiss, a parent fragment that implements OnDismissListener is told.
 */
package com.talnorio.androidclient.ui.customer;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import butterknife.BindView;
import butterknife.OnClick;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.customer.Customer;
import com.talnorio.androidclient.model.customer.CustomerRequest;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.common.NavHeader;
import com.talnorio.androidclient.ui.common.TabTitle;
import com.talnorio.androidclient.ui.menu.ControlScrollViewPager;

import java.util.ArrayList;
import java.util.List;

import unnamed.AlertDialogs;
import unnamed.CustomerContactFragment;
import unnamed.CustomerEditDialog;
import unnamed.DeviceInfo;
import unnamed.ViewUtil;

public class EditCustomerDialog extends CustomerEditDialog implements CustomerContactFragment.DeleteListener {
    @BindView(R.id.edit_customer_nav_header)
    NavHeader navHeader;
    @BindView(R.id.dialog_customer_viewpager)
    ControlScrollViewPager customerViewPager;
    @BindView(R.id.edit_customer_contact_tab)
    TabTitle tabContact;
    @BindView(R.id.edit_customer_orders_tab)
    TabTitle tabOrders;
    @BindView(R.id.edit_customer_loyalty_tab)
    TabTitle tabLoyalty;
    @BindView(R.id.edit_customer_houseaccount_tab)
    TabTitle tabHouseAccount;
    @BindView(R.id.edit_customer_notes_tab)
    TabTitle tabNotes;

    /**
     * Ordinals double as pager positions and list indices; contact (0) and orders (1) are always
     * the first two pages.
     */
    enum CustomerTab {
        TabContact,
        TabOrders,
        TabHouseAccount,
        TabNotes,
        TabCount
    }

    /**
     * References to the pages, used to build the save request and load orders. The house account
     * one stays null when the feature is off.
     */
    private CustomerContactFragment contactFragment;
    private CustomerOrdersFragment ordersFragment;
    private CustomerHouseAccountFragment houseAccountFragment;
    private CustomerNotesFragment notesFragment;
    /**
     * The pages in pager order, read by the adapter and rebuilt each time the view is made.
     */
    private List<Fragment> fragments;
    /**
     * Set only when the parent fragment implements the listener; otherwise dismiss notifies no
     * one.
     */
    private DialogInterface.OnDismissListener dismissListener;

    public void setCustomer(Customer customer) {
        this.customer = customer;
        // A null customer becomes an empty one, so the header and every page get an object.
        if (null == this.customer) {
            this.customer = new Customer();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getParentFragment() instanceof DialogInterface.OnDismissListener) {
            dismissListener = (DialogInterface.OnDismissListener)getParentFragment();
        }
    }

    @Override
    public void applyWindowLayout(Window window) {
        // Portrait uses the whole screen, while landscape uses fixed large dialog dimensions from
        // resources.
        if (DeviceInfo.isPortrait(getContext())) {
            // Use the full screen size
            window.setLayout(ViewUtil.getScreenWidth(),
                    ViewUtil.getScreenHeight());
        } else {
            window.setLayout((int)getResources().getDimension(R.dimen.dialog_width_large),
                    (int)getResources().getDimension(R.dimen.dialog_height_large));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.edit_customer_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // progressBar is an inherited field, looked up here by id rather than by annotation.
        progressBar = (ProgressBar) view.findViewById(R.id.edit_customer_progressbar);
        // The header comes first and then the pages, and both read the customer set earlier.
        updateHeader();
        initViewPager();
    }

    private void updateHeader() {
        if (null == customer.getCustomerId()) {
            navHeader.setCenterTitleText(getString(R.string.NewCustomer));
        } else {
            navHeader.setCenterTitleText(customer.getFullName());
        }

        navHeader.addLeftCancelButton(this::onClickBack);
        navHeader.addRightSaveButton(this::onClickSave);
    }

    private void onClickBack(View v) {
        onConfirm();
    }

    private void onClickSave(View v) {
        onSave();
    }

    private void initViewPager() {
        fragments = new ArrayList<>();

        // This dialog is passed to the contact page as its listener.
        contactFragment = restoredOr(CustomerContactFragment.newInstance());
        contactFragment.setCustomer(customer);
        contactFragment.setOrderListener(this);
        fragments.add(contactFragment);

        ordersFragment = restoredOr(CustomerOrdersFragment.newInstance());
        ordersFragment.setCustomer(customer);
        fragments.add(ordersFragment);

        // The feature is checked each time the view is made. When it is off, the page is not added
        // and its tab is hidden, so the list holds three pages instead of four.
        if (talnorio.getInstance().getAppComponent().getMerchantData().isFeatureEnabled("HOUSE_ACCOUNTS")) {
            houseAccountFragment = restoredOr(CustomerHouseAccountFragment.newInstance());
            houseAccountFragment.setCustomer(customer);
            fragments.add(houseAccountFragment);
        } else {
            tabHouseAccount.setVisibility(View.GONE);
        }

        notesFragment = restoredOr(CustomerNotesFragment.newInstance());
        notesFragment.setCustomer(customer);
        fragments.add(notesFragment);

        customerViewPager.setAdapter(new CustomerPagerAdapter(getChildFragmentManager()));
        // Opens on the contact page without a scroll animation.
        customerViewPager.setCurrentItem(CustomerTab.TabContact.ordinal(), false);
    }

    /**
     * The page of the same type that the child fragment manager restored when the dialog's view was
     * made again (after a turn), so that the pager shows and save reads the same page with what was
     * typed on it; the given page when none was restored.
     */
    @SuppressWarnings("unchecked")
    private <T extends Fragment> T restoredOr(T page) {
        // Scans every fragment the child manager holds, and the first one of exactly the same
        // class wins, so a subclass would not match.
        for (Fragment restored : getChildFragmentManager().getFragments()) {
            if (restored.getClass() == page.getClass()) return (T) restored;
        }
        return page;
    }

    /**
     * Serves pages straight from the fragments list, whose size is the page count.
     */
    class CustomerPagerAdapter extends FragmentStatePagerAdapter {
        CustomerPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    private void selectTab(CustomerTab tab) {
        // Exactly one tab is marked checked, and the others are cleared.
        tabContact.setChecked(tab == CustomerTab.TabContact);
        tabOrders.setChecked(tab == CustomerTab.TabOrders);
        tabHouseAccount.setChecked(tab == CustomerTab.TabHouseAccount);
        tabNotes.setChecked(tab == CustomerTab.TabNotes);
        customerViewPager.setCurrentItem(tab.ordinal());
    }

    @Override
    public CustomerRequest createRequest() {
        // Needs both the contact and notes pages, so it works only after the view has been
        // created.
        CustomerRequest request = contactFragment.buildRequest();
        request.setUserComment(notesFragment.getUserComment());
        return request;
    }

    @OnClick(R.id.edit_customer_contact_tab)
    void tappedContact() {
        selectTab(CustomerTab.TabContact);
    }

    @OnClick(R.id.edit_customer_orders_tab)
    void tappedOrders() {
        // Orders load when this tab is tapped, not when the page is built; index 1 always holds
        // the orders page.
        selectTab(CustomerTab.TabOrders);
        ((CustomerOrdersFragment) fragments.get(CustomerTab.TabOrders.ordinal())).loadOrders();
    }

    @OnClick(R.id.edit_customer_houseaccount_tab)
    void tappedHouseAccount() {
        selectTab(CustomerTab.TabHouseAccount);
    }

    @OnClick(R.id.edit_customer_notes_tab)
    void tappedNotes() {
        selectTab(CustomerTab.TabNotes);
    }

    @Override
    public void onDeleteConfirmed() {
        // Shows the shared delete confirmation, with this dialog passed in.
        AlertDialogs.showDefaultDeleteDialog(this);
    }

    @Override
    public void dismiss() {
        // Call base implementation first
        super.dismiss();
        // Notify the listener
        if (null != dismissListener) {
            // Runs after the base dismiss, so the listener hears only once the dialog has been
            // told to close.
            dismissListener.onDismiss(getDialog());
        }
    }
}
