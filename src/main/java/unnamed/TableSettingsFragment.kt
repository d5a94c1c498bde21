/*
 * Shows a settings screen with two rows, the table warning time and the table over time, both read
 * in minutes from the shared merchant data. Tapping a row opens a 24-hour time picker. The picker
 * starts at the stored minutes split into hours and minutes. The row's resource id picks the
 * callback that receives the chosen total. That callback updates merchant data in memory,
 * refreshes the row by its fixed position and starts a background save. Row order in createItems
 * must therefore match positions 0 and 1 used by the callbacks.
 */
package unnamed

import unnamed.UiEnums.ChevronStyle
import android.app.TimePickerDialog
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.talnorio.androidclient.R
import com.talnorio.androidclient.model.merchant.AppSetting
import com.talnorio.androidclient.model.merchant.MerchantData
import com.talnorio.androidclient.talnorio
import com.talnorio.androidclient.ui.settings.BaseSettingsFragment
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class TableSettingsFragment : BaseSettingsFragment(), SettingsAdapter.SettingsAdapterListener {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        titleLayout!!.apply {
            titleTextView.text = getString(R.string.Tables)

            val backButton = backImageButton
            // The back button shows only in portrait; in landscape it is made invisible.
            if (DeviceInfo.isPortrait(context)) {
                backButton.visible()
            } else {
                backButton.inVisible()
            }
        }
    }

    override fun onItemSelected(view: DataItemHolder) {

    }

    override fun onItemClicked(view: DataItemHolder) {
        val item = view.dataItem
        val resId = item.id
        val merchantData = talnorio.getInstance().appComponent.merchantData
        // Gives the picker's starting hour and minute plus the callback to run with the confirmed
        // total minutes.
        val (initialHour, initialMinute, callback) = selectTimeTriple(resId, merchantData)
        val customTitleView = createPickerTitleView(resId)
        // The final true selects the 24-hour view, so the seeded hour is used as is; a stored 90
        // minutes opens at 1:30.
        TimePickerDialog(this.context, TimeSetCallbackListener(callback), initialHour, initialMinute, true).apply {
            setCustomTitle(customTitleView)
            show()
        }
    }

    override fun onItemChanged(view: DataItemHolder) {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun createPickerTitleView(resId: Int): TextView {
        val layout = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        layout.gravity = Gravity.CENTER
        val textViewText = getString(R.string.table_settings_picker_title)
        // The row's id is also a string resource, so its text fills the placeholder in the picker
        // title.
        val titleContent = String.format(textViewText, getString(resId))
        return TextView(context).apply {
            layoutParams = layout
            gravity = Gravity.CENTER
            text = titleContent
            textSize = context.resources.getDimension(R.dimen.menu_holder_price_text_size)
        }
    }

    /**
     * Builds a single section whose order is fixed: warning at index 0 and over at index 1, the
     * positions the picker callbacks refresh.
     */
    override fun createItems(): ArrayList<SettingsSection> {

        val sectionData = ArrayList<DataItem>().apply {
            add(createWarningItem())
            add(createOverItem())
        }
        val dataList = ArrayList<SettingsSection>()
        dataList.add(SettingsSection().apply {
            items = sectionData
        })
        return dataList
    }

    private fun createWarningItem(): TitleDescriptionData {

        // The id is a string resource; selectTimeTriple matches on it, and the picker title
        // displays it.
        return TitleDescriptionData.Builder().withId(R.string.table_settings_warning_dialog_title)
                .withTitle(getString(R.string.table_settings_warning))
                .withDescription(tableWarningMinutes.toString())
                .withStyle(ChevronStyle.Info)
                .build()
    }

    private fun createOverItem(): TitleDescriptionData {
        return TitleDescriptionData.Builder().withId(R.string.table_settings_over_dialog_title)
                .withTitle(getString(R.string.table_settings_over))
                .withDescription(tableOverMinutes.toString())
                .withStyle(ChevronStyle.Info)
                .build()
    }

    /**
     * Read from merchant data on every access, so each rebuilt row shows the current value.
     */
    private val tableWarningMinutes: Int
        private get() {
            val merchantData = talnorio.getInstance().appComponent.merchantData
            return merchantData.tableWarningTimeInMinutes
        }
    private val tableOverMinutes: Int
        private get() {
            val merchantData = talnorio.getInstance().appComponent.merchantData
            return merchantData.tableOverTimeInMinutes
        }

    /**
     * Any id other than the two table rows throws IllegalStateException through error, carrying
     * the id as its message.
     */
    private fun selectTimeTriple(resId: Int, merchantData: MerchantData): Triple<Int, Int, Function1<Int, Unit>> {
        return when (resId) {
            R.string.table_settings_warning_dialog_title -> warningTimeTriple(merchantData)
            R.string.table_settings_over_dialog_title -> overTimeTriple(merchantData)
            else -> error(resId)
        }
    }

    private fun warningTimeTriple(merchantData: MerchantData): Triple<Int, Int, Function1<Int, Unit>> {
        // Order: update memory first, then redraw row 0, then persist in the background.
        val callback = { totalMinutes: Int ->
            merchantData.tableWarningTimeInMinutes = totalMinutes
            setItemDescription(0, totalMinutes)
            launchSaveSetting("tableWarningTimeInMinutes", totalMinutes)
        }
        // Splits stored minutes for the picker; 135 minutes becomes hour 2, minute 15.
        return Triple(merchantData.tableWarningTimeInMinutes / 60,
                merchantData.tableWarningTimeInMinutes % 60,
                callback)
    }

    private fun overTimeTriple(merchantData: MerchantData): Triple<Int, Int, Function1<Int, Unit>> {
        // Same steps as the warning callback, but it writes the over time and redraws row 1.
        val callback = { totalMinutes: Int ->
            merchantData.tableOverTimeInMinutes = totalMinutes
            setItemDescription(1, totalMinutes)
            launchSaveSetting("tableOverTimeInMinutes", totalMinutes)
        }
        return Triple(merchantData.tableOverTimeInMinutes / 60,
                merchantData.tableOverTimeInMinutes % 60,
                callback)
    }

    private fun launchSaveSetting(settingKey: String, settingValue: Int) {
        // GlobalScope is not tied to the fragment's lifecycle, so the save keeps running after the
        // view is destroyed.
        GlobalScope.launch {
            val merchantData = talnorio.getInstance().appComponent.merchantData
            // The minutes are stored as their decimal string, such as "135".
            val mSetting = AppSetting(settingKey, "$settingValue", false)
            merchantData.updateSetting(mSetting)
            AppSettingApi.queueEditSetting("general", mSetting)
        }
    }

    // All items live in the single section; position is the item's index within it
    private fun setItemDescription(position: Int, totalMinutes: Int) {
        val section = settingsAdapter.data[0] as SettingsSection
        val item = section.items[position] as TitleDescriptionData
        item.description = totalMinutes.toString()
        settingsAdapter.notifyItemChanged(position)
    }
}
