/*
 * Shows one switch for the current employee's skip-transfer-prompt preference and writes changes
 * straight to that employee's preferences.
 */
package unnamed;

import unnamed.UiEnums.ThemeMode;
import android.os.Bundle;
import android.view.View;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.common.dataview.SwitchDataView;
import com.talnorio.androidclient.ui.settings.BaseSettingsFragment;

import java.util.ArrayList;

public class PreferencesSettingsFragment extends BaseSettingsFragment {

    enum PreferencesSetting {
        Enable
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleLayout.getTitleTextView().setText(getString(R.string.Preferences));
        titleLayout.getBackImageButton().setVisibility(DeviceInfo.isPortrait(getContext()) ? View.VISIBLE : View.INVISIBLE);

        actionButtonsLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public ArrayList<SettingsSection> createItems() {

        ArrayList<DataItem> items = new ArrayList<>();

        // The switch's start state comes from whichever employee getCurrentEmployee returns when
        // the list is built.
        items.add(new SwitchData(PreferencesSetting.Enable.ordinal(),
                getString(R.string.SkipEmployeeTransferPrompt), talnorio.getInstance().getAppComponent().getCurrentEmployee().getUserPreferences().isSkipEmployeeTransferPrompt(), ThemeMode.LightHighlight));

        SettingsSection group = new SettingsSection();
        group.setItems(items);

        ArrayList<SettingsSection> groups = new ArrayList<>();
        groups.add(group);

        return groups;
    }

    @Override
    public void handleItemChanged(DataItemHolder itemHolder) {

        int index = itemHolder.getItemIndex();
        // The screen has a single row, a switch, so the cast matches it.
        boolean isOn = ((SwitchDataView) itemHolder).getSwitchView().isChecked();

        // The change goes only into the employee's preferences; unlike the merchant settings
        // screens, no AppSetting is built or queued here.
        if(index == PreferencesSetting.Enable.ordinal()) {
            talnorio.getInstance().getAppComponent().getCurrentEmployee().getUserPreferences().setSkipEmployeeTransferPrompt(isOn);
        }
    }
}
