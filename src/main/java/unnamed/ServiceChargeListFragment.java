/*
 * Shows the merchant's service charges as a tappable list and opens an editor dialog to add or
 * edit one. onViewCreated starts a fetch. A successful response is stored in the shared menu, and
 * loadData then rebuilds the rows through createItems, which also caches the list used to resolve
 * taps. A failed fetch leaves the current rows as they are.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.servicecharge.ServiceCharge;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.settings.BaseSettingsFragment;
import com.talnorio.androidclient.ui.settings.servicecharges.EditServiceChargeFragment;

import java.util.ArrayList;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ServiceChargeListFragment extends BaseSettingsFragment {
    private ArrayList<ServiceCharge> serviceCharges;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleLayout.getTitleTextView().setText(getString(R.string.ServiceCharges));
        // The back button is visible only in portrait; in landscape it stays invisible but keeps
        // its space.
        titleLayout.getBackImageButton().setVisibility(DeviceInfo.isPortrait(getContext()) ? View.VISIBLE : View.INVISIBLE);
        actionButtonsLayout.setVisibility(View.VISIBLE);
        addButton.setVisibility(View.VISIBLE);
        addButton.setOnClickListener(v -> onAddClicked(v));
        loadServiceCharges();
    }

    private void onAddClicked(View view) {
        openNewEditor();
    }

    private void loadServiceCharges() {
        GratuityApi.getAllGratuities(loadCallback);
    }

    private final Callback<ServiceChargeList> loadCallback = new Callback<ServiceChargeList>() {
        @Override
        public void onResponse(Call<ServiceChargeList> call, Response<ServiceChargeList> response) {
            if (response.isSuccessful()) {
                ServiceChargeList serviceChargeList = response.body();
                // Rows are replaced only when the HTTP call succeeded, a body is present and the
                // body itself reports OK.
                if (serviceChargeList != null && serviceChargeList.isResponseOK()) {
                    // The fetched list replaces the one in the menu registry, which createItems
                    // reads.
                    talnorio.getInstance().getMenuRegistry().getMenu().setServiceCharges(serviceChargeList.getServiceCharges());
                    loadData();
                }
            }
        }

        @Override
        public void onFailure(Call<ServiceChargeList> call, Throwable t) {
        }
    };

    @Override
    public ArrayList<SettingsSection> createItems() {
        ArrayList<DataItem> items = new ArrayList<>();
        // Cached so handleItemClicked can map a row index back to a charge. Rows are added in list
        // order, so row 0 is the first charge.
        serviceCharges = talnorio.getInstance().getMenuRegistry().getMenu().getServiceCharges();

        for (ServiceCharge serviceCharge : serviceCharges) {
            items.add(new TitleDescriptionData(serviceCharge.getId().intValue(), serviceCharge.getName(), serviceCharge.getRateString(), UiEnums.ChevronStyle.Chevron, UiEnums.ThemeMode.LightHighlight));
        }

        SettingsSection section = new SettingsSection();
        section.setItems(items);

        ArrayList<SettingsSection> sections = new ArrayList<>();
        sections.add(section);

        return sections;
    }

    private void openNewEditor() {
        // A null bundle passes no charge to the editor.
        showEditor(null);
    }

    private void showEditor(Bundle data) {
        NavDialogFragment navFragment = NavDialogFragment.create(UiEnums.ThemeMode.LightAccent, EditServiceChargeFragment.class, data);
        navFragment.show(getActivity().getSupportFragmentManager(), NavDialogFragment.class.getSimpleName());
    }

    @Override
    public void handleItemClicked(DataItemHolder item) {
        ServiceCharge serviceCharge = serviceCharges.get(item.getItemIndex());

        Bundle bundle = new Bundle();
        // The charge is passed under the key "serviceCharge", and the editor fragment must read
        // the same key.
        bundle.putSerializable("serviceCharge", serviceCharge);
        showEditor(bundle);
    }
}
