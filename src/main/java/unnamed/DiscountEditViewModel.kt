/*
 * Holds the editing state for one discount shown in a dialog. It turns the discount's stored
 * category, tag, day, hour and channel fields into display lists and strings, writes the user's
 * choices back into that same Discount object, and sends add, edit or delete requests through
 * MenuApi. Each load method fills lateinit fields that the matching update, apply or save method
 * later reads, so the load must run first. Edits change `discount` directly, and a copy taken at
 * construction is pasted back on cancel. Success handlers update the menu registry and the focused
 * category, and other handlers reach the host fragment through a weak reference.
 */
package unnamed

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.AndroidViewModel
import com.talnorio.androidclient.R
import com.talnorio.androidclient.model.menu.Discount
import com.talnorio.androidclient.model.menu.Discount.DiscountChannel
import com.talnorio.androidclient.model.menu.DiscountCategorySetting
import com.talnorio.androidclient.model.menu.DiscountTagSetting
import com.talnorio.androidclient.model.menu.MenuCategory
import com.talnorio.androidclient.model.menu.Tag
import com.talnorio.androidclient.model.menu.getMenuItemsWithSort
import com.talnorio.androidclient.talnorio
import java.lang.ref.WeakReference
import java.util.Date
import retrofit2.Callback

/**
 * The dialog drives this view model through the DialogNetworkCallbacks methods: onDialogShown
 * saves, onDialogCancel undoes the edits and onDialogClosed deletes.
 */
class DiscountEditViewModel(private val args: Bundle, app: Application)
    : AndroidViewModel(app), DialogNetworkCallbacks {
    /**
     * Reads the Discount serialized under ProductEditDialog.productKey; when none is present, a
     * fresh Discount with id 0 is used, which isNew treats as not yet saved.
     */
    val discount: Discount = (args.getSerializable(ProductEditDialog.productKey) as Discount?) ?: Discount()
    /**
     * A snapshot taken before any edit, so that onDialogCancel can restore every field that the
     * load, update and save methods overwrote on `discount`.
     */
    private val discountCopy: Discount = discount.copy!!
    // UI lists
    lateinit var categories: ArrayList<MenuCategory>
    lateinit var categoriesSelected: ArrayList<MenuCategory>
    lateinit var purchaseCategoriesSelected: ArrayList<MenuCategory>
    /**
     * A sentinel entry labelled "All categories". When it sits first in a selection list, the save
     * methods read that list as "all categories" rather than as individual ids.
     */
    lateinit var allMenuCategory: MenuCategory
    lateinit var tagsList: ArrayList<Tag>
    lateinit var tagsSelected: ArrayList<Tag>
    lateinit var purchaseTagsSelected: ArrayList<Tag>
    /**
     * The tag counterpart of allMenuCategory: placed first in a selection, it means "all tags".
     */
    lateinit var allTag: Tag
    lateinit var daysSelected: ArrayList<String>
    lateinit var daysToDisplay: String
    lateinit var hoursToDisplay: String
    lateinit var allChannels: ArrayList<String>

    lateinit var selectedChannels: ArrayList<String>

    /**
     * Each of these fields holds the last callback passed to MenuApi for its request type.
     */
    private var addRequest: Callback<MenuItemResponse>? = null
    private var editRequest: Callback<MenuItemResponse>? = null
    private var deleteRequest: Callback<BaseResponse>? = null

    /**
     * Copies the snapshot back into the same Discount instance, so any holder of that reference
     * also sees the restored values.
     */
    override fun onDialogCancel() {
        discountCopy.pasteTo(discount)
    }

    /**
     * Goes from the dialog to its parent NavDialogFragment and then to that parent's target
     * callbacks; it returns null if either cast fails.
     */
    private fun getHostFor(fragment: SizedDialogFragment): EditDiscountsFragment? = (
        (fragment.getParentFragment() as? NavDialogFragment)?.getTargetCallbacks() as? EditDiscountsFragment
    )

    fun isNew(): Boolean {
        return discount.id == 0L
    }

    /**
     * Fills the category and tag lists and the redemption and purchase selections from the
     * discount's settings and the current menu. It must run before saveCategorySettings,
     * saveTagSettings or onDialogShown, which read these lateinit lists.
     */
    fun loadTagsAndCategories() {
        categoriesSelected = ArrayList<MenuCategory>()
        purchaseCategoriesSelected = ArrayList<MenuCategory>()
        for (setting in discount.categoryRedemptionSettings) {
            // Category settings are skipped only when isEnabled is exactly 0, so a null isEnabled
            // still counts as selected.
            if (setting.isEnabled != null && setting.isEnabled == 0) {
                continue
            }
            for (category in talnorio.getInstance().getMenuRegistry().getMenu().getSortedCategories()) {
                if (category.categoryId == setting.categoryId) {
                    categoriesSelected!!.add(category)
                }
            }
        }

        // The sentinel is built before the selectAll calls below because those calls insert it at
        // the head of the selection.
        allMenuCategory = MenuCategory()
        allMenuCategory.categoryType = talnorio.getInstance().getString(R.string.AllCategories)
        categories = ArrayList<MenuCategory>()
        categories!!.add(allMenuCategory!!)
        categories!!.addAll(talnorio.getInstance().getMenuRegistry().getMenu().getSortedCategories())

        // A flag of 1 replaces the individually loaded selection with the sentinel followed by
        // every sorted category.
        if (discount.redemptionAllCategory == 1) {
            selectAllCategories(true)
        }
        if (discount.purchaseAllCategory == 1) {
            selectAllCategories(false)
        }

        tagsSelected = ArrayList<Tag>()
        purchaseTagsSelected = ArrayList<Tag>()
        tagsList = ArrayList<Tag>()
        for (setting in discount.tagRedemptionSettings) {
            // Tag settings, unlike category settings, need isEnabled to be exactly 1, so a null
            // value is skipped.
            if (setting.isEnabled != 1) {
                continue
            }
            for (t in talnorio.getInstance().getMenuRegistry().getMenu().getTags()) {
                if (t.tagId == setting.tagId) {
                    tagsSelected!!.add(t)
                    // Stops at the first matching tag, so each setting adds at most one tag.
                    break
                }
            }
        }

        allTag = Tag()
        allTag!!.name = talnorio.getInstance().getString(R.string.AllTags)
        tagsList!!.add(allTag!!)
        tagsList!!.addAll(talnorio.getInstance().getMenuRegistry().getMenu().getTags())

        if (discount.redemptionAllTags == 1) {
            selectAllTags(true)
        }
        if (discount.purchaseAllTags == 1) {
            selectAllTags(false)
        }

        // Purchase selections are read from settings only for BOGO discounts. For other discounts
        // they stay empty unless a purchase-all flag above already filled them.
        if (discount.isBogo) {
            for (setting in discount.categoryPurchaseSettings) {
                if (setting.isEnabled != null && setting.isEnabled == 0) {
                    continue
                }
                for (category in talnorio.getInstance().getMenuRegistry().getMenu().getSortedCategories()) {
                    if (category.categoryId == setting.categoryId) {
                        purchaseCategoriesSelected!!.add(category)
                    }
                }
            }

            for (setting in discount.tagPurchaseSettings) {
                if (setting.isEnabled != 1) {
                    continue
                }
                for (t in talnorio.getInstance().getMenuRegistry().getMenu().getTags()) {
                    if (t.tagId == setting.tagId) {
                        purchaseTagsSelected!!.add(t)
                        break
                    }
                }
            }
        }
    }

    private fun selectAllCategories(forRedemption: Boolean) {
        val selection = if (forRedemption) {
            categoriesSelected
        } else {
            purchaseCategoriesSelected
        }
        selection!!.clear()
        // Putting the sentinel at index 0 is what the save methods test with first().
        selection.add(allMenuCategory)
        selection.addAll(talnorio.getInstance().getMenuRegistry().getMenu().getSortedCategories())
    }

    private fun selectAllTags(forRedemption: Boolean) {
        val selection = if (forRedemption) {
            tagsSelected
        } else {
            purchaseTagsSelected
        }
        selection!!.clear()
        selection.add(allTag!!)
        selection.addAll(talnorio.getInstance().getMenuRegistry().getMenu().getTags())
    }

    /**
     * Maps each digit in dayOfWeek to a localized day name. For example, "1,3,6" yields Monday,
     * Wednesday and Saturday, and a null value yields no days.
     */
    fun loadDays() {
        daysSelected = ArrayList<String>()
        val dayOfWeek = discount.dayOfWeek ?: ""
        // The test is a substring check on the digit, so the separators and the order in the
        // string play no part.
        if (dayOfWeek.contains("1")) {
            daysSelected!!.add(talnorio.getInstance().getString(R.string.Monday))
        }
        if (dayOfWeek.contains("2")) {
            daysSelected!!.add(talnorio.getInstance().getString(R.string.Tuesday))
        }
        if (dayOfWeek.contains("3")) {
            daysSelected!!.add(talnorio.getInstance().getString(R.string.Wednesday))
        }
        if (dayOfWeek.contains("4")) {
            daysSelected!!.add(talnorio.getInstance().getString(R.string.Thursday))
        }
        if (dayOfWeek.contains("5")) {
            daysSelected!!.add(talnorio.getInstance().getString(R.string.Friday))
        }
        if (dayOfWeek.contains("6")) {
            daysSelected!!.add(talnorio.getInstance().getString(R.string.Saturday))
        }
        if (dayOfWeek.contains("7")) {
            daysSelected!!.add(talnorio.getInstance().getString(R.string.Sunday))
        }

        updateDaysDisplay()
    }

    /**
     * Rebuilds both the stored dayOfWeek and the short label from daysSelected. Both follow a
     * fixed Monday-to-Sunday order, whatever order the list is in.
     */
    fun updateDaysDisplay() {
        var formattedDays = ""
        daysToDisplay = ""
        if (daysSelected.contains(talnorio.getInstance().getString(R.string.Monday))) {
            formattedDays += "1,"
            daysToDisplay += "Mo, "
        }
        if (daysSelected.contains(talnorio.getInstance().getString(R.string.Tuesday))) {
            formattedDays += "2,"
            daysToDisplay += "Tu, "
        }
        if (daysSelected.contains(talnorio.getInstance().getString(R.string.Wednesday))) {
            formattedDays += "3,"
            daysToDisplay += "We, "
        }
        if (daysSelected.contains(talnorio.getInstance().getString(R.string.Thursday))) {
            formattedDays += "4,"
            daysToDisplay += "Th, "
        }
        if (daysSelected.contains(talnorio.getInstance().getString(R.string.Friday))) {
            formattedDays += "5,"
            daysToDisplay += "Fr, "
        }
        if (daysSelected.contains(talnorio.getInstance().getString(R.string.Saturday))) {
            formattedDays += "6,"
            daysToDisplay += "Sa, "
        }
        if (daysSelected.contains(talnorio.getInstance().getString(R.string.Sunday))) {
            formattedDays += "7,"
            daysToDisplay += "Su, "
        }

        // With no day selected, dayOfWeek is empty.
        if (daysToDisplay.length > 0) {
            // Drops the trailing comma. For example, Monday, Tuesday and Wednesday give "1,2,3,"
            // and then "1,2,3", with the label "Mo, Tu, We".
            discount.dayOfWeek = formattedDays.substring(0, formattedDays.length - 1)
        } else {
            discount.dayOfWeek = ""
        }

        if (daysToDisplay.length > 0) {            // trim last comma
            daysToDisplay = daysToDisplay.substring(0, daysToDisplay.length - 2)
        }

        // Only an exact match swaps in a named range. "6,7" shows Weekends, while "1,2,3,4,5,6"
        // keeps "Mo, Tu, We, Th, Fr, Sa".
        when (discount.dayOfWeek) {
            "1,2,3,4,5" -> daysToDisplay = talnorio.getInstance().getString(R.string.Weekdays)
            "6,7" -> daysToDisplay = talnorio.getInstance().getString(R.string.Weekends)
            "1,2,3,4,5,6,7" -> daysToDisplay = talnorio.getInstance().getString(R.string.Everyday)
            else -> {
            }
        }
    }

    /**
     * Builds a label such as "start - end" from the 24-hour startHour and endHour strings, or the
     * 24-hours label when isAllDay is set.
     */
    fun updateHoursDisplay() {
        if (discount.isAllDay) {
            hoursToDisplay = talnorio.getInstance().getString(R.string.X24Hours)
        } else {
            val start : Date = DateFormats.getTime24Format().parse(discount.startHour)
            val endDate : Date = DateFormats.getTime24Format().parse(discount.endHour)
            // When the range crosses midnight, the formatted end time is passed into the
            // EndHourNextDay string resource.
            val end : String = if (discount.isAcrossMidnight) {
                talnorio.getInstance().getString(R.string.EndHourNextDay, DateFormats.formatTime(endDate))
            } else {
                DateFormats.formatTime(endDate)
            }

            hoursToDisplay = DateFormats.formatTime(start) + " - " + end
        }
    }

    /**
     * The list order is fixed as All, In-store, Online. updateSelectedChannels then fills
     * selectedChannels with matching labels.
     */
    fun loadChannels() {
        allChannels = ArrayList<String>()
        allChannels!!.add(talnorio.getInstance().getString(R.string.All))
        allChannels!!.add(talnorio.getInstance().getString(R.string.InStore))
        allChannels!!.add(talnorio.getInstance().getString(R.string.Online))
        updateSelectedChannels()
    }

    fun updateSelectedChannels() {
        selectedChannels = ArrayList<String>()
        // A null or 0 applyToChannel is shown as In-store. Otherwise the value is tested as a bit
        // mask against the enum ordinal.
        if (discount.applyToChannel == null
                || (discount.applyToChannel != null && discount.applyToChannel == 0) || (discount.applyToChannel!! and DiscountChannel.InStore.ordinal) > 0) {
            selectedChannels.add(talnorio.getInstance().getString(R.string.InStore))
        }
        if (discount.applyToChannel != null && (discount.applyToChannel!! and DiscountChannel.Online.ordinal) > 0) {
            selectedChannels.add(talnorio.getInstance().getString(R.string.Online))
        }

        // When both channels are present, All is put at index 0, in the same place as in
        // allChannels.
        if (selectedChannels.size == 2) {
            selectedChannels.add(0, talnorio.getInstance().getString(R.string.All))
        }
    }

    /**
     * Turns the selected labels back into a mask with OR. If no label is selected, applyToChannel
     * stays 0.
     */
    fun applyChannelSelection() {
        discount.applyToChannel = 0
        if (selectedChannels.contains(talnorio.getInstance().getString(R.string.All))) {
            discount.applyToChannel = DiscountChannel.InStore.ordinal or DiscountChannel.Online.ordinal
        } else {
            if (selectedChannels.contains(talnorio.getInstance().getString(R.string.InStore))) {
                discount.applyToChannel = DiscountChannel.InStore.ordinal
            }
            if (selectedChannels.contains(talnorio.getInstance().getString(R.string.Online))) {
                discount.applyToChannel = discount.applyToChannel!! or DiscountChannel.Online.ordinal
            }
        }
    }

    /**
     * Builds one list that holds both redemption and purchase category settings. Each selected
     * category gets a new enabled entry, and each earlier enabled setting whose category is no
     * longer selected is kept with isEnabled 0. For example, with 4 and 7 enabled before and 7 and
     * 9 selected now, the result is new entries for 7 and 9 plus the old setting for 4 with
     * isEnabled set to 0.
     */
    private fun saveCategorySettings() {
        val settings = ArrayList<DiscountCategorySetting>()
        // The "all" case writes no individual redemption settings; it only sets the flag.
        if (categoriesSelected!!.size > 0 && categoriesSelected!!.first() == allMenuCategory) {
            discount.redemptionAllCategory = 1
        } else {
            discount.redemptionAllCategory = 0
            for (category in categoriesSelected!!) {
                // Every selected category gets a newly built entry, including one that already had
                // an enabled setting.
                settings.add(DiscountCategorySetting(category.categoryId, 1, "RedemptionSetting"))
            }
            // disable deleted
            for (setting in discount.categoryRedemptionSettings) {
                if (setting.isEnabled != null && setting.isEnabled == 0) {
                    continue
                }
                var isEnabled = false
                for (category in categoriesSelected!!) {
                    if (category.categoryId == setting.categoryId) {
                        // keep setting
                        isEnabled = true
                    }
                }
                if (!isEnabled) {
                    // This changes the existing setting object inside the discount's current list
                    // before it is added to the new list.
                    setting.isEnabled = 0
                    settings.add(setting)
                }
            }
        }

        // With all purchase categories, the method stores only the redemption entries gathered so
        // far and returns before the per-category purchase steps.
        if (purchaseCategoriesSelected!!.size > 0 && purchaseCategoriesSelected!!.first() == allMenuCategory) {
            discount.purchaseAllCategory = 1
            discount.setCategorySettings(settings)
            return
        } else {
            discount.purchaseAllCategory = 0
            for (category in purchaseCategoriesSelected!!) {
                settings.add(DiscountCategorySetting(category.categoryId, 1, "PurchaseSetting"))
            }
            for (setting in discount.categoryPurchaseSettings) {
                if (setting.isEnabled != null && setting.isEnabled == 0) {
                    continue
                }
                var isEnabled = false
                for (category in purchaseCategoriesSelected!!) {
                    if (category.categoryId == setting.categoryId) {
                        isEnabled = true
                    }
                }
                if (!isEnabled) {
                    setting.isEnabled = 0
                    settings.add(setting)
                }
            }
        }

        discount.setCategorySettings(settings)
    }

    /**
     * Follows the same steps as saveCategorySettings for tags: it builds a combined redemption and
     * purchase list, uses a sentinel check for "all", and keeps deselected settings disabled.
     */
    private fun saveTagSettings() {
        val settings = ArrayList<DiscountTagSetting>()
        if (tagsSelected!!.size > 0 && tagsSelected!!.first() == allTag) {
            discount.redemptionAllTags = 1
        } else {
            discount.redemptionAllTags = 0
            for (tag in tagsSelected!!) {
                settings.add(DiscountTagSetting(tag.tagId, 1, "RedemptionSetting"))
            }
            // disable deleted
            for (setting in discount.tagRedemptionSettings) {
                if (setting.isEnabled != null && setting.isEnabled == 0) {
                    continue
                }
                var isEnabled = false
                for (tag in tagsSelected!!) {
                    if (tag.tagId == setting.tagId) {
                        // keep setting
                        isEnabled = true
                    }
                }
                if (!isEnabled) {
                    setting.isEnabled = 0
                    settings.add(setting)
                }
            }
        }

        // Returns early here as well, so an "all tags" purchase stores only the redemption
        // entries.
        if (purchaseTagsSelected!!.size > 0 && purchaseTagsSelected!!.first() == allTag) {
            discount.purchaseAllTags = 1
            discount.setTagSettings(settings)
            return
        } else {
            discount.purchaseAllTags = 0
            for (tag in purchaseTagsSelected!!) {
                settings.add(DiscountTagSetting(tag.tagId, 1, "PurchaseSetting"))
            }
            for (setting in discount.tagPurchaseSettings) {
                if (setting.isEnabled != null && setting.isEnabled == 0) {
                    continue
                }
                var isEnabled = false
                for (tag in purchaseTagsSelected!!) {
                    if (tag.tagId == setting.tagId) {
                        isEnabled = true
                    }
                }
                if (!isEnabled) {
                    setting.isEnabled = 0
                    settings.add(setting)
                }
            }
        }

        discount.setTagSettings(settings)
    }

    /**
     * The settings are rebuilt first, so the discount handed to MenuApi already carries the
     * current selections. Whether to add or edit is decided by id 0.
     */
    override fun onDialogShown(fragment: SizedDialogFragment) {
        saveCategorySettings()
        saveTagSettings()
        if (isNew()) {
            addDiscount(fragment)
        } else {
            editDiscount(fragment)
        }
    }

    /**
     * Automatic discounts are taken out of the focused category's discount and filtered lists.
     * Others are added once, matched by id, after which the filtered list is cleared.
     */
    private fun updateDiscountInMenu() {
        if (discount.isAutomatic) {
            talnorio.getInstance().getMenuRegistry().getMenu().getFocusedCategory()?.getDiscounts()?.remove(discount)
            talnorio.getInstance().getMenuRegistry().getMenu().getFocusedCategory()?.getFilteredItems()?.remove(discount)
        } else {
            // The `== false` check skips the add both when a matching id exists and when there is
            // no focused category or list, because both of those cases give true or null.
            if (talnorio.getInstance().getMenuRegistry().getMenu().getFocusedCategory()?.getDiscounts()
                        ?.any { d: Discount -> d.id == discount.id } == false) {
                talnorio.getInstance().getMenuRegistry().getMenu().getFocusedCategory()?.getDiscounts()?.add(discount)
                talnorio.getInstance().getMenuRegistry().getMenu().getFocusedCategory()?.getFilteredItems()?.clear()
            }
        }
    }

    /**
     * The success handler stores the server id on the discount, marks BOGO as available when it
     * applies, registers the item and then updates the focused category.
     */
    private fun addDiscount(fragment: SizedDialogFragment) {
        // The fragment is held weakly, so the stored callbacks do not keep a closed dialog alive;
        // each use reads it again and may get null.
        val fragmentRef: WeakReference<SizedDialogFragment?> = WeakReference<SizedDialogFragment?>(fragment)
        val success = { res: MenuItemResponse ->
            discount.id = res.getIdentifier()
            if (discount.isBogo) {
                talnorio.getInstance().getMenuRegistry().setBogoAvailable(true)
            }
            talnorio.getInstance().getMenuRegistry().addItem(discount)
            updateDiscountInMenu()
            Logger.debug("add discount: " + discount.name + "(" + discount.id + ")")
        }
        // Runs on the main thread and shows the new discount in the host's list, if the dialog
        // still exists.
        val popOnCancel = {
            ThreadUtil.runInBackground {
                val current = fragmentRef.get() ?: return@runInBackground
                getHostFor(current)?.onItemDropped(discount)
            }
        }
        // Passes the fragment as it is at call time, together with both handlers.
        addRequest = editItemNetworkCallback(popOnCancel, success, fragmentRef.get())

        MenuApi.addMenuItem(discount, addRequest!!)
    }

    /**
     * Sends an update for an existing discount. The handlers refresh the focused category or tell
     * the host to redraw the row at the position found before sending.
     */
    private fun editDiscount(fragment: SizedDialogFragment) {
        val fragmentRef = WeakReference<SizedDialogFragment>(fragment)
        val selectedCategory = talnorio.getInstance().getMenuRegistry().getMenu().getSelectedCategory()
        val items = selectedCategory.getMenuItemsWithSort(true)

        // Every item in the selected category is cast to Discount. The result is -1 when no item
        // has this id.
        val pos: Int = items.indexOfFirst { item -> (item as Discount).id == discount.id }

        val success = { _: MenuItemResponse ->
            updateDiscountInMenu()
            Logger.debug("Discount edited " + pos + " " + discount.name)
        }
        // This handler notifies the host of the saved position, and does nothing if the dialog or
        // host is gone.
        val popOnCancel: () -> Unit = { fragmentRef.get()?.let { getHostFor(it)?.notifyItemChangedOnUi(pos) } }
        editRequest = editItemNetworkCallback(popOnCancel, success, fragmentRef.get())
        MenuApi.editMenuItem(discount, editRequest!!)
    }

    /**
     * Sends a delete for the current id. On success the discount is removed from the menu
     * registry, and the other handler asks the host's view model to remove it from the list.
     */
    override fun onDialogClosed(fragment: SizedDialogFragment) {

        // Handle item deletion

        val fragmentRef = WeakReference<SizedDialogFragment?>(fragment)
        val success = {
            talnorio.getInstance().getMenuRegistry().removeItem(discount)
            Logger.debug("Discount deleted")
        }
        // Runs on the main thread and takes the discount off the host's list, if the dialog still
        // exists.
        deleteRequest = basicNetworkCallback({ ThreadUtil.runInBackground {
            val current = fragmentRef.get() ?: return@runInBackground
            getHostFor(current)?.viewModel?.removeItem(discount)
        } }, success, fragment)

        // The discount's id at this point is the one that gets deleted, so a discount that was
        // never saved still has id 0 here.
        MenuApi.deleteMenuItem(discount.id, true, deleteRequest!!)
    }

    companion object
}
