/*
 * Main settings menu. It builds a single section holding one row for each settings area that the
 * current employee's permissions and the merchant's tier and features allow, and it passes row
 * clicks to the settings delegate. Row ids are SettingsSection ordinals, which handleItemClicked
 * turns back into constants through values(). In landscape the delegate's selected section is
 * highlighted and a click reloads the list to move the highlight; in portrait no row is
 * highlighted.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.employee.Employee;
import com.talnorio.androidclient.model.employee.EmployeePermissions;
import com.talnorio.androidclient.model.merchant.MerchantData;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.settings.BaseSettingsFragment;

import java.util.ArrayList;

/**
 * Displays initial application settings screen
 */
public class SettingsFragment extends BaseSettingsFragment {

   /**
    * Ordinals double as row ids, so reordering constants changes the ids matched in
    * handleItemClicked. Guests and AdminTools get no row in createItems.
    */
   public enum SettingsSection {
      General,
      Printers,
      CashDrawer,
      Taxes,
      Loyalty,
      Guests,
      OrderTypes,
      Tables,
      ServiceCharges,
      OnlineOrders,
      Preferences,
      AdminTools
   }

   /**
    * Only CashDrawer can be locked, when the merchant lacks the CASH_DRAWER feature; every other
    * section returns false.
    */
   public static boolean isFeatureLocked(SettingsSection section) {
      MerchantData merchantData = talnorio.getInstance().getAppComponent().getMerchantData();

      switch (section) {
         case CashDrawer:
            return !merchantData.isFeatureEnabled("CASH_DRAWER");

         default:
            return false;
      }
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);

      titleLayout.getTitleTextView().setText(getString(R.string.Settings));
      actionButtonsLayout.setVisibility(View.GONE);
   }

   @Override
   public void setupRecyclerView() {
      super.setupRecyclerView();

      recyclerView.addItemDecoration(new InsetDividerDecoration(getContext(), R.drawable.talnorio_light_accent_divider));
   }

   @Override
   public ArrayList<unnamed.SettingsSection> createItems() {
      // Null in portrait, so no row compares equal and nothing is highlighted.
      SettingsSection selectedSection = DeviceInfo.isPortrait(getContext()) ? null : getSettingsDelegate().getSelectedSection();
      // A null employee skips the whole admin block and can see only Preferences.
      Employee employee = talnorio.getInstance().getAppComponent().getCurrentEmployee();
      unnamed.SettingsSection storeItems = new unnamed.SettingsSection();

      //Admin section
      if (employee != null && employee.getPermission(EmployeePermissions.Permission.StoreAdminAccess)) {
         storeItems.getItems().add(new SettingsSectionData(SettingsSection.General.ordinal(), getString(R.string.General),
               R.drawable.general_icon_blue,
               R.drawable.general_icon_white,
               selectedSection == SettingsSection.General, isFeatureLocked(SettingsSection.General), UiEnums.ThemeMode.LightHighlight));

         storeItems.getItems().add(createPrintersItem(selectedSection));
         storeItems.getItems().add(createCashDrawerItem(selectedSection));

         // Taxes needs its own permission on top of admin access.
         if (employee.getPermission(EmployeePermissions.Permission.Taxes)) {
            storeItems.getItems().add(new SettingsSectionData(SettingsSection.Taxes.ordinal(), getString(R.string.Taxes),
                  R.drawable.taxes_icon_blue,
                  R.drawable.taxes_icon_white,
                  selectedSection == SettingsSection.Taxes, isFeatureLocked(SettingsSection.Taxes), UiEnums.ThemeMode.LightHighlight));
         }

         // Loyalty, OrderTypes, Tables, ServiceCharges and OnlineOrders appear only for merchants
         // passing minimumTierLevel(Standard).
         if (talnorio.getInstance().getAppComponent().getMerchantData().minimumTierLevel(MerchantData.TierType.Standard)) {
            if (employee.getPermission(EmployeePermissions.Permission.Loyalty)) {
               storeItems.getItems().add(
                       new SettingsSectionData(SettingsSection.Loyalty.ordinal(), getString(R.string.Loyalty),
                                       R.drawable.loyalty_icon_blue,
                                       R.drawable.loyalty_icon_white,
                                       selectedSection == SettingsSection.Loyalty, isFeatureLocked(SettingsSection.Loyalty), UiEnums.ThemeMode.LightHighlight
                               )
               );
            }

            storeItems.getItems().add(
                    new SettingsSectionData(SettingsSection.OrderTypes.ordinal(), getString(R.string.OrderTypes),
                            R.drawable.order_type_icon_blue,
                            R.drawable.order_type_icon_white,
                            selectedSection == SettingsSection.OrderTypes, isFeatureLocked(SettingsSection.OrderTypes), UiEnums.ThemeMode.LightHighlight)
            );

            // Tables is shown only for restaurant merchants.
            if (talnorio.getInstance().getAppComponent().getMerchantData().merchantDetails().isRestaurant()) {
               storeItems.getItems().add(
                       new SettingsSectionData(SettingsSection.Tables.ordinal(), getString(R.string.Tables),
                               R.drawable.settings_tables_icon,
                               R.drawable.order_type_icon_white,
                               selectedSection == SettingsSection.Tables, isFeatureLocked(SettingsSection.Tables), UiEnums.ThemeMode.LightHighlight)
               );
            }

            storeItems.getItems().add(
                    new SettingsSectionData(SettingsSection.ServiceCharges.ordinal(), getString(R.string.ServiceCharges),
                            R.drawable.order_type_icon_blue,
                            R.drawable.order_type_icon_white,
                            selectedSection == SettingsSection.ServiceCharges, isFeatureLocked(SettingsSection.ServiceCharges), UiEnums.ThemeMode.LightHighlight)
            );


            // This row checks the store info's ONLINE_ORDERING feature, while isFeatureLocked
            // checks merchant data.
            if (talnorio.getInstance().getAppComponent().getMerchantData().merchantStoreInfo().isFeatureEnabled("ONLINE_ORDERING")) {
               storeItems.getItems().add(
                       new SettingsSectionData(SettingsSection.OnlineOrders.ordinal(), getString(R.string.OnlineOrders),
                               R.drawable.online_orders_icon_blue,
                               R.drawable.online_orders_icon_white,
                               selectedSection == SettingsSection.OnlineOrders, isFeatureLocked(SettingsSection.OnlineOrders), UiEnums.ThemeMode.LightHighlight)
               );

            }
         }
      }

      //Preferences is safe for everyone
      if (talnorio.getInstance().getAppComponent().getMerchantData().minimumTierLevel(MerchantData.TierType.Starter)) {
         // Not tied to any employee or permission, only to the merchant meeting
         // minimumTierLevel(Starter).
         storeItems.getItems().add(
                 new SettingsSectionData(SettingsSection.Preferences.ordinal(), getString(R.string.Preferences),
                         R.drawable.preferences_icon_blue,
                         R.drawable.preferences_icon_white,
                         selectedSection == SettingsSection.Preferences, isFeatureLocked(SettingsSection.Preferences), UiEnums.ThemeMode.LightHighlight)
         );
      }

      ArrayList<unnamed.SettingsSection> sections = new ArrayList<unnamed.SettingsSection>();
      sections.add(storeItems);

      return sections;
   }

   private SettingsSectionData createPrintersItem(SettingsSection selectedSection) {
      return new SettingsSectionData(SettingsSection.Printers.ordinal(), getString(R.string.Printers),
              R.drawable.printer_icon_blue,
              R.drawable.printer_icon_white,
              selectedSection == SettingsSection.Printers, isFeatureLocked(SettingsSection.Printers),
              UiEnums.ThemeMode.LightHighlight);
   }

   private SettingsSectionData createCashDrawerItem(SettingsSection selectedSection) {
      return new SettingsSectionData(SettingsSection.CashDrawer.ordinal(), getString(R.string.CashDrawer),
              R.drawable.cash_drawer_icon_blue,
              R.drawable.cash_drawer_icon_white,
              selectedSection == SettingsSection.CashDrawer, isFeatureLocked(SettingsSection.CashDrawer),
              UiEnums.ThemeMode.LightHighlight);
   }

   /**
    * Admins start on General; everyone else starts on Preferences, the one row that needs no admin
    * access.
    */
   public SettingsSection getDefaultSection() {
      Employee employee = talnorio.getInstance().getAppComponent().getCurrentEmployee();

      if (employee != null && employee.getPermission(EmployeePermissions.Permission.StoreAdminAccess)) {
         return SettingsSection.General;
      } else {
         return SettingsSection.Preferences;
      }
   }

   /**
    * In portrait only the delegate's selectSection runs; in landscape the list is also rebuilt so
    * that the new row is highlighted.
    */
   private void onSectionClicked(SettingsSection section) {
      SettingsSection selectedSection = getSettingsDelegate().getSelectedSection();

      if (selectedSection == section) {
         //Clicked an already selected section - ignore it
         return;
      }

      getSettingsDelegate().selectSection(section);
      if (!DeviceInfo.isPortrait(getContext())) {
         //On tablet, just reload the items to show new selection
         loadData();
      }
   }

   @Override
   public void handleItemClicked(DataItemHolder v) {
      // The row id is used as an index into values(), so every row id must be a SettingsSection
      // ordinal.
      onSectionClicked(SettingsSection.values()[v.getDataItem().getId()]);
   }
}
