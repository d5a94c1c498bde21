/*
 * Shows the back-office dashboard as a grid of navigation cards and opens the matching screen or
 * dialog when a card is tapped. getNavigationItems builds the card list once and caches it in a
 * field. The list depends on the merchant type, the payment gateway's settlement and tip settings,
 * the current employee's permissions and a feature flag. onResume hands that same list to a new
 * adapter, and onItemClick indexes into it by position, so card positions and list indices match.
 */
package com.talnorio.androidclient.ui.dashboard;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.employee.Employee;
import com.talnorio.androidclient.model.employee.EmployeePermissions;
import com.talnorio.androidclient.model.payment.gateway.PaymentGateway;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.common.FlavorActivity;
import com.talnorio.androidclient.ui.common.TitleLayout;
import com.talnorio.androidclient.ui.dashboard.tutorial.TutorialActivity;
import com.talnorio.androidclient.ui.customer.CustomersActivity;
import com.talnorio.androidclient.ui.employee.EditEmployeeFragment;
import com.talnorio.androidclient.ui.employee.EmployeesActivity;
import com.talnorio.androidclient.ui.giftcards.GiftCardActionsFragment;
import com.talnorio.androidclient.ui.inventory.InventoryActivity;
import com.talnorio.androidclient.ui.menu.edit.EditMenuActivity;
import com.talnorio.androidclient.ui.reports.ReportsActivity;
import com.talnorio.androidclient.ui.settings.SettingsActivity;
import com.talnorio.androidclient.ui.settlement.SettlementActivity;

import java.util.ArrayList;

import unnamed.EdgeSpacingDecoration;
import unnamed.HomeMenuAdapter;
import unnamed.CardItem;
import unnamed.ItemClickListener;
import unnamed.NavDialogFragment;
import unnamed.UiEnums;

public class BackOfficeActivity extends FlavorActivity implements ItemClickListener
{
	@BindView(R.id.back_office_title_layout)
	TitleLayout titleLayout;
	@BindView(R.id.back_office_navigation_recycler)
	RecyclerView recycler;
	
	/**
	 * Built lazily on first use and not rebuilt, so permission or setting changes during this
	 * activity instance's life do not change the cards.
	 */
	private ArrayList<CardItem> navigationItems;
	
	//region // Lifecycle
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.back_office_activity);
	    ButterKnife.bind(this);
		// The column count comes from an integer resource, so it can differ by device
		// configuration.
		recycler.setLayoutManager(new GridLayoutManager(this, getResources().getInteger(R.integer.home_card_columns)));
		
		recycler.addItemDecoration(new EdgeSpacingDecoration(this, R.dimen.home_card_inside_space, 3));
		titleLayout.getTitleTextView().setText(getString(R.string.BackOffice));
		titleLayout.setColorScheme(UiEnums.ThemeMode.Dark);
		// The title bar's back action behaves like the system back button.
		titleLayout.setDelegate(this::onBackPressed);
	}

	@Override
	public void onResume() {
		super.onResume();
		// A fresh adapter is attached on every resume, but it wraps the cached list, so returning
		// to the screen redraws the same cards.
		recycler.setAdapter(new HomeMenuAdapter(getNavigationItems(), this));
	}
	
	//endregion
	
	private ArrayList<CardItem> getNavigationItems() {
		if (navigationItems != null) {
			return navigationItems;
		}
		navigationItems = new ArrayList<>();
		
		// Retail merchants get only Timesheets from this first group; other merchants get one
		// payment card, then Timesheets and Customers.
		if (talnorio.getInstance().getAppComponent().getMerchantData().merchantDetails().isRetail()) {
			addNavigationItem(CardItem.MenuItemType.Timesheets);
		} else {
			// Exactly one payment card is picked: Settlement when the gateway settles and the
			// employee holds the Settlement permission, otherwise TipAdjust when tips are adjusted
			// after processing, otherwise Transactions.
			if ((PaymentGateway.getInstance().gatewaySettlementType() != PaymentGateway.GatewaySettlementType.None)
					&& talnorio.getInstance().getAppComponent().getCurrentEmployee() != null
					&& talnorio.getInstance().getAppComponent().getCurrentEmployee().getPermission(EmployeePermissions.Permission.Settlement)) {
				addNavigationItem(CardItem.MenuItemType.Settlement);
			} else if (PaymentGateway.getInstance().isPostProcessAdjustTip()) {
				addNavigationItem(CardItem.MenuItemType.TipAdjust);
			} else {
				addNavigationItem(CardItem.MenuItemType.Transactions);
			}
			addNavigationItem(CardItem.MenuItemType.Timesheets);
			addNavigationItem(CardItem.MenuItemType.Customers);
		}
		
		// Cards are added in display order, and each still passes addNavigationItem's checks.
		addNavigationItem(CardItem.MenuItemType.GiftCards);
		addNavigationItem(CardItem.MenuItemType.Menu);
		addNavigationItem(CardItem.MenuItemType.Inventory);

		addNavigationItem(CardItem.MenuItemType.Employees);
		addNavigationItem(CardItem.MenuItemType.MyProfile);
		addNavigationItem(CardItem.MenuItemType.Settings);
		addNavigationItem(CardItem.MenuItemType.Preferences);
		addNavigationItem(CardItem.MenuItemType.Help);
		
		return navigationItems;
	}
	
	/**
	 * Appends a card only if the current employee may see it. With no current employee nothing is
	 * added and the grid stays empty. Types without a case below, such as GiftCards, Customers,
	 * Help and the payment cards, are always added.
	 */
	private void addNavigationItem(CardItem.MenuItemType id) {
		Employee employee = talnorio.getInstance().getAppComponent().getCurrentEmployee();
		if (employee == null) {
			return;
		}
		boolean show = true;
		switch (id) {
			case Menu:
				show = employee.getPermission(EmployeePermissions.Permission.EditMenu);
				break;
			case Employees:
				show = employee.getPermission(EmployeePermissions.Permission.ManageEmployee);
				break;
			// Shown to store admins who lack ManageEmployee; employees with ManageEmployee get the
			// Employees card instead.
			case MyProfile:
				show = employee.getPermission(EmployeePermissions.Permission.StoreAdminAccess)
							&& !employee.getPermission(EmployeePermissions.Permission.ManageEmployee);
				break;
			case Inventory:
				show = employee.getPermission(EmployeePermissions.Permission.InventoryAndStockTake);
				break;
			// Settings and Preferences exclude each other on StoreAdminAccess, and both open the
			// same settings activity.
			case Settings:
				show = employee.getPermission(EmployeePermissions.Permission.StoreAdminAccess);
				break;
			case Preferences:
				show = !employee.getPermission(EmployeePermissions.Permission.StoreAdminAccess);
				break;
			case Timesheets:
				// Timesheets depends on the merchant feature flag rather than on a permission, in
				// both the retail and non-retail branches.
				show = talnorio.getInstance().getAppComponent().getMerchantData().isFeatureEnabled("EMPLOYEE_MGMT");
				break;
		}
		
		if (show) {
			navigationItems.add(new CardItem(id));
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Turns loading off whenever the activity stops being visible.
		setLoading(false);
	}

	private void openHelp() {
		startActivity(new Intent(this, TutorialActivity.class));
	}
	
	/**
	 * Opens the current employee's own editor as a dialog, passing the employee as a serializable
	 * under the key "employee".
	 */
	private void showEditEmployee() {
		Bundle bundle = new Bundle();
		bundle.putSerializable("employee", talnorio.getInstance().getAppComponent().getCurrentEmployee());
		NavDialogFragment.create(UiEnums.ThemeMode.LightAccent, EditEmployeeFragment.class, bundle)
				.show(getSupportFragmentManager(), NavDialogFragment.class.getSimpleName());
	}

	private void showGiftCardActions() {
		NavDialogFragment.create(UiEnums.ThemeMode.LightAccent, GiftCardActionsFragment.class, null)
				.show(getSupportFragmentManager(), NavDialogFragment.class.getSimpleName());
	}
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
	    // Only request code 201 is handled: with RESULT_OK this activity finishes, and any other
	    // result or request code is ignored.
	    switch (requestCode) {
	        case 201:
		    if (resultCode != RESULT_OK) {
			    return;
		    }
		    finish();
	        default:
		        return;
	    }
    }
	
	//region // Event Handlers
	
	@Override
	public void onItemClick(int position) {
		// The position maps straight into the cached list the adapter displays.
		CardItem homeMenuItem = getNavigationItems().get(position);
		
		// A locked card shows the locked dialog instead of opening.
		if (homeMenuItem.isLocked()) {
			showLockedDialog();
			return;
		}
		
		switch (homeMenuItem.getId()) {
			case Settings:
			case Preferences:
				launchActivity(SettingsActivity.class);
				break;
			case Menu:
				launchActivity(EditMenuActivity.class);
				break;
			case Employees:
				launchActivity(EmployeesActivity.class);
				break;
			case Timesheets:
				// Timesheets reuses the reports screen and picks the report through the TimeSheet
				// enum ordinal in the "report" extra.
				Intent intent = new Intent(this, ReportsActivity.class);
				intent.putExtra("report", ReportsActivity.ReportType.TimeSheet.ordinal());
				startActivity(intent);
				break;
			case Inventory:
				launchActivity(InventoryActivity.class);
				break;
			case GiftCards:
				showGiftCardActions();
				break;
			case Customers:
				launchActivity(CustomersActivity.class);
				break;
			case MyProfile:
				showEditEmployee();
				break;
			case Help:
				openHelp();
				break;
			// Only one of these three cards is ever in the list, and all of them open the
			// settlement screen.
			case TipAdjust:
			case Settlement:
			case Transactions:
				launchActivity(SettlementActivity.class);
				break;
		}
	}
	
	//endregion
}
