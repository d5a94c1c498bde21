/*
 * Settings screen for cash drawers: it turns drawer management on or off, shows which drawer is
 * assigned to this device, lists the merchant's drawers, and opens dialogs to add or edit a
 * drawer. On view creation it fetches the drawer list, and the fetch callback stores the assigned
 * id and the list before rebuilding the adapter rows through createItems. Toggling the switch,
 * assigning a drawer through SelectionFragment, and saving in the edit dialog each end in
 * loadData. loadData rebuilds the rows and, when management is on, fetches the list again. Fixed
 * rows use CashDrawerRow ordinals as ids, and drawer rows use the drawer id plus the number of
 * CashDrawerRow constants.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.merchant.CashDrawerInfo;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.common.dataview.SwitchDataView;
import com.talnorio.androidclient.ui.common.selector.SelectableCashDrawerViewHolder;
import com.talnorio.androidclient.ui.settings.BaseSettingsFragment;
import com.talnorio.androidclient.ui.settings.cashdrawer.EditCashDrawerDialogFragment;

import java.util.ArrayList;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Cash drawer management settings screen
 */
public class CashDrawerSettingsFragment extends BaseSettingsFragment implements SelectionFragment.SelectionListener, EditCashDrawerDialogFragment.CashDrawerSaveListener {

   /**
    * Ordinals give the ids of the fixed rows (toggle 0, assigned drawer 1), and values().length
    * (3) is the offset added to drawer ids for drawer rows, so fixed and drawer row ids share one
    * id space.
    */
   enum CashDrawerRow {
      ManagementToggle,
      AssignedCashDrawer,
      CashDrawers

   }

   /**
    * Handles the drawer list fetch. A non-successful HTTP response is ignored, a null body or a
    * server error code goes to onFailure, which only logs, and status 9010 returns with only a
    * debug log.
    */
   private final Callback<DeviceListResponse> cashDrawersCallback = new Callback<DeviceListResponse>() {
      @Override
      public void onResponse(Call<DeviceListResponse> call, Response<DeviceListResponse> response) {
         if (response.isSuccessful()) {
            DeviceListResponse listResponse = response.body();

            if (listResponse == null) {
               onFailure(call, new RuntimeException("Empty response"));
               return;
            }

            // The assigned id and the list must be stored before the rebuild, because
            // createCashDrawersSection reads cashDrawers.
            if (listResponse.isResponseOK()) {
               selectedCashDrawerId = listResponse.getAssignedCashDrawerId();
               cashDrawers = listResponse.getCashDrawerInfoList();
               ThreadUtil.runInBackground(this::updateItems);
            } else {
               if (listResponse.getResponseCode().getStatusCode() == 9010) {
                  Logger.debug("Response code = 9010. Shouldn't do anything.");
                  return;
               }

               // Shows the server's alert first, then logs the code through onFailure.
               listResponse.showAlert();
               onFailure(call, new RuntimeException("Bad response: " + listResponse.getResponseCode().getStatusCode()));
            }
         }
      }

      // Rebuilds every section from the current fields and merchant data, not just the drawer
      // list.
      private void updateItems() {
         settingsAdapter.setData(createItems());
      }

      @Override
      public void onFailure(Call<DeviceListResponse> call, Throwable t) {
         Logger.debug("onFailure: " + t.toString());
      }
   };

   /**
    * Recreated on each selection in onCashDrawerSelected so that it captures the id of the chosen
    * drawer.
    */
   private Callback<BaseResponse> assignCashDrawerCallback;

   /**
    * Switch state sent with the latest toggle request. toggleCallback writes it into merchant data
    * only after the server accepts it, so the stored flag never changes on a rejected request.
    */
   private boolean pendingManagementEnabled;

   /**
    * On success it stores the new flag and calls loadData, which adds or removes the drawer
    * sections and refetches drawers if management is now on. A server error shows an alert, and a
    * null body or transport failure reaches the empty onFailure.
    */
   private final Callback<BaseResponse> toggleCallback = new Callback<BaseResponse>() {
      @Override
      public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
         if (response.isSuccessful()) {
            BaseResponse baseResponse = response.body();

            if (baseResponse == null) {
               onFailure(call, new RuntimeException("Empty response"));
               return;
            }

            if (baseResponse.isResponseOK()) {
               talnorio.getInstance().getAppComponent().getMerchantData().setCashDrawerManagementEnabled(pendingManagementEnabled);
               loadData();
            } else {
               baseResponse.showAlert();
            }
         }
      }

      @Override
      public void onFailure(Call<BaseResponse> call, Throwable t) {

      }
   };

   /**
    * Last list from the server, null until the first successful fetch; createCashDrawersSection
    * and handleItemClicked check for null before reading it.
    */
   private ArrayList<CashDrawerInfo> cashDrawers;

   /**
    * Assigned drawer id from the last fetch, or the id just accepted by an assignment.
    */
   private Long selectedCashDrawerId;

   /**
    * The back button is visible only in portrait. The drawer fetch starts here whatever the
    * management flag is; later reloads fetch only when it is on.
    */
   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);

      titleLayout.getTitleTextView().setText(getString(R.string.CashDrawerManagement));
      titleLayout.getBackImageButton().setVisibility(DeviceInfo.isPortrait(getContext()) ? View.VISIBLE : View.INVISIBLE);

      actionButtonsLayout.setVisibility(View.VISIBLE);
      addButton.setVisibility(View.VISIBLE);
      addButton.setOnClickListener(this::onAddClicked);

      loadCashDrawers();
   }

   private void onAddClicked(View v) {
      showAddCashDrawerDialog();
   }

   /**
    * Reached after a toggle, an assignment or a dialog save, so each of those redraws from fresh
    * merchant data.
    */
   @Override
   public void loadData() {
      ThreadUtil.runInBackground(this::applyLoadedData);
   }

   /**
    * Rows are rebuilt at once from the current state. The refetch that follows triggers a second
    * rebuild once the new list arrives.
    */
   private void applyLoadedData() {
      settingsAdapter.setData(createItems());

      if (talnorio.getInstance().getAppComponent().getMerchantData().isCashDrawerManagementEnabled())
         loadCashDrawers();
   }


   private void loadCashDrawers() {
      CashDrawerApi.fetchDevices(cashDrawersCallback);
   }

   /**
    * The management section is always present; the assigned and drawer list sections appear only
    * while management is enabled in merchant data.
    */
   @Override
   public ArrayList<SettingsSection> createItems() {
      ArrayList<SettingsSection> sections = new ArrayList<SettingsSection>();

      sections.add(createManagementSection());
      if (talnorio.getInstance().getAppComponent().getMerchantData().isCashDrawerManagementEnabled()) {
         sections.add(createAssignedSection());
         sections.add(createCashDrawersSection());

      }

      return sections;
   }

   private SettingsSection createManagementSection() {
      ArrayList<DataItem> items = new ArrayList<DataItem>();

      items.add(
              new SwitchData(CashDrawerRow.ManagementToggle.ordinal(), getString(R.string.CashDrawerManagement),
                      talnorio.getInstance().getAppComponent().getMerchantData().isCashDrawerManagementEnabled(),
                      UiEnums.ThemeMode.LightHighlight));

      SettingsSection result = new SettingsSection();
      result.setItems(items);

      return result;
   }

   /**
    * The description is the name of the drawer stored in merchant data, or empty when none is
    * assigned.
    */
   private SettingsSection createAssignedSection() {
      ArrayList<DataItem> items = new ArrayList<DataItem>();

      CashDrawerInfo assignedCashDrawerInfo = talnorio.getInstance().getAppComponent().getMerchantData().getCashDrawerInfo();
      items.add(new TitleDescriptionData(CashDrawerRow.AssignedCashDrawer.ordinal(), getString(R.string.AssignCashDrawer),
              assignedCashDrawerInfo != null ? assignedCashDrawerInfo.getName() : "",
              UiEnums.ChevronStyle.Chevron,
              UiEnums.ThemeMode.LightHighlight));

      SettingsSection result = new SettingsSection();
      result.setItems(items);

      return result;
   }

   /**
    * With no list loaded yet the section still has its header but no rows.
    */
   private SettingsSection createCashDrawersSection() {
      ArrayList<DataItem> items = new ArrayList<DataItem>();

      if (cashDrawers != null) {
         // A drawer with id 7 becomes row id 10 (7 + 3).
         for (int i = 0; i < cashDrawers.size(); i++) {
            CashDrawerInfo cashDrawerInfo = cashDrawers.get(i);

            // The row id is the drawer id as an int, offset past the CashDrawerRow ordinals. Clicks
            // are matched back to drawers by this value.
            items.add(new TitleDescriptionData(cashDrawerInfo.getId().intValue() + CashDrawerRow.values().length, cashDrawerInfo.getName(), "",
                    UiEnums.ChevronStyle.Chevron,
                    UiEnums.ThemeMode.LightHighlight));
         }
      }

      SettingsSection result = new SettingsSection();
      result.setHeader(new TextHeaderData(0, getString(R.string.CashDrawers), UiEnums.ThemeMode.LightAccent));
      result.setItems(items);

      return result;
   }

   /**
    * The value is stored before the request so that the shared toggleCallback can apply it on
    * success.
    */
   private void setManagementEnabled(boolean pendingManagementEnabled) {
      this.pendingManagementEnabled = pendingManagementEnabled;
      CashDrawerApi.setCashDrawerEnabled(pendingManagementEnabled, toggleCallback);
   }

   /**
    * Opened without a CashDrawerInfo, unlike the edit path in handleItemClicked; the listener
    * triggers loadData after a save.
    */
   private void showAddCashDrawerDialog() {
      EditCashDrawerDialogFragment dialog = new EditCashDrawerDialogFragment();
      dialog.show(getActivity().getSupportFragmentManager(), EditCashDrawerDialogFragment.class.getSimpleName());
      dialog.setSaveListener(this);
   }

   /**
    * Linear search by id through compareTo, returning null when no drawer matches. It iterates
    * cashDrawers directly, so the list must already be loaded.
    */
   private CashDrawerInfo findCashDrawer(Long selectedCashDrawerId) {
      for (CashDrawerInfo cd : cashDrawers) {
         if (cd.getId().compareTo(selectedCashDrawerId) == 0)
            return cd;
      }

      return null;
   }

   /**
    * The assigned-drawer row opens the drawer selector; any other row is matched back to a drawer
    * to open the edit dialog.
    */
   @Override
   public void handleItemClicked(DataItemHolder v) {
      if(v.getDataItem().getId() == CashDrawerRow.AssignedCashDrawer.ordinal()) {
         // Holds the listed drawers whose id equals the assigned drawer's id, so the selector
         // opens with the current assignment checked. It is empty when no drawer is assigned.
         ArrayList selectedCashDrawers = new ArrayList();

         // Without a loaded list there is nothing to choose from, so the click is dropped.
         if (cashDrawers == null) {
            Logger.debug("cashDrawers is null!");
            return;
         }

         for(CashDrawerInfo cd : cashDrawers) {
            if(talnorio.getInstance().getAppComponent().getMerchantData().getCashDrawerInfo() != null &&
                    cd.getId().compareTo(talnorio.getInstance().getAppComponent().getMerchantData().getCashDrawerInfo().getId()) == 0) {
               selectedCashDrawers.add(cd);
            }
         }

         SelectionFragment cashDrawerSelectionFragment = SelectionFragment.newInstance(getString(R.string.AssignCashDrawer),
                 SelectableCashDrawerViewHolder.getLayoutId(),
                 SelectableCashDrawerViewHolder.class,
                 cashDrawers,
                 selectedCashDrawers,
                 this);
         getSettingsDelegate().showFragment(cashDrawerSelectionFragment, true);
      } else {
         // Undoes the row id offset: row id 10 matches the drawer with id 7 (7 + 3). Ids that
         // match no drawer, such as the toggle row's 0, open nothing.
         CashDrawerInfo cashDrawerInfo = null;
         if (cashDrawers != null) {
            for (int i = 0; i < cashDrawers.size(); i++) {
               if (cashDrawers.get(i).getId().longValue() + CashDrawerRow.values().length == v.getDataItem().getId()) {
                  cashDrawerInfo = cashDrawers.get(i);
                  break;
               }
            }
         }

         if (cashDrawerInfo != null) {
            EditCashDrawerDialogFragment dialog = new EditCashDrawerDialogFragment();
            dialog.show(getActivity().getSupportFragmentManager(), EditCashDrawerDialogFragment.class.getSimpleName());
            dialog.setCashDrawerInfo(cashDrawerInfo);
            dialog.setSaveListener(this);
         }
      }
   }

   /**
    * The cast relies on the toggle row being built from SwitchData in createManagementSection.
    */
   @Override
   public void handleItemChanged(DataItemHolder v) {
      if(v.getDataItem().getId() == CashDrawerRow.ManagementToggle.ordinal()) {
         setManagementEnabled(((SwitchDataView)v).getSwitchView().isChecked());
      }
   }

   @Override
   public void onCashDrawerSaved() {
      loadData();
   }

   /**
    * Left empty; assignment goes through onCashDrawerSelected, which SelectionFragment calls when
    * an option is chosen.
    */
   @Override
   public void onSelectionChanged(ArrayList selectedItems, ArrayList unselectedItems) {
   }

   /**
    * Sends the assignment for the chosen drawer's id. On success it looks that id up in the
    * current list, stores the drawer in merchant data and reloads. If the list no longer holds the
    * id, merchant data is left unchanged but the screen still reloads.
    */
   @Override
   public void onCashDrawerSelected(Object item) {
      CashDrawerInfo cd = (CashDrawerInfo) item;
      Long id = cd.getId();
      assignCashDrawerCallback = new Callback<BaseResponse>() {
         @Override
         public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
            if (response.isSuccessful()) {
               BaseResponse br = response.body();

               if (br == null) {
                  onFailure(call, new RuntimeException("Empty response"));
                  return;
               }

               if (br.isResponseOK()) {
                  CashDrawerInfo cd = findCashDrawer(id);

                  if (cd != null) {
                     talnorio.getInstance().getAppComponent().getMerchantData().setCashDrawerInfo(cd);
                     selectedCashDrawerId = id;
                  }
                  loadData();
               } else {
                  br.showAlert();
               }
            }
         }

         @Override
         public void onFailure(Call<BaseResponse> call, Throwable t) {

         }
      };

      CashDrawerApi.assignDevice(id, assignCashDrawerCallback);
   }
}
