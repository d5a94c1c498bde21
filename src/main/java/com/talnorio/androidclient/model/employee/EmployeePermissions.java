/*
 * Defines the permission identifiers and arranges them into three permission groups whose members
 * depend on merchant type and tier. Each group is a list of integers that mixes Permission
 * ordinals with GroupedPermission values offset by BASE_ORDINAL, so any value at or above
 * BASE_ORDINAL marks a header and lower values are single permissions. getPermissionGroups builds
 * the lists once from the app's merchant data and caches them in a static field, and
 * setPermissionGroups replaces that cache. The group check and set methods walk a list and act
 * only on permissions that come after its first header. Display names come from string-array
 * resources indexed by ordinal.
 */
package com.talnorio.androidclient.model.employee;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.merchant.MerchantData;
import com.talnorio.androidclient.talnorio;

import java.util.ArrayList;
import java.util.Arrays;

public class EmployeePermissions
{
    /**
     * Ordinals index the list from getPermissionGroups: Register is the first list built, Store
     * the second, Business the third, so this order must match the build order.
     */
    public enum PermissionGroup
    {
        Register,
        Store,
        Business,
    }

    public enum GroupedPermission
    {
        AllRegisterPermissions,
        AllStorePermissions,
        AllBusinessPermissions,
        AllDiscountPermissions,
        AllRefundPermissions;

        /**
         * The offset keeps every grouped value above every Permission ordinal, which stay below
         * 34, so both kinds can share one integer list and be told apart by a comparison.
         */
        public static final int BASE_ORDINAL = 100000;

        public int getValue()
        {
            // Example: AllRefundPermissions has ordinal 4, so its value is 100004.
            return ordinal() + BASE_ORDINAL;
        }
    }

    /** Ordinals index the PermissionNames string array and are stored as plain integers,
     * so existing entries must keep their names and order.
     */
    public enum Permission
    {
        ApplyDiscount,
        Refund,
        CashDrawer,
        NoSale,
        Reports,
        ViewOtherEmployeeOrders,
        Settlement,
        GiftCard,
        AddCustomerToClosedOrders,
        AdjustTaxesOnOrderItems,
        Voids,
        InventoryAndStockTake,

        BusinessShift,
        StoreLogin,
        TransferOrder,
        ResendOrders,
        RequireSwipeForPIN,
        CustomItemDiscount,
        ReturnWithoutReceipt,

        StoreAdminAccess,
        EditTimesheet,
        EditCashDrawerShift,
        EditMenu,
        EditCost,
        ManageEmployee,
        Taxes,
        Loyalty,
        ManageRoles,
        WebAccess,
        LockProduct,
        GuestAccess,
        RequireClockInForRegister,
        ClockInOnly,

        Count, // always last
    }

    /**
     * Null until the first getPermissionGroups call; setting it back to null makes the next call
     * rebuild it.
     */
    private static ArrayList<ArrayList<Integer>> permissionGroups;

    public static String getPermissionName(Permission permission) {
        // The PermissionNames array must hold one entry per permission in enum order, or the
        // lookup returns the wrong name or goes out of bounds.
        return getPermissionNames()[permission.ordinal()];
    }

    public static String getGroupPermissionName(GroupedPermission permission) {
        // Subtracting BASE_ORDINAL recovers the ordinal: 100002 becomes index 2 of
        // GroupPermissionNames.
        return getGroupPermissionNames()[permission.getValue() - GroupedPermission.BASE_ORDINAL];
    }

    public static String[] getPermissionNames()
    {
        // The resource array is fetched again on every call.
        return talnorio.getInstance().getResources().getStringArray(R.array.PermissionNames);
    }

    public static String[] getGroupPermissionNames()
    {
        return talnorio.getInstance().getResources().getStringArray(R.array.GroupPermissionNames);
    }

    public static ArrayList<ArrayList<Integer>> getPermissionGroups() {
        // Built only once, so a later change to merchant type or tier is not reflected until
        // setPermissionGroups replaces or clears the cache.
        if (permissionGroups == null) {
            permissionGroups = new ArrayList<>();

            ArrayList<Integer> general = new ArrayList<>();
            // Three variants: retail, service, and any other type. Retail omits Settlement, and
            // only the last branch adds ResendOrders at Standard tier.
            if (talnorio.getInstance().getAppComponent().getMerchantData().merchantDetails().isRetail()) {
                if (talnorio.getInstance().getAppComponent().getMerchantData().minimumTierLevel(MerchantData.TierType.Standard)) {
                    general.add(Permission.ClockInOnly.ordinal());
                    general.add(Permission.RequireClockInForRegister.ordinal());
                }
                // ClockInOnly and RequireClockInForRegister come before this first header, so the
                // group check and set methods ignore them. Permissions placed after it are covered
                // by the whole-group toggle.
                general.add(GroupedPermission.AllRegisterPermissions.getValue());
                general.add(GroupedPermission.AllDiscountPermissions.getValue());
                general.add(Permission.ApplyDiscount.ordinal());
                general.add(Permission.CustomItemDiscount.ordinal());
                general.add(GroupedPermission.AllRefundPermissions.getValue());
                general.add(Permission.Refund.ordinal());
                general.add(Permission.ReturnWithoutReceipt.ordinal());
                general.add(Permission.NoSale.ordinal());
                general.add(Permission.Reports.ordinal());
                general.add(Permission.ViewOtherEmployeeOrders.ordinal());
                general.add(Permission.AddCustomerToClosedOrders.ordinal());
                general.add(Permission.AdjustTaxesOnOrderItems.ordinal());
                if (talnorio.getInstance().getAppComponent().getMerchantData().minimumTierLevel(MerchantData.TierType.Standard)) {
                    general.add(Permission.Voids.ordinal());
                }
                general.add(Permission.TransferOrder.ordinal());
                general.add(Permission.CashDrawer.ordinal());
            } else if (talnorio.getInstance().getAppComponent().getMerchantData().merchantDetails().isService()) {
                if (talnorio.getInstance().getAppComponent().getMerchantData().minimumTierLevel(MerchantData.TierType.Standard)) {
                    general.add(Permission.ClockInOnly.ordinal());
                    general.add(Permission.RequireClockInForRegister.ordinal());
                }
                general.add(GroupedPermission.AllRegisterPermissions.getValue());
                general.add(GroupedPermission.AllDiscountPermissions.getValue());
                general.add(Permission.ApplyDiscount.ordinal());
                general.add(Permission.CustomItemDiscount.ordinal());
                general.add(GroupedPermission.AllRefundPermissions.getValue());
                general.add(Permission.Refund.ordinal());
                general.add(Permission.ReturnWithoutReceipt.ordinal());
                general.add(Permission.NoSale.ordinal());
                general.add(Permission.Reports.ordinal());
                general.add(Permission.Settlement.ordinal());
                general.add(Permission.ViewOtherEmployeeOrders.ordinal());
                general.add(Permission.AddCustomerToClosedOrders.ordinal());
                general.add(Permission.AdjustTaxesOnOrderItems.ordinal());
                if (talnorio.getInstance().getAppComponent().getMerchantData().minimumTierLevel(MerchantData.TierType.Standard)) {
                    general.add(Permission.Voids.ordinal());
                }
                general.add(Permission.TransferOrder.ordinal());
                general.add(Permission.CashDrawer.ordinal());
            } else {
                if (talnorio.getInstance().getAppComponent().getMerchantData().minimumTierLevel(MerchantData.TierType.Standard)) {
                    general.add(Permission.ClockInOnly.ordinal());
                    general.add(Permission.RequireClockInForRegister.ordinal());
                }
                general.add(GroupedPermission.AllRegisterPermissions.getValue());
                general.add(GroupedPermission.AllDiscountPermissions.getValue());
                general.add(Permission.ApplyDiscount.ordinal());
                general.add(Permission.CustomItemDiscount.ordinal());
                general.add(GroupedPermission.AllRefundPermissions.getValue());
                general.add(Permission.Refund.ordinal());
                general.add(Permission.ReturnWithoutReceipt.ordinal());
                general.add(Permission.NoSale.ordinal());
                general.add(Permission.Reports.ordinal());
                general.add(Permission.Settlement.ordinal());
                general.add(Permission.ViewOtherEmployeeOrders.ordinal());
                general.add(Permission.AddCustomerToClosedOrders.ordinal());
                general.add(Permission.AdjustTaxesOnOrderItems.ordinal());
                if (talnorio.getInstance().getAppComponent().getMerchantData().minimumTierLevel(MerchantData.TierType.Standard)) {
                    general.add(Permission.Voids.ordinal());
                    general.add(Permission.ResendOrders.ordinal());
                }
                general.add(Permission.TransferOrder.ordinal());
                general.add(Permission.CashDrawer.ordinal());
            }
            permissionGroups.add(general);

            // The header comes first here, so every store permission in this list takes part in
            // the group check and set.
            ArrayList<Integer> menu = new ArrayList<>();
            menu.add(GroupedPermission.AllStorePermissions.getValue());
            menu.add(Permission.StoreAdminAccess.ordinal());
            if (talnorio.getInstance().getAppComponent().getMerchantData().minimumTierLevel(MerchantData.TierType.Standard)) {
                menu.add(Permission.EditTimesheet.ordinal());
            }
            menu.add(Permission.EditCashDrawerShift.ordinal());
            menu.add(Permission.EditMenu.ordinal());
            menu.add(Permission.BusinessShift.ordinal());
            menu.add(Permission.GiftCard.ordinal());
            menu.add(Permission.InventoryAndStockTake.ordinal());
            menu.add(Permission.ManageEmployee.ordinal());
            permissionGroups.add(menu);

            // The business group is fixed: one header followed by three permissions, with no
            // merchant-dependent entries.
            permissionGroups.add(new ArrayList<>(Arrays.asList(
                    GroupedPermission.AllBusinessPermissions.getValue(),
                    Permission.Taxes.ordinal(),
                    Permission.Loyalty.ordinal(),
                    Permission.WebAccess.ordinal())));
        }
        return permissionGroups;
    }


    /**
     * Once a header has been seen, any later permission the role lacks makes the result false.
     * Entries before the first header are skipped, and a group without a header returns true.
     * Example: in the register group, a missing ClockInOnly does not matter, but a missing Refund
     * returns false.
     */
    public static boolean isGroupPermissionOnForUserRole(PermissionGroup groupIndex, UserRole userRole) {
        ArrayList<Integer> group = getPermissionGroups().get(groupIndex.ordinal());
        boolean hasSubgroup = false;
        for (int ii = 0; ii < group.size(); ++ii) {
            if (group.get(ii) >= GroupedPermission.BASE_ORDINAL) {
                hasSubgroup = true;
            } else if (hasSubgroup && group.get(ii) < GroupedPermission.BASE_ORDINAL &&
                    !userRole.getPermission(Permission.values()[group.get(ii)])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same walk as the role version, checking the store access's permissions instead.
     */
    public static boolean isGroupPermissionOnForUserStoreAccess(PermissionGroup groupIndex, UserStoreAccess userStoreAccess)
    {
        ArrayList<Integer> group = getPermissionGroups().get(groupIndex.ordinal());
        boolean hasSubgroup = false;
        for(int ii = 0; ii < group.size(); ++ii)
        {
            if (group.get(ii) >= GroupedPermission.BASE_ORDINAL)
            {
                hasSubgroup = true;
            }
            else if (hasSubgroup && group.get(ii) < GroupedPermission.BASE_ORDINAL &&
                    !userStoreAccess.getPermission(Permission.values()[group.get(ii)]))
            {
                return false;
            }
        }
        return true;
    }

    public static boolean isAllDiscountPermissionOnForUserRole(UserRole userRole)
    {
        // Mirrors the two permissions listed after the AllDiscountPermissions header.
        return userRole.getPermission(Permission.ApplyDiscount)
                && userRole.getPermission(Permission.CustomItemDiscount);
    }

    public static boolean isAllDiscountPermissionOnForUserStoreAccess(UserStoreAccess userStoreAccess)
    {
        return userStoreAccess.getPermission(Permission.ApplyDiscount)
                && userStoreAccess.getPermission(Permission.CustomItemDiscount);
    }

    public static boolean isAllRefundPermissionOnForUserRole(UserRole userRole)
    {
        // Mirrors the two permissions listed after the AllRefundPermissions header.
        return userRole.getPermission(Permission.Refund)
                && userRole.getPermission(Permission.ReturnWithoutReceipt);
    }

    public static boolean isAllRefundPermissionOnForUserStoreAccess(UserStoreAccess userStoreAccess)
    {
        return userStoreAccess.getPermission(Permission.Refund)
                && userStoreAccess.getPermission(Permission.ReturnWithoutReceipt);
    }

    /**
     * Sets every permission after the group's first header to isOn and leaves earlier entries
     * unchanged. Example: turning off the register group clears Refund and CashDrawer but leaves
     * ClockInOnly as it was.
     */
    public static void setGroupPermissionForUserStoreAccess(PermissionGroup groupIndex, boolean isOn,
                                                            UserStoreAccess userStoreAccess) {
        ArrayList<Integer> group = getPermissionGroups().get(groupIndex.ordinal());
        boolean hasSubgroup = false;
        for(int ii = 0; ii < group.size(); ++ii)
        {
            if (group.get(ii) >= GroupedPermission.BASE_ORDINAL)
            {
                hasSubgroup = true;
            }
            else if (hasSubgroup && group.get(ii) < GroupedPermission.BASE_ORDINAL)
            {
                userStoreAccess.setPermission(Permission.values()[group.get(ii)], isOn);
            }
        }
    }

    /**
     * Replaces the cached groups; passing null makes the next getPermissionGroups call rebuild
     * them from the current merchant data.
     */
    public static void setPermissionGroups(ArrayList<ArrayList<Integer>> permissionGroups) {
        EmployeePermissions.permissionGroups = permissionGroups;
    }
}
