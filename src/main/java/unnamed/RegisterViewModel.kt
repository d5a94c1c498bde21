/*
 * Holds the register screen's state as LiveData: the search flag, the selected category, the
 * current tab and the item list shown for that tab. Observers attached forever in init link them:
 * picking a non-discount category forces the Products tab and turns search off, while any search
 * or tab change rebuilds registerItems through updateForTab. The category list is read from the
 * menu registry, filtered by display status and handed to MutableCategoryLiveData, and refresh
 * reloads it while keeping the selection when its id still exists. All three observers are
 * detached in onCleared.
 */
package unnamed

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.talnorio.androidclient.model.employee.EmployeePermissions
import com.talnorio.androidclient.model.menu.MenuCategory
import com.talnorio.androidclient.model.menu.RegisterItem
import com.talnorio.androidclient.model.menu.getMenuItemsWithSort
import com.talnorio.androidclient.model.merchant.MerchantData
import com.talnorio.androidclient.talnorio
import kotlin.math.max

open class RegisterViewModel(application: Application) : AndroidViewModel(application), CategoryDataSource {

    private val searchEnabled = MutableLiveData<Boolean>()
    // Only categories with display status 0 or 2 are listed
    private var categories = loadCategories().filter{ it.displayStatus == 0 || it.displayStatus == 2}.toArrayList()
    /**
     * Built from the filtered list, so any later reassignment of categories must also go through
     * setData, as refresh does, to keep the two in step.
     */
    private val categorySelection = MutableCategoryLiveData(categories)
    private val registerItems = MutableLiveData<ArrayList<RegisterItem>>()
    private val tab = MutableLiveData<MenuTab>()

    /**
     * Discount categories leave the tab and search untouched; any other category sets the tab,
     * whose observer then rebuilds the item list.
     */
    private val categoryObserver = Observer<MenuCategory> { category ->
        Logger.debug("Change category:$category")
        if (category.isDiscountsCategory) {
            return@Observer
        }
        tab.value = MenuTab.Products
        // Search is only written when it is on, because each write runs searchObserver and
        // rebuilds the items again.
        if(searchEnabled.value == true) searchEnabled.value = false
    }

    private val searchObserver = Observer<Boolean> { isEnable ->
        Logger.debug("Change Search:$isEnable")
        // The equality check keeps the observer from writing back the value it was just notified
        // of.
        if(isEnable != searchEnabled.value) searchEnabled.value = isEnable
        updateForTab(tab.value)
    }

    private val tabObserver = Observer<MenuTab> {
        Logger.debug("Change Tab:$it")
        updateForTab(it)
    }

    /**
     * observeForever is not bound to a lifecycle, so these observers stay active until onCleared
     * removes them.
     */
    init {
        categorySelection.observeForever(categoryObserver)
        searchEnabled.observeForever(searchObserver)
        tab.observeForever(tabObserver)
    }

    override val lastIndex: Int get() {
        return this.categorySelection.indexPair.second
    }

    override val currentCategories: ArrayList<MenuCategory> get() {
        return categories
    }

    fun getSearchEnabled() = searchEnabled

    fun getCategorySelection(): MutableCategoryLiveData = categorySelection

    /**
     * Returns a copy, and adds one blank MenuCategory when the menu is null or has no categories,
     * before the display-status filter runs.
     */
    private fun loadCategories(): ArrayList<MenuCategory> {
        val categories = talnorio.getInstance().menuRegistry.menu?.sortedCategories ?: ArrayList()
        return ArrayList(categories).also {
            if (it.isEmpty()) it.add(MenuCategory())
        }
    }

    /**
     * A null tab leaves registerItems unchanged.
     */
    private fun updateForTab(it: MenuTab?) {
        val menuData = talnorio.getInstance().menuRegistry.menu
        when (it) {
            MenuTab.Categories -> {
                registerItems.value = categories as? ArrayList<RegisterItem>
            }
            MenuTab.Products -> {
                showProducts()
            }
            MenuTab.Tags -> {
                registerItems.value = menuData.tags as? ArrayList<RegisterItem>
            }
            MenuTab.Discounts -> {
                // Discounts come from the menu's focused category with edit = false, not from
                // categorySelection.
                registerItems.value = getSelectedCategory()?.getMenuItemsWithSort(edit = false)
            }
            null -> {}
        }
    }

    private fun showProducts() {
        val category = categorySelection.value
        // With nothing selected, setting the default category runs categoryObserver, which sets
        // the tab to Products, so the items load on that second pass.
        when (category) {
            null -> {
                categorySelection.value = defaultCategory()
            }
            else -> registerItems.value = getMenuItems(category)
        }
    }

    fun getRegisterItems(): MutableLiveData<ArrayList<RegisterItem>> {
        return registerItems
    }

    fun getTab(): MutableLiveData<MenuTab> {
        return tab
    }

    /**
     * Products, Keypad and Count all map to Products; Categories holds only in portrait; any other
     * value, including null merchant data, throws NotImplementedError.
     */
    fun getDefaultTab(orientationPortrait: Boolean): MenuTab {
        return when(talnorio.getInstance().appComponent.merchantData?.defaultRegisterView) {
            MerchantData.RegisterViewSetting.Products -> MenuTab.Products
            MerchantData.RegisterViewSetting.Keypad -> MenuTab.Products
            MerchantData.RegisterViewSetting.Count -> MenuTab.Products
            MerchantData.RegisterViewSetting.Categories -> {
                if (orientationPortrait) MenuTab.Categories else MenuTab.Products
            }
            MerchantData.RegisterViewSetting.Tags -> MenuTab.Tags
            else -> throw NotImplementedError()
        }
    }

    private fun defaultCategory() : MenuCategory {
        // Takes the first category of the unfiltered menu, which may not be in the filtered list.
        return if(hasCategories()) {
            val menuData = talnorio.getInstance().menuRegistry.menu
            menuData.categories[0]
        } else MenuCategory()
    }

    open fun getSelectedCategory() : MenuCategory? {
        val menuData = talnorio.getInstance().menuRegistry.menu
        return menuData.focusedCategory
    }

    fun hasCategories() : Boolean {
        val menuData = talnorio.getInstance().menuRegistry.menu
        return menuData.categories.size > 0
    }

    fun getCategoryList():  ArrayList<MenuCategory> {
        return categories
    }

    fun setCategories(categories: ArrayList<MenuCategory>) {
        this.categories = categories;
    }

    /**
     * Matches by categoryId; with no match the selection stays unchanged and selectIndex is not
     * called.
     */
    fun selectCategory(category: MenuCategory) {
        var index = -1
        for ((idx, it) in categories.withIndex()) {
            if (category.categoryId == it.categoryId) {
                index = idx
                break
            }
        }
        if (index == -1) return
        selectIndex(index)
    }

    fun selectIndex(index: Int) : Pair<Int, Int> {
        var i = index
        // The previous last index is read before the new value is set.
        val (_, lastValue) = categorySelection.indexPair
        var last = lastValue
        // Search is turned off here, which shifts the indices down by one
        if (searchEnabled.value == true && !DeviceInfo.isPortrait(getApplication())) {
            searchEnabled.value = false
            i -= 1
            last -= 1
        }
        Logger.debug("$lastValue")
        // Example: search on in landscape, index 3 and last 5 selects categories[2] and returns
        // (2, 4); index 0 selects categories[0] through max but returns -1.
        categorySelection.value = categories[max(i, 0)]
        return Pair(i, last)
    }

    override fun onCleared() {
        searchEnabled.removeObserver(searchObserver)
        categorySelection.removeObserver(categoryObserver)
        tab.removeObserver(tabObserver)
        super.onCleared()
    }

    /**
     * A null category yields null, so the item list is cleared.
     */
    protected open fun getMenuItems(category: MenuCategory?): ArrayList<RegisterItem>? {
        return category?.getMenuItemsWithSort()
    }

    fun getUserName(): String? {
        val employee = talnorio.getInstance().appComponent.currentEmployee
        return employee?.userName
    }

    fun isClockInIntent(intent: Intent): Boolean {
        return intent.getBooleanExtra("extra_clockin_key", false)
    }

    fun isSlideOrder(activity: Activity, intent: Intent): Boolean {
        // True only in portrait, with extras present and the slide-order flag set.
        return DeviceInfo.isPortrait(activity) && intent.extras != null && intent.getBooleanExtra(
            "extra_slide_order",
            false
        )
    }

    fun canApplyDiscount(): Boolean {
        val emp = talnorio.getInstance().appComponent.currentEmployee
        // Without a current employee the permission is treated as denied.
        return emp?.getPermission(EmployeePermissions.Permission.ApplyDiscount) ?: false
    }

    open fun refresh() {
        if(searchEnabled.value == true) searchEnabled.value = false

        //Maintain the selection if category still exist
        categorySelection.value?.let { prev ->
            categories = loadCategories().filter{ it.displayStatus == 0 || it.displayStatus == 2}.toArrayList()
            categorySelection.setData(categories)
            val stillExist = categories.firstOrNull { it.categoryId == prev.categoryId }
            categorySelection.value = stillExist ?: defaultCategory()
        }
        updateForTab(tab.value)
    }

    fun updateRegisterItems() {
        // Always shows the selected category's products, whatever the current tab.
        registerItems.value = getMenuItems(categorySelection.value)
    }

    fun isBasicProductsEnabled() : Boolean {
        return talnorio.getInstance().appComponent.merchantData.isFeatureEnabled("BASIC_PRODUCTS")
    }

    fun isTablet(context: Context) = DeviceInfo.isPortrait(context)
    /**
     * Starts at 2 when isTablet is true, else 1, then adds one each for basic products and
     * discount permission, so at most 4.
     */
    fun getColumnCount(context: Context) : Int {
        var columnCount = if(isTablet(context)) 2 else 1
        if(isBasicProductsEnabled()) columnCount++
        if(canApplyDiscount()) columnCount++
        return columnCount
    }
    /**
     * True only when the first listed category carries the search category id.
     */
    fun hasSearchCategory() = categories.isNotEmpty() && categories[0].categoryId == MenuCategory.SEARCH_CATEGORY_ID
}
