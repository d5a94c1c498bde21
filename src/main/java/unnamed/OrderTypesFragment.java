/*
 * Settings screen that lists the merchant's order types under a separate row for the default order
 * type. When the view is created it sets the title, shows the add button and asks OrderTypeService
 * for the order types. A successful response is stored in the order manager and then loadData from
 * the base class is called. createItems reads the list back from the order manager and builds two
 * sections. A tap in section 0 opens the default-type setting screen. A tap in any other section
 * opens the edit dialog for the tapped order type, and the add button opens the same dialog with
 * no arguments.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.order.OrderType;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.settings.BaseSettingsFragment;
import com.talnorio.androidclient.ui.settings.ordertypes.EditOrderTypeFragment;

import java.util.ArrayList;

import unnamed.UiEnums.ChevronStyle;
import unnamed.UiEnums.ThemeMode;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderTypesFragment extends BaseSettingsFragment {

    /**
     * Taken from the order manager in createItems; handleItemClicked indexes it by row position,
     * so the rows must stay in this list's order.
     */
    private ArrayList<OrderType> orderTypes;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleLayout.getTitleTextView().setText(getString(R.string.OrderTypes));
        // The back button is shown only in portrait; INVISIBLE keeps its space in the layout.
        titleLayout.getBackImageButton().setVisibility(DeviceInfo.isPortrait(getContext()) ? View.VISIBLE : View.INVISIBLE);

        actionButtonsLayout.setVisibility(View.VISIBLE);
        addButton.setVisibility(View.VISIBLE);
        addButton.setOnClickListener(this::onAddClicked);

        // The request result arrives in orderTypesCallback.
        loadOrderTypes();
    }

    private void onAddClicked(View view) {
        showAddDialog();
    }

    private void loadOrderTypes() {
        OrderTypeService.getOrderTypes(orderTypesCallback);
    }

    /**
     * The label depends on both the merchant type and the tax type. A tax type equal to the DineIn
     * ordinal gives DineIn for restaurants and InStore for others; any other value gives ToGo or
     * PickUp. For example, a non-restaurant order type whose tax type differs from that ordinal is
     * labelled PickUp.
     */
    private String getOrderTypeLabel(OrderType orderType) {
        if (talnorio.getInstance().getAppComponent().getMerchantData().merchantDetails().isRestaurant()) {
            return getString(orderType.getTaxType() == OrderType.OrderTypeIds.DineIn.ordinal() ? R.string.DineIn : R.string.ToGo);
        } else {
            return getString(orderType.getTaxType() == OrderType.OrderTypeIds.DineIn.ordinal() ? R.string.InStore : R.string.PickUp);
        }
    }
    @Override
    public ArrayList<SettingsSection> createItems() {
        // The field is refreshed here, so clicks map to the same list the rows were built from.
        orderTypes = talnorio.getInstance().getOrderManager().getOrderTypes();
        ArrayList<DataItem> defaultItems = new ArrayList<>();
        defaultItems.add(new TitleDescriptionData(0, getString(R.string.DefaultOrderType), talnorio.getInstance().getOrderManager().getDefaultOrderType().getDisplayName(), ChevronStyle.Chevron, ThemeMode.LightHighlight));

        SettingsSection defaultOrderTypeSection = new SettingsSection();
        defaultOrderTypeSection.setItems(defaultItems);

        ArrayList<DataItem> orderTypeItems = new ArrayList<>();
        for (OrderType orderType : orderTypes) {
            // Each row's id is the order type id as an int, and its description is the tax-type
            // label from getOrderTypeLabel.
            orderTypeItems.add(new TitleDescriptionData(orderType.getId().intValue(), orderType.getDisplayName(), getOrderTypeLabel(orderType), ChevronStyle.Chevron, ThemeMode.LightHighlight));
        }
        SettingsSection orderTypeSection = new SettingsSection();
        // The header carries two column labels, one for the order type name and one for the tax
        // type.
        orderTypeSection.setHeader(new TextHeaderData(0, getString(R.string.OrderType),null, getString(R.string.TaxType), ThemeMode.LightAccent));
        orderTypeSection.setItems(orderTypeItems);

        ArrayList<SettingsSection> sections = new ArrayList<>();
        sections.add(defaultOrderTypeSection);
        sections.add(orderTypeSection);

        return sections;
    }

    private void showAddDialog() {
        // Null arguments open the edit screen with no order type, which is the add case.
        showEditDialog(null);
    }

    private void showEditDialog(Bundle args) {
        NavDialogFragment dialogFragment = NavDialogFragment.create(ThemeMode.LightAccent, EditOrderTypeFragment.class, args);
        dialogFragment.show(getActivity().getSupportFragmentManager(), NavDialogFragment.class.getSimpleName());
    }

    @Override
    public void handleItemClicked(DataItemHolder holder) {
        // Section 0 holds only the default-type row. Every other section index is treated as the
        // order type list, and the item index is used directly as a position in orderTypes.
        if (holder.getSectionIndex() == 0) {
            editDefaultOrderType();
        } else {
            OrderType orderType = this.orderTypes.get(holder.getItemIndex());
            Bundle args = new Bundle();
            // The order type is passed whole, as a Serializable, under the key "orderType".
            args.putSerializable("orderType", orderType);
            showEditDialog(args);
        }
    }

    private void editDefaultOrderType() {
        SettingDetailFragment editSettingFragment = new SettingDetailFragment();
        // The generic setting detail screen is reused, keyed to the default order type setting.
        editSettingFragment.setSettingType(GeneralSettingKey.DefaultOrderType);
        getSettingsDelegate().showFragment(editSettingFragment, true);
    }

    private final Callback<OrderTypesResponse> orderTypesCallback = new Callback<OrderTypesResponse>() {
        @Override
        public void onResponse(Call<OrderTypesResponse> call, Response<OrderTypesResponse> response) {
            // Only a successful HTTP response whose body exists and reports OK is used; anything
            // else is dropped without a message.
            if (response.isSuccessful()) {
                OrderTypesResponse orderTypesResponse = response.body();
                if (orderTypesResponse != null && orderTypesResponse.isResponseOK()) {
                    talnorio.getInstance().getOrderManager().loadOrderTypes(orderTypesResponse.getOrderTypes());
                    // The list is stored before loadData because createItems reads it from the
                    // order manager.
                    loadData();
                }
            }
        }

        @Override
        public void onFailure(Call<OrderTypesResponse> call, Throwable throwable) {

        }
    };
}
