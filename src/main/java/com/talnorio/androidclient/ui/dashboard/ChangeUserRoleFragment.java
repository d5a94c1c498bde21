/*
 * Runs a non-cancelable dialog in which the signed-in employee picks one of their store roles, and
 * reports the outcome through OnRoleChangedListener. setSource and setListener belong before the
 * view is created, because onViewCreated reads the source to choose the starting role. The inner
 * adapter lists the employee's store accesses sorted by role name and updates selectedRoleId on
 * taps. Done runs applySelection, which compares the selection with the starting roleId and, when
 * needed, switches the employee's signed-in store access.
 */
package com.talnorio.androidclient.ui.dashboard;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.employee.UserStoreAccess;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.common.NavHeader;
import com.talnorio.androidclient.ui.common.dataview.TitleDescriptionDataView;

import java.util.ArrayList;
import java.util.Collections;

import unnamed.BaseDialogFragment3;
import unnamed.TitleDescriptionData;
import unnamed.UiEnums;

public class ChangeUserRoleFragment extends BaseDialogFragment3
{
	/**
	 * fromHome starts from and compares with the signed-in role; fromClockIn starts from the
	 * default role and always counts as a change.
	 */
	public enum RoleSource { fromHome, fromClockIn }
	
	@BindView(R.id.change_user_role_nav_header)
	NavHeader navHeader;
	@BindView(R.id.change_user_role_recycler_view)
	RecyclerView recyclerView;
	
	private RoleSource roleSource;
	/**
	 * Role the dialog started with; selectedRoleId starts equal to it and changes only through row
	 * taps.
	 */
	private Long roleId = null;
	private Long selectedRoleId = null;
	private OnRoleChangedListener roleChangedListener;
	
	//region // Lifecycle
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Back presses and outside taps cannot close the dialog, so Done is the only way out.
		setCancelable(false);
		return inflater.inflate(R.layout.change_user_role_fragment, container, false);
	}
	
	@Override
	public BaseDialogFragment3.DialogStyle getDefaultStyle() {
		return BaseDialogFragment3.DialogStyle.LANDSCAPE_DEFAULT;
	}
	
	//endregion
	
	//region // View Lifecycle
	
	@Override public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		navHeader.setColorScheme(UiEnums.ThemeMode.LightAccent);
		navHeader.setCenterTitleText(getString(R.string.SelectRole));
		navHeader.addRightAction(NavHeader.ActionType.Text, R.string.Done, this::onDoneClicked);

		// Any source other than fromHome, including an unset one, starts from the default store
		// access.
		if (roleSource == RoleSource.fromHome) {
			roleId = talnorio.getInstance().getAppComponent().getCurrentEmployee().getSignedInStoreAccess().getRoleId();
		} else {
			roleId = talnorio.getInstance().getAppComponent().getCurrentEmployee().getDefaultStoreAccess().getRoleId();
		}
		selectedRoleId = roleId;
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
		recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
		
		StoreAccessAdapter adapter = new StoreAccessAdapter(talnorio.getInstance().getAppComponent().getCurrentEmployee().getStoreAccesses());
		recyclerView.setAdapter(adapter);
	}
	
	//endregion
	
	//region // Event Handlers
	
	private void onDoneClicked(View view) {
	    applySelection();
	}

	@Override
    public void onStart() {
        super.onStart();
        // With no dialog window, as when the fragment is embedded rather than shown as a dialog,
        // sizing is skipped.
        if (getDialog() == null) {
            return;
        }
        // Pins the window to the top center with a fixed width and height taken from dimension
        // resources.
        getDialog().getWindow().setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL);
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = (int)getResources().getDimension(R.dimen.change_user_role_dialog_width);
        params.height = (int)getResources().getDimension(R.dimen.change_user_role_dialog_height);
        getDialog().getWindow().setAttributes(params);
    }

	//endregion
	
	//region // Public
	
	public void setSource(RoleSource source) {
		roleSource = source;
	}
	
	public void setListener(OnRoleChangedListener listener) {
		roleChangedListener = listener;
	}
	
	/**
	 * Worked cases: from home with roleId 5, picking 7 switches the access and reports true, while
	 * keeping 5 only reports false; from clock-in, keeping 5 still switches to 5 and reports true.
	 */
	private void applySelection() {
		// The dialog is dismissed before the outcome is handled, except when the message is
		// shown, so that a role can still be selected.

	    if ((roleId == null) && (selectedRoleId == null)) {
			showMessage(getString(R.string.SelectARole));
		} else if ((roleSource == RoleSource.fromClockIn) ||
				((selectedRoleId != null) && !selectedRoleId.equals(roleId))) {
			dismiss();
			// The store access whose role id matches the selection becomes the employee's
			// signed-in access.
			talnorio.getInstance().getAppComponent().getCurrentEmployee().setSignedInStoreAccess(talnorio.getInstance().getAppComponent().getCurrentEmployee().getStoreAccessByRoleId(selectedRoleId));
		    if (roleChangedListener != null) {
			    roleChangedListener.onRoleChanged(true);
		    }
	    } else {
			dismiss();
			if (roleChangedListener != null) {
				roleChangedListener.onRoleChanged(false);
			}
	    }
	}
	
	//endregion
	
	//region // Adapter
	
	class StoreAccessAdapter extends RecyclerView.Adapter implements View.OnClickListener
	{
		private final ArrayList<UserStoreAccess> storeAccesses;
		
		public StoreAccessAdapter(ArrayList<UserStoreAccess> storeAccesses) {
			// Sorts the list object it is given in place, so that object itself ends up ordered by
			// role name.
			Collections.sort(storeAccesses, (a1, a2) -> compareStoreAccesses(a1, a2));
			this.storeAccesses = storeAccesses;
		}
		
		private int compareStoreAccesses(UserStoreAccess a1, UserStoreAccess a2) {
			// Uses plain String.compareTo, so the order is case-sensitive: "Admin" and "Cashier"
			// sort before "manager".
			return a1.getRole().getName().compareTo(a2.getRole().getName());
		}
		
		@Override
		public int getItemCount() {
			return (storeAccesses == null) ? 0 : storeAccesses.size();
		}
		
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.title_description_data_view, parent, false);
			TitleDescriptionDataView cell = new TitleDescriptionDataView(v);
			// One adapter instance handles clicks for every row, reading the row's position back
			// from the tag set in onBindViewHolder.
			v.setOnClickListener(this);
			return cell;
		}
		
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) { //Fill your data in
			TitleDescriptionDataView cell = (TitleDescriptionDataView) viewHolder;
			UserStoreAccess access = storeAccesses.get(position);
			// The row whose role id equals selectedRoleId gets the checkmark and the selected
			// state.
			boolean selected = access.getRoleId().equals(selectedRoleId);
			String roleName = access.getRole().getName();
			
			if (access.isDefault()) {
				// A default access row shows its role name wrapped by the DefaultRoleX format
				// string.
				roleName = String.format(getString(R.string.DefaultRoleX), roleName);
			}
			
			// The last argument is the same condition onClick uses to accept a tap: always true at
			// clock-in, otherwise whether the access allows switching to it.
			cell.setDataItem(new TitleDescriptionData(position,
				roleName,
				"",
				selected ? UiEnums.ChevronStyle.Checkmark : UiEnums.ChevronStyle.None,
				UiEnums.ThemeMode.Light,
				(roleSource == RoleSource.fromClockIn) || access.canSwitchTo()));
			
			viewHolder.itemView.setSelected(selected);
			viewHolder.itemView.setTag(position);
		}
		
		//region // Event Handlers
		
		@Override
		public void onClick(View v) {
			UserStoreAccess access = storeAccesses.get((Integer) v.getTag());
			
			// Taps on rows that cannot be switched to, or on the row already selected, are
			// ignored; otherwise every row is rebound so the checkmark moves.
			if (((roleSource == RoleSource.fromClockIn) || access.canSwitchTo()) && ! access.getRoleId().equals(selectedRoleId)) {
				selectedRoleId = access.getRoleId();
				notifyDataSetChanged();
			}
		}
		
		//endregion
	}
	
	//endregion
	
	public interface OnRoleChangedListener
	{
		/**
		 * Receives true when the signed-in access was switched, which always happens from
		 * clock-in, and false when the role was left unchanged.
		 */
		void onRoleChanged(boolean clockInRequired);
	}
}
