/*
 * Dialog that lets the user pick which employee performs a service order item. onCreate gathers
 * the employees who offer the item's base service. onViewCreated shows them as a single list
 * through a SettingsAdapter. Tapping a row sets that employee as the item's service provider,
 * posts an OrderItemSelection event and dismisses. The back button dismisses without changing
 * anything.
 */
package com.talnorio.androidclient.ui.menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.employee.Employee;
import com.talnorio.androidclient.model.order.OrderItem;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.common.NavHeader;

import java.util.ArrayList;

import unnamed.SizedDialogFragment;
import unnamed.TitleDescriptionData;
import unnamed.UiEnums;
import org.greenrobot.eventbus.EventBus;
import unnamed.OrderItemSelection;
import unnamed.DataItemHolder;
import unnamed.DataItem;
import unnamed.SettingsSection;
import unnamed.SettingsAdapter;

public class EditServiceUserFragment extends SizedDialogFragment implements SettingsAdapter.SettingsAdapterListener {

    @BindView(R.id.select_service_user_nav_header) NavHeader navHeader;
    @BindView(R.id.select_service_user_recycler_view) RecyclerView recyclerView;

    private OrderItem orderItem;
    private SettingsAdapter adapter;
    /**
     * Filled in onCreate only when arguments are present, and read by buildSections.
     */
    private ArrayList<Employee> employees;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            orderItem = (OrderItem) getArguments().getSerializable("orderItem");
            // collect the employees who offer this service
            employees = new ArrayList<>();
            // A variant product is resolved to its base product, so employees are matched against
            // the base service's id.
            Long productId = (orderItem.getProduct().isBaseProduct() ? orderItem.getProduct() : orderItem.getProduct().getBaseProduct()).getId();
            for (Employee employee : talnorio.getInstance().getAppComponent().getEmployees()) {
                if (employee.offersService(productId)) {
                    employees.add(employee);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.select_service_user_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        navHeader.setColorScheme(UiEnums.ThemeMode.DarkAccent);
        navHeader.setCenterTitleText(getString(R.string.Services));
        navHeader.addLeftImageButton(this::onNavHeaderClick);

        // The fragment is the adapter's listener, so row taps come back to onItemClicked.
        adapter = new SettingsAdapter(this);
        adapter.setData(buildSections());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext()));
        recyclerView.setAdapter(adapter);
    }

    private void onNavHeaderClick(View view) {
        cancelEdit();
    }

    /**
     * Builds one untitled section with one row per employee, each using id 0. With no matching
     * employees the section is empty.
     */
    private ArrayList<SettingsSection> buildSections() {
        ArrayList<SettingsSection> sections = new ArrayList<>();
        ArrayList<DataItem> items = new ArrayList<>();

        for (Employee employee : employees) {
            items.add(new EmployeeItem(0, employee, UiEnums.ThemeMode.DarkAccent));
        }

        SettingsSection baseSection = new SettingsSection();
        baseSection.setItems(items);
        sections.add(baseSection);

        return sections;
    }

    private void cancelEdit() {
        dismiss();
    }

    /**
     * Every row built by buildSections is an EmployeeItem, so the cast holds. The posted event
     * carries the updated item to whoever applies the selection.
     */
    @Override
    public void onItemClicked(DataItemHolder itemView) {
        EmployeeItem item = (EmployeeItem) itemView.getDataItem();
        orderItem.setServiceProviderId(item.getEmployee().getId());
        EventBus.getDefault().post(new OrderItemSelection(orderItem));
        dismiss();
    }

    /**
     * Rows here cannot be edited, so change notices need no handling.
     */
    @Override
    public void onItemChanged(DataItemHolder itemView) {

    }

    /**
     * Only clicks matter here, so selection notices are ignored.
     */
    @Override
    public void onItemSelected(DataItemHolder itemView) {

    }

    /**
     * Row showing the employee's user name with an empty description and no chevron. It keeps the
     * employee so a click can read its id.
     */
    class EmployeeItem extends TitleDescriptionData {
        private Employee employee;

        EmployeeItem(int id, Employee employee, UiEnums.ThemeMode colorScheme) {
            super(id, employee.getUserName(), "", UiEnums.ChevronStyle.None, colorScheme);
            this.employee = employee;
        }

        public Employee getEmployee() {
            return employee;
        }
    }

}
