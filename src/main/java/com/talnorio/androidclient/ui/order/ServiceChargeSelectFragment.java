/*
 * Shows a dialog that lists the menu's service charges, minus those with channel type 2, in a
 * single-selection list. Choosing a charge adds it to the active order at once, unless the charge
 * needs admin approval and the current employee lacks store admin access. In that case an admin
 * PIN prompt appears first: approving it adds the charge, and cancelling it closes this dialog.
 * Adding builds a gratuity order item from the charge. Charges of type 2 then open a discount
 * editor for that item, while other types mark the order dirty over the EventBus and close the
 * dialog.
 */
package com.talnorio.androidclient.ui.order;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.employee.EmployeePermissions;
import com.talnorio.androidclient.model.order.OrderDetails;
import com.talnorio.androidclient.model.order.ServiceChargeOrderItem;
import com.talnorio.androidclient.model.servicecharge.ServiceCharge;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.common.NavHeader;
import com.talnorio.androidclient.ui.common.selector.SelectableServiceChargeViewHolder;

import java.util.ArrayList;

import unnamed.AdminPinVoidDialog;
import unnamed.DirtyFlagHolder;
import unnamed.EditOrderDiscountFragment;
import org.greenrobot.eventbus.EventBus;
import unnamed.SelectableAdapter;
import unnamed.SizedDialogFragment;
import unnamed.ThemeResources;
import unnamed.UiEnums;

public class ServiceChargeSelectFragment extends SizedDialogFragment implements SelectableAdapter.SelectionListener
{
    @BindView(R.id.base_hr_fragment_header) NavHeader navHeader;
    @BindView(R.id.base_hr_fragment_recycler_view) RecyclerView recyclerView;

    /**
     * Holds only the filtered charges; taps on them arrive through optionSelected.
     */
    private SelectableAdapter chargeAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.base_header_recycler_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        view.setBackgroundColor(ThemeResources.getWhite());

        //Populate header
        navHeader.setCenterTitleText(getString(R.string.SelectServiceCharge));
        navHeader.addLeftCancelButton(this::onCancelClicked);
        navHeader.setColorScheme(UiEnums.ThemeMode.LightAccent);

        //Populate Recycler
        ArrayList<ServiceCharge> tempCharges = new ArrayList<ServiceCharge>();
        for (ServiceCharge serviceCharge : talnorio.getInstance().getMenuRegistry().getMenu().getServiceCharges())
        {
            if(serviceCharge.getChannelType() != 2)
                tempCharges.add(serviceCharge);
        }
        // Starts with an empty selection; this fragment is the listener, so taps reach
        // optionSelected.
        chargeAdapter = new SelectableAdapter(SelectableServiceChargeViewHolder.getLayoutId(), SelectableServiceChargeViewHolder.class, tempCharges, new ArrayList<>(), 1, 1, false, this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));
        recyclerView.setAdapter(chargeAdapter);

        setDialogSize(DialogSize.Medium);
    }

    private void onCancelClicked(View view )
    {
        tappedCancel();
    }

    private void tappedCancel()
    {
        dismiss();
    }

    private void addServiceCharge(ServiceCharge serviceCharge)
    {
        ServiceChargeOrderItem gratuityItem = new ServiceChargeOrderItem();
        // The item is always appended, never merged, so picking the same charge twice puts two
        // entries on the order.
        gratuityItem.setId(talnorio.getInstance().getAppComponent().generateNextCgid());
        gratuityItem.setServiceChargeId(serviceCharge.getId());
        gratuityItem.setName(serviceCharge.getName());
        gratuityItem.setRate(serviceCharge.getRate());
        gratuityItem.setOrderItemType("GRATUITY");
        gratuityItem.setIsDeleted(false);

        OrderDetails orderDetails = talnorio.getInstance().getOrderManager().getActiveOrder();
        // With no active order the item is built but attached nowhere, and the type 2 path below
        // still passes it on together with the null order.
        if (orderDetails != null)
        {
            // Taxes are computed from the order's dine-in flag before the item joins the order's
            // service charges.
            gratuityItem.createTaxesDetails(orderDetails.isDineIn());
            orderDetails.getServiceCharges().add(gratuityItem);
        }

        // Type 2 charges leave this dialog open and hand the new item to the editor, which is
        // shown through the host fragment; no DirtyFlag event is posted on this path.
        if(serviceCharge.getServiceChargeType() == 2)
        {
            EditOrderDiscountFragment editOrderDiscountFragment = new EditOrderDiscountFragment();
            editOrderDiscountFragment.initServiceCharge(gratuityItem, serviceCharge, orderDetails);
            editOrderDiscountFragment.requestFocusOnShow();
            getHostFragment().showFragment(editOrderDiscountFragment);
        }
        else
        {
            // Other types finish here: listeners on the default EventBus learn that the order
            // changed, then the dialog closes.
            EventBus.getDefault().post(new DirtyFlagHolder(OrderDetails.DirtyFlag.Yes));
            dismiss();
        }
    }

    @Override
    public void optionSelected(Object object, int index)
    {
        ServiceCharge serviceCharge = (ServiceCharge) object;
        // Approval is only asked for when the charge requires it and the current employee lacks
        // StoreAdminAccess; otherwise the charge is added straight away.
        if (serviceCharge.getSettingsMeta().requireAdminApproval() && !talnorio.getInstance().getAppComponent().getCurrentEmployee().getPermission(EmployeePermissions.Permission.StoreAdminAccess))
        {
            AdminPinVoidDialog adminPinVoidDialog = new AdminPinVoidDialog();
            adminPinVoidDialog.showAdminPinPrompt((v)->addApprovedCharge(serviceCharge, v));
            // Cancelling the PIN prompt also closes this dialog, without adding anything.
            adminPinVoidDialog.setCancelListener((v)-> onApprovalDenied(v));
            getHostFragment().showFragment(adminPinVoidDialog);
        }
        else
            addServiceCharge(serviceCharge);
    }

    /**
     * Selection changes and deselection need no handling, because all the work happens in
     * optionSelected.
     */
    @Override
    public void onSelectionChanged(ArrayList list) {}

    @Override
    public void onItemDeselected(Object item, int index) {}

    private void addApprovedCharge(ServiceCharge charge,View view)
    {
        addServiceCharge(charge);
    }

    private void onApprovalDenied(View view)
    {
        dismiss();
    }
}
