/*
 * Settings screen that lists the menu's taxes with their rates and opens the tax editor dialog to
 * add or edit one. createItems rebuilds the tax list from the menu registry and turns each tax
 * into a row of a single section. Clicks map the row index back into that same list. Add and edit
 * both go through showTaxDialog and differ only in the arguments.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.tax.Tax;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.settings.BaseSettingsFragment;
import com.talnorio.androidclient.ui.settings.taxes.EditTaxDialogFragment;

import java.util.ArrayList;

public class TaxesSettingsFragment extends BaseSettingsFragment {

    private ArrayList<Tax> taxes;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleLayout.getTitleTextView().setText(getString(R.string.Taxes));
        // The back button keeps its space but is hidden outside portrait.
        titleLayout.getBackImageButton().setVisibility(DeviceInfo.isPortrait(getContext()) ? View.VISIBLE : View.INVISIBLE);
        actionButtonsLayout.setVisibility(View.VISIBLE);

        addButton.setVisibility(View.VISIBLE);
        addButton.setOnClickListener(this::onAddButtonClicked);

        taxes = talnorio.getInstance().getMenuRegistry().getMenu().getTaxes();
    }

    private void onAddButtonClicked(View view) {
        openAddTaxDialog();
    }

    @Override
    public ArrayList<SettingsSection> createItems() {

        ArrayList<DataItem> dataItems = new ArrayList<>();

        // Refreshed here so the list used by handleItemClicked matches the rows just built.
        taxes = talnorio.getInstance().getMenuRegistry().getMenu().getTaxes();
        for (Tax tax : taxes) {
            String valueLabel;
            // Percent taxes show the rate as a percentage; any other type shows it as a currency
            // amount.
            if (tax.getTaxType() == Tax.TaxType.Percent.ordinal()) {
                valueLabel = EmailValidator.formatPercent(tax.getTaxRate());
            } else {
                valueLabel = CurrencyFormatter.formatCurrency(tax.getTaxRate());
            }

            dataItems.add(new TitleDescriptionData(tax.getId().intValue(),
                    tax.getTaxName(),
                    valueLabel,
                    UiEnums.ChevronStyle.Chevron,
                    UiEnums.ThemeMode.LightHighlight)
            );
        }

        SettingsSection settingsSection = new SettingsSection();
        settingsSection.setItems(dataItems);
        ArrayList<SettingsSection> sections = new ArrayList<>();
        sections.add(settingsSection);
        return sections;
    }

    private void openAddTaxDialog() {
        showTaxDialog(null);
    }


    @Override
    public void handleItemClicked(DataItemHolder itemHolder) {
        // Relies on the row order matching taxes as of the last createItems call.
        Tax tax = taxes.get(itemHolder.getItemIndex());

        Bundle args = new Bundle();
        // Edit passes the tax ID under "tax"; add passes null arguments.
        args.putLong("tax", tax.getId());
        showTaxDialog(args);
    }

    private void showTaxDialog(Bundle arguments) {

        NavDialogFragment dialog = NavDialogFragment.create(UiEnums.ThemeMode.LightAccent, EditTaxDialogFragment.class, arguments);
        dialog.show(getActivity().getSupportFragmentManager(), NavDialogFragment.class.getSimpleName());
    }
}
