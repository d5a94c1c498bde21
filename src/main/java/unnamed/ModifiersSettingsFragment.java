/*
 * Shows three modifier switches, each with an id equal to a ModifiersSetting ordinal, and saves a
 * toggle by writing it into merchant data and queuing it under the "general" category.
 */
package unnamed;

import unnamed.UiEnums.ThemeMode;
import android.os.Bundle;
import android.view.View;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.merchant.AppSetting;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.common.dataview.SwitchDataView;
import com.talnorio.androidclient.ui.settings.BaseSettingsFragment;

import java.util.ArrayList;

public class ModifiersSettingsFragment extends BaseSettingsFragment {


    /**
     * Row ids are these ordinals, and handleItemChanged maps them back with values()[id].
     */
    enum ModifiersSetting {
        ShowDefaultModifiers,
        DisplayModifierName,
        DisplayShowAllModifiers
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleLayout.getTitleTextView().setText(getString(R.string.Modifiers));
    }

    @Override
    public ArrayList<SettingsSection> createItems() {

        ArrayList<SettingsSection> groups = new ArrayList<>();

        SettingsSection group = buildModifierGroup();
        groups.add(group);

        return groups;
    }

    private SettingsSection buildModifierGroup() {

        ArrayList<DataItem> items = new ArrayList<>();

        // Each switch starts from the current flag in merchant data.
        items.add(new SwitchData(ModifiersSetting.ShowDefaultModifiers.ordinal(), getString(R.string.ShowDefaultModifiers),
                talnorio.getInstance().getAppComponent().getMerchantData().isShowDefaultModifiersInOrder(), ThemeMode.LightHighlight));

        items.add(new SwitchData(ModifiersSetting.DisplayModifierName.ordinal(), getString(R.string.ShowModifierName),
                talnorio.getInstance().getAppComponent().getMerchantData().isShowModifierNameInOrder(), ThemeMode.LightHighlight));

        items.add(new SwitchData(ModifiersSetting.DisplayShowAllModifiers.ordinal(), getString(R.string.DisplayShowAllModifiers),
                talnorio.getInstance().getAppComponent().getMerchantData().isDisplayShowAllModifiers(), ThemeMode.LightHighlight));

        SettingsSection group = new SettingsSection();
        group.setItems(items);

        return group;
    }

    @Override
    public void handleItemChanged(DataItemHolder itemHolder) {

        ModifiersSetting key = ModifiersSetting.values()[itemHolder.getDataItem().getId()];
        // Every row on this screen is a switch, so the holder is cast to SwitchDataView before the
        // key is checked.
        boolean isOn = ((SwitchDataView) itemHolder).getSwitchView().isChecked();

        AppSetting setting = null;

        // Each of the three constants assigns setting, so it is never null when it is saved below.
        switch (key) {

            case ShowDefaultModifiers:

                setting = new AppSetting("showDefaultModifiersInOrder", isOn);
                talnorio.getInstance().getAppComponent().getMerchantData().setShowDefaultModifiersInOrder(isOn);

                break;
            case DisplayModifierName:

                setting = new AppSetting("showModifierNameInOrder", isOn);
                talnorio.getInstance().getAppComponent().getMerchantData().setShowModifierNameInOrder(isOn);

                break;
            case DisplayShowAllModifiers:
                setting = new AppSetting("displayShowAllModifiers", isOn);
                talnorio.getInstance().getAppComponent().getMerchantData().setDisplayShowAllModifiers(isOn);
        }

        // The local store is updated first, then the edit is queued under "general", the same
        // default category the general settings screen uses.
        talnorio.getInstance().getAppComponent().getMerchantData().updateSetting(setting);
        AppSettingApi.queueEditSetting("general", setting);
    }
}
