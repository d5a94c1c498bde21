/*
 * Shows a checklist of menu categories for one order scope of the tax being edited, where the user
 * turns the tax on or off per category or for all categories at once. It fetches the TaxViewModel
 * held by the host fragment, so every toggle lands in the same model that other screens under that
 * host read. The title depends on the model's to-go flag and on whether the merchant is a
 * restaurant. Each tap writes to the model, rebinds all rows and sets the model's dirty flag. Back
 * hands control to the host fragment.
 */
package com.talnorio.androidclient.ui.settings.taxes;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.menu.MenuCategory;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.common.NavHeader;
import com.talnorio.androidclient.ui.common.dataview.TitleDescriptionDataView;

import unnamed.SizedDialogFragment;
import unnamed.TaxViewModel;
import unnamed.TitleDescriptionData;
import unnamed.UiEnums;

public class EditTaxCategoriesFragment extends SizedDialogFragment {

	@BindView(R.id.edit_tax_categories_nav_header) NavHeader navHeader;
	@BindView(R.id.edit_tax_categories_recycler_view) RecyclerView recyclerView;


	CategoryAdapter categoryAdapter;


	public EditTaxCategoriesFragment() {
	}

	public TaxViewModel getViewModel() {
		return (TaxViewModel) super.getViewModel();
	}


	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		// Scoped to the host fragment rather than to this fragment, so this screen gets the host's
		// existing model instance and its edits instead of a separate one.
		setViewModel(ViewModelProviders.of(getHostFragment()).get(TaxViewModel.class));
	}

	// ----------------

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		return inflater.inflate(R.layout.edit_tax_categories_fragment, container, false);
	}

	@Override
	public void onViewCreated( View view, Bundle savedInstanceState ) {
		super.onViewCreated( view, savedInstanceState );

		navHeader.setColorScheme(UiEnums.ThemeMode.LightAccent);
		navHeader.addLeftAction(NavHeader.ActionType.Text, R.string.Back, v -> onBackClicked(v));

		// Restaurants get To Go or Dine In and other merchants get Pick Up or In Store; for
		// example, a non-restaurant with isToGo() true shows Pick Up.
		String title = talnorio.getInstance().getAppComponent().getMerchantData().merchantDetails().isRestaurant() ?
			getString(getViewModel().isToGo() ?
				R.string.ToGo :
				R.string.DineIn) :
			getString(getViewModel().isToGo() ?
				R.string.PickUp :
				R.string.InStore);

		navHeader.setCenterTitleText(title);

		recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
		categoryAdapter = new CategoryAdapter();
		recyclerView.setAdapter(categoryAdapter);
	}

	private void onBackClicked( View v ) {
		backTapped();
	}

	private void backTapped(  ) {
		getHostFragment().back();
	}


	// ----------------

	class CategoryAdapter extends RecyclerView.Adapter implements View.OnClickListener {

		private CategoryAdapter() {
		}

		@Override
		public int getItemCount( ) {
			// One extra row for the All Categories entry at position 0, so category i sits at
			// position i + 1; for example, three categories give four rows.
			return getViewModel().getMenuCategories().size() + 1;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent, int viewType ) {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.title_description_data_view, parent, false);
			TitleDescriptionDataView viewHolder = new TitleDescriptionDataView(v);
			// The adapter is the listener for every row, and onClick tells rows apart by the
			// position tag set in onBindViewHolder.
			v.setOnClickListener(this);
			return viewHolder;
		}

		@Override
		public void onBindViewHolder( RecyclerView.ViewHolder holder, int position ) {

			boolean isChecked;
			TitleDescriptionData data;

			TitleDescriptionDataView vh = (TitleDescriptionDataView) holder;

			if (position == 0) {
				// Passing null asks the model for the state of the All Categories row rather than
				// a single category.
				isChecked = getViewModel().isTaxEnabledFor(null);

				data = new TitleDescriptionData(position, getString(R.string.AllCategories), "",
					isChecked ? UiEnums.ChevronStyle.Checkmark : UiEnums.ChevronStyle.None,
					UiEnums.ThemeMode.LightHighlight);
			} else {
				MenuCategory category = getViewModel().getMenuCategories().get(position - 1);

				isChecked = getViewModel().isTaxEnabledFor(category.getCategoryId());

				data = new TitleDescriptionData(position, category.getCategoryType(), "",
					isChecked ? UiEnums.ChevronStyle.Checkmark : UiEnums.ChevronStyle.None,
					UiEnums.ThemeMode.LightHighlight);
			}

			vh.setDataItem(data);
			// The selected state mirrors the checkmark, and onClick reads it back to work out the
			// new value, so the two must be set together.
			holder.itemView.setSelected(isChecked);
			// Stores the adapter position as an Integer, which onClick casts back to find the row
			// and its category.
			holder.itemView.setTag(position);
		}

		@Override
		public void onClick( View v ) {
			int position = (Integer)v.getTag();
			// The new state is the inverse of what the row shows now.
			boolean isChecked = !v.isSelected();

			if (position == 0) {
				// Row 0 goes through setTaxEnabled rather than setCategoryTaxEnabled, since it
				// stands for all categories.
				getViewModel().setTaxEnabled(isChecked);
			} else {
				MenuCategory category = getViewModel().getMenuCategories().get(position - 1);
				getViewModel().setCategoryTaxEnabled(category.getCategoryId(), isChecked);
			}

			// Rebinds every row, not just the tapped one, so the All Categories row and the
			// category rows are all redrawn from the model after any change.
			categoryAdapter.notifyDataSetChanged();

			// Sets the model's dirty flag, which the tax dialog's hasChanged checks, so it treats
			// a category toggle as an unsaved change even though no form field differs.
			getViewModel().setDirty(true);
		}
	}

}
