/*
 * Lists permission toggle rows for either a user role or a user's store access. Each row is an
 * integer code: values below GroupedPermission.BASE_ORDINAL index the Permission enum, and values
 * at or above it index GroupedPermission after the base is subtracted. bindPermission picks the
 * label style and reads the on state from the store access when one is set, and otherwise from the
 * role. Taps on the row or its button go through toggleSelection, which reports the position and
 * state to the click listener.
 */
package unnamed;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.employee.EmployeePermissions;
import com.talnorio.androidclient.model.employee.UserRole;
import com.talnorio.androidclient.model.employee.UserStoreAccess;

import java.util.ArrayList;

public class UserRolePermissionAdapter extends RecyclerView.Adapter {
    /**
     * Starts empty, so the item count is 0 until codes are set. setPermissionCodes replaces it
     * without copying, and a null list would make getItemCount throw.
     */
    private ArrayList<Integer> permissionCodes = new ArrayList<>();
    private UserRole userRole;
    private UserStoreAccess userStoreAccess;
    private OnItemClickListener itemClickListener;

    /**
     * Store access takes precedence, and the role is read only when store access is null. This
     * method does not notify the adapter, so rows already bound keep their old state until they
     * are bound again.
     */
    public void setPermissionSources(UserRole userRole, UserStoreAccess userStoreAccess) {
        this.userRole = userRole;
        this.userStoreAccess = userStoreAccess;
    }

    public void setPermissionCodes(ArrayList<Integer> permissionCodes) {
        this.permissionCodes = permissionCodes;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return permissionCodes.size();
    }

    @Override
    public PermissionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_role_permission_item, parent,
                false);
        return new PermissionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPermission((PermissionViewHolder) holder, position);
    }

    public void bindPermission(PermissionViewHolder holder, int position) {
        Integer permissionCode = permissionCodes.get(position);
        boolean on = false;

        // codes from 100000 up stand for grouped permissions
        if (permissionCode < EmployeePermissions.GroupedPermission.BASE_ORDINAL) {
            EmployeePermissions.Permission permission = EmployeePermissions.Permission.values()[permissionCode];
            String permissionName = EmployeePermissions.getPermissionName(permission);

            // These four permissions use the indented view and hide the main name. All others use
            // the main name in the default typeface, which resets the bold a recycled grouped row
            // may have set.
            switch (permission) {
                case Refund:
                case ReturnWithoutReceipt:
                case ApplyDiscount:
                case CustomItemDiscount:
                    holder.indentedNameView.setVisibility(View.VISIBLE);
                    holder.indentedNameView.setText(permissionName);
                    holder.permissionNameView.setVisibility(View.GONE);
                    break;
                default:
                    holder.indentedNameView.setVisibility(View.GONE);
                    holder.permissionNameView.setVisibility(View.VISIBLE);
                    holder.permissionNameView.setTypeface(Typeface.DEFAULT);
                    holder.permissionNameView.setText(permissionName);
                    break;
            }

            // Only the RequireClockInForRegister row shows its divider.
            int visibility = (permission == EmployeePermissions.Permission.RequireClockInForRegister) ? View.VISIBLE : View.GONE;
            holder.divider.setVisibility(visibility);

            // Without store access, userRole must be non-null here.
            if (userStoreAccess != null) {
                on = userStoreAccess.getPermission(permission);
            }
            else {
                on = userRole.getPermission(permission);
            }
        }
        else {
            int index = (permissionCode - EmployeePermissions.GroupedPermission.BASE_ORDINAL);
            EmployeePermissions.GroupedPermission permission = EmployeePermissions.GroupedPermission.values()[index];
            String permissionName = EmployeePermissions.getGroupPermissionName(permission);

            switch (permission) {
                case AllBusinessPermissions:
                case AllStorePermissions:
                case AllRegisterPermissions:
                    holder.permissionNameView.setTypeface(Typeface.DEFAULT_BOLD);
                    // The PermissionGroup is chosen by the same ordinal, so PermissionGroup must
                    // list these groups in the same order as GroupedPermission.
                    EmployeePermissions.PermissionGroup permissionGroup = EmployeePermissions.PermissionGroup
                            .values()[permission.ordinal()];
                    if (userStoreAccess != null) {
                        on = EmployeePermissions.isGroupPermissionOnForUserStoreAccess(permissionGroup,
                                                                                       userStoreAccess);
                    }
                    else {
                        on = EmployeePermissions.isGroupPermissionOnForUserRole(permissionGroup, userRole);
                    }
                    break;
                case AllDiscountPermissions:
                    // These groups set the default typeface to undo bold from a recycled row; a
                    // grouped code with no case here leaves the typeface as it was and the state
                    // off.
                    holder.permissionNameView.setTypeface(Typeface.DEFAULT);
                    if (userStoreAccess != null) {
                        on = EmployeePermissions.isAllDiscountPermissionOnForUserStoreAccess(userStoreAccess);
                    }
                    else {
                        on = EmployeePermissions.isAllDiscountPermissionOnForUserRole(userRole);
                    }

                    break;
                case AllRefundPermissions:
                    holder.permissionNameView.setTypeface(Typeface.DEFAULT);
                    if (userStoreAccess != null) {
                        on = EmployeePermissions.isAllRefundPermissionOnForUserStoreAccess(userStoreAccess);
                    }
                    else {
                        on = EmployeePermissions.isAllRefundPermissionOnForUserRole(userRole);
                    }
                    break;
            }
            // Grouped rows always use the main name and hide the indented view and divider, which
            // undoes settings a recycled individual row may have left.
            holder.indentedNameView.setVisibility(View.GONE);
            holder.permissionNameView.setVisibility(View.VISIBLE);
            holder.permissionNameView.setText(permissionName);
            holder.divider.setVisibility(View.GONE);
        }

        holder.selectButton.setSelected(on);
    }

    public interface OnItemClickListener {
        void onItemClick(int position, boolean permissionOn);
    }

    /**
     * Inner, not static, so clicks read the adapter's current store access and listener at the
     * moment of the click.
     */
    public class PermissionViewHolder extends RecyclerView.ViewHolder {
        final TextView permissionNameView;
        final TextView indentedNameView;
        final ImageButton selectButton;
        final View divider;

        public PermissionViewHolder(final View itemView) {
            super(itemView);
            permissionNameView = itemView.findViewById(R.id.user_role_permission_name);
            indentedNameView = itemView.findViewById(R.id.user_role_permission_indented_name);
            selectButton = itemView.findViewById(R.id.user_role_permission_select_button);
            divider = itemView.findViewById(R.id.user_role_permission_divider);

            // The button and the whole row share one handler, so a tap on either toggles once.
            selectButton.setOnClickListener((view) -> {
                onSelectButtonClicked(view);
            });

            itemView.setOnClickListener((view) -> {
                onRowClicked(view);
            });
        }

        private void onSelectButtonClicked(View view) {
            toggleSelection();
        }

        private void onRowClicked(View view) {
            toggleSelection();
        }

        /**
         * With store access set, the button flips locally before the listener is told. With only a
         * role, the button stays as it is, and the listener receives the unchanged state.
         */
        private void toggleSelection() {
            if (userStoreAccess != null) {
                selectButton.setSelected(!selectButton.isSelected());
            }

            if (itemClickListener != null) {
                // getAdapterPosition can be NO_POSITION while the row is being removed, and it is
                // passed on as is.
                itemClickListener.onItemClick(getAdapterPosition(), selectButton.isSelected());
            }
        }
    }
}
