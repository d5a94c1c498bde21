/*
 * Builds the coursing settings screen and stores changes on the merchant data. It has two sections
 * without headers. The first holds an enable-coursing switch. The second holds two hold-and-fire
 * switches, which appear only while coursing is enabled, then a prompt switch and a numeric field
 * for the default number of courses. Item ids are CoursingSetting ordinals. handleItemChanged
 * decodes the id, reads the switch state or the entered amount, updates MerchantData, then applies
 * and queues the AppSetting under "general". Toggling coursing calls reloadData so the second
 * section is rebuilt.
 */
package unnamed;

import unnamed.UiEnums.ThemeMode;
import android.os.Bundle;
import android.view.View;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.merchant.AppSetting;
import com.talnorio.androidclient.model.merchant.MerchantData;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.common.dataview.CustomEditTextDataView;
import com.talnorio.androidclient.ui.common.dataview.SwitchDataView;
import com.talnorio.androidclient.ui.settings.BaseSettingsFragment;

import java.math.BigDecimal;
import java.util.ArrayList;

public class CoursingSettingsFragment extends BaseSettingsFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sets the title after the base class has set up the inherited title layout.
        titleLayout.getTitleTextView().setText(getString(R.string.Coursing));
    }

    @Override
    public ArrayList<SettingsSection> createItems() {
        ArrayList<SettingsSection> sections = new ArrayList<>();
        sections.add(buildCoursingGroup());
        sections.add(buildHoldFireGroup());
        return sections;
    }

    private SettingsSection buildCoursingGroup()
    {
        // Single switch reflecting isEnableCoursing; the section has no header.
        ArrayList<DataItem> registerItems = new ArrayList<>();
        ThemeMode themeMode = ThemeMode.LightHighlight;

        registerItems.add(new SwitchData(
                CoursingSetting.EnableCoursing.ordinal(),
                getString(R.string.EnableCoursing),
                talnorio.getInstance().getAppComponent().getMerchantData().isEnableCoursing(),
                themeMode)
        );
        SettingsSection section = new SettingsSection();
        section.setItems(registerItems);

        return section;
    }

    private SettingsSection buildHoldFireGroup()
    {
        ArrayList<DataItem> registerItems = new ArrayList<>();
        ThemeMode themeMode = ThemeMode.LightHighlight;

        // Whether coursing is enabled is read when the section is built, so the two hold-and-fire
        // switches only show or hide after a rebuild.
        if (talnorio.getInstance().getAppComponent().getMerchantData().isEnableCoursing()) {
            registerItems.add(new SwitchData(CoursingSetting.AllowHoldAndFire.ordinal(), getString(R.string.AllowHoldAndFireCourses), talnorio.getInstance().getAppComponent().getMerchantData().isAllowHoldAndFire(), themeMode));
            registerItems.add(new SwitchData(CoursingSetting.IncludeItemsOnFire.ordinal(), getString(R.string.IncludeItemsOnFireTicket), talnorio.getInstance().getAppComponent().getMerchantData().isIncludeItemsOnFire(), themeMode));
        }

        registerItems.add(new SwitchData(
                CoursingSetting.PromptPositionCourseWhenAdd.ordinal(),
                getString(R.string.PromptPositionCourseWhenAdding),
                talnorio.getInstance().getAppComponent().getMerchantData().isPromptPositionCourseWhenAdd(),
                themeMode)
        );

        // Numeric edit field; the stored integer count is wrapped in a BigDecimal for display, and
        // toItem turns it into the DataItem added to the list.
        registerItems.add(new CustomEditTextViewData(
                AmountType.Numeric,
                CoursingSetting.DefaultNumberOfCourses.ordinal(),
                getString(R.string.DefaultNumberOfCourses),
                new BigDecimal(talnorio.getInstance().getAppComponent().getMerchantData().getDefaultNumberOfCourses())).toItem()
        );

        SettingsSection section = new SettingsSection();
        section.setItems(registerItems);

        return section;
    }

    @Override
    public void handleItemChanged(DataItemHolder dataItemHolder) {
        // Ids are ordinals; DefaultNumberOfCourses is 4, and an id outside 0 to 4 throws
        // ArrayIndexOutOfBoundsException.
        CoursingSetting item = CoursingSetting.values()[dataItemHolder.getDataItem().getId()];
        // Only the course-count item is not a switch, so the SwitchDataView cast is skipped for it
        // and value stays false; that branch reads the amount instead.
        boolean value = item != CoursingSetting.DefaultNumberOfCourses ? ((SwitchDataView)dataItemHolder).getSwitchView().isChecked() : false;
        AppSetting setting = null;
        MerchantData merchantData = talnorio.getInstance().getAppComponent().getMerchantData();
        switch(item)
        {
            case EnableCoursing:
            {
                setting = new AppSetting("enableCoursing", value);
                // The four switch settings are marked device-specific; defaultNumberOfCourses is
                // not.
                setting.setDeviceSpecific(true);
                merchantData.setEnableCoursing(value);
                // reloadData runs after the new flag is stored, so buildHoldFireGroup sees it and
                // adds or drops the hold-and-fire switches.
                reloadData();
                break;
            }
            case AllowHoldAndFire:
            {
                value = ((SwitchDataView)dataItemHolder).getSwitchView().isChecked();
                setting = new AppSetting("allowHoldAndFire", value);
                setting.setDeviceSpecific(true);
                merchantData.setAllowHoldAndFire(value);
                break;
            }
            case IncludeItemsOnFire:
            {
                setting = new AppSetting("includeItemsOnFire", value);
                setting.setDeviceSpecific(true);
                merchantData.setIncludeItemsOnFire(value);
                break;
            }
            case PromptPositionCourseWhenAdd:
            {
                setting = new AppSetting("promptPositionCourseWhenAdd", value);
                setting.setDeviceSpecific(true);
                merchantData.setPromptPositionCourseWhenAdd(value);
                break;
            }
            case DefaultNumberOfCourses:
            {
                // The amount is saved as its full decimal string, but MerchantData gets intValue,
                // which drops any fraction: 3.7 is stored as "3.7" in the setting and as 3 on the
                // merchant data.
                if (dataItemHolder instanceof CustomEditTextDataView) {
                    BigDecimal defaultNumberOfCourses = ((CustomEditTextDataView) dataItemHolder).getAmount();
                    setting = new AppSetting("defaultNumberOfCourses", defaultNumberOfCourses.toString());
                    merchantData.setDefaultNumberOfCourses(defaultNumberOfCourses.intValue());
                }
                break;
            }
        }

        // Every case, switch or amount, goes through the same update-then-queue step under
        // "general".
        talnorio.getInstance().getAppComponent().getMerchantData().updateSetting(setting);
        AppSettingApi.queueEditSetting("general", setting);
    }

    /**
     * Constant order fixes the item ids used by both the builders and handleItemChanged.
     */
    public enum CoursingSetting
    {
        EnableCoursing,
        AllowHoldAndFire,
        IncludeItemsOnFire,
        PromptPositionCourseWhenAdd,
        DefaultNumberOfCourses,
    }
}
