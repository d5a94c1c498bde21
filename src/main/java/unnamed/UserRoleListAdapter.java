/*
 * Shows roles in a RecyclerView, one row per role. Binding stores the row's UserRole as the item
 * view's tag. The click handlers, set once per view holder, read that tag back at click time, so a
 * recycled row reports the role it is currently bound to, and they pass it with the adapter
 * position to the listener. Selected roles show the set-default and edit buttons, and unselected
 * ones hide them. The adapter never changes role flags itself.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.employee.UserRole;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.common.TextViewButton;

import java.util.ArrayList;

/**
 * Replaced, not copied, by setRoles; it starts empty, so getItemCount is 0 until then.
 */
public class UserRoleListAdapter extends RecyclerView.Adapter {
    private ArrayList<UserRole> roles = new ArrayList();
    private OnRoleActionListener listener;

    public interface OnRoleActionListener {
        void onSetDefault(UserRole userRole, int i);

        void onRoleClick(UserRole userRole, int i);

        void onEditRole(UserRole userRole);
    }

    class UserRoleViewHolder extends RecyclerView.ViewHolder {
        final TextView nameText;
        final TextViewButton setDefaultButton;
        final TextViewButton editButton;
        final ImageButton selectButton;

        public UserRoleViewHolder(View itemView) {
            super(itemView);
            this.nameText = itemView.findViewById(R.id.select_user_role_item_name_text);
            this.setDefaultButton = itemView.findViewById(R.id.select_user_role_item_set_default);
            this.editButton = itemView.findViewById(R.id.select_user_role_item_edit_button);
            this.selectButton = itemView.findViewById(R.id.select_user_role_item_select_button);
            // Each handler ignores clicks while no listener is set.
            this.editButton.setOnClickListener(view -> onEditClick(itemView, view));
            this.setDefaultButton.setOnClickListener(view -> onSetDefaultClick(itemView, view));
            itemView.setOnClickListener(view -> onItemClick(itemView, view));
            this.selectButton.setOnClickListener(view -> onSelectClick(itemView, view));
        }

        private void onEditClick(View item, View view) {
            if (UserRoleListAdapter.this.listener != null) {
                UserRoleListAdapter.this.listener.onEditRole((UserRole) item.getTag());
            }
        }

        private void onSetDefaultClick(View item, View view) {
            if (UserRoleListAdapter.this.listener != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) if the row is being
                // removed when clicked, so listeners should check it.
                UserRoleListAdapter.this.listener.onSetDefault((UserRole) item.getTag(), getAdapterPosition());
            }
        }

        private void onItemClick(View item, View view) {
            if (UserRoleListAdapter.this.listener != null) {
                UserRoleListAdapter.this.listener.onRoleClick((UserRole) item.getTag(), getAdapterPosition());
            }
        }

        /**
         * The whole row and the select button both report onRoleClick, so tapping either one does
         * the same thing.
         */
        private void onSelectClick(View item, View view) {
            if (UserRoleListAdapter.this.listener != null) {
                UserRoleListAdapter.this.listener.onRoleClick((UserRole) item.getTag(), getAdapterPosition());
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRole((UserRoleViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public UserRoleViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself; the parent is still
        // passed so its layout params apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.select_user_role_item, parent, false);
        return new UserRoleViewHolder(view);
    }

    public void bindRole(UserRoleViewHolder holder, int position) {
        UserRole role = this.roles.get(position);
        holder.itemView.setTag(role);
        holder.nameText.setText(role.getName());
        if (role.isSelected()) {
            holder.setDefaultButton.setVisibility(View.VISIBLE);
            holder.editButton.setVisibility(View.VISIBLE);
            holder.selectButton.setSelected(true);
            // The label is the lowercased Default text for the default role and SetDefault
            // otherwise. The button is disabled for the default role so it cannot be set again,
            // and its colour shows which of the two states it is in.
            holder.setDefaultButton.setText(talnorio.getInstance().getString(role.isDefault() ? R.string.Default : R.string.SetDefault).toLowerCase());
            holder.setDefaultButton.setTextColor(holder.itemView.getResources().getColor(role.isDefault() ? R.color.talnorioLightText : R.color.talnorioBlue));
            holder.setDefaultButton.setEnabled(!role.isDefault());
            // Returning here keeps the unselected branch below from hiding the buttons.
            return;
        }
        // View.INVISIBLE keeps the buttons' space so row layout does not shift.
        holder.setDefaultButton.setVisibility(View.INVISIBLE);
        holder.editButton.setVisibility(View.INVISIBLE);
        holder.selectButton.setSelected(false);
    }

    @Override
    public int getItemCount() {
        return this.roles.size();
    }

    public void setListener(OnRoleActionListener listener) {
        this.listener = listener;
    }

    public void setRoles(ArrayList<UserRole> roles) {
        this.roles = roles;
        // Redraws every row, since which roles changed is not tracked.
        notifyDataSetChanged();
    }
}
