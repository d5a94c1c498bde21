/*
 * Hosts a tabbed menu editor in which a view pager of five pages (products, categories, tags,
 * discounts, modifiers) is bound to a tab layout, and the toolbar shows different actions for each
 * tab. Toolbar actions, barcode lookups, search, swipe-to-refresh and edit mode all reach the
 * pager's fragments by casting them to small listener interfaces. A shared view model holds the
 * search-active state and the saved tab position. The local editMode flag and searchActive
 * together decide what Back does. Sort and filter changes arrive as event-bus messages, are
 * written to merchant data, and then update the toolbar and refresh the current fragment.
 */
package com.talnorio.androidclient.ui.menu.edit

import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.talnorio.androidclient.R
import com.talnorio.androidclient.model.menu.RegisterItem
import com.talnorio.androidclient.model.merchant.AppSetting
import com.talnorio.androidclient.model.merchant.MerchantData
import com.talnorio.androidclient.talnorio
import com.talnorio.androidclient.ui.common.FlavorActivity
import com.talnorio.androidclient.ui.common.NonSwipeViewPager
import com.talnorio.androidclient.ui.common.TextViewButton
import com.talnorio.androidclient.ui.common.selector.SelectableStringViewHolder
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.ThreadMode
import unnamed.ThreadUtil as BackgroundExecutor
import unnamed.BaseFragment
import unnamed.DeviceInfo
import unnamed.MenuItemsViewModel as EditMenuActivityViewModel
import unnamed.EditMenuPagerAdapter
import unnamed.EditTagsFragment as EditMenuTagsFragment
import unnamed.ErrorCallback
import unnamed.WrappedException
import unnamed.ModifierSource as ItemListView
import unnamed.Logger
import unnamed.MenuUpdatesResponse as MenuData
import unnamed.MenuSortFilter
import unnamed.SelectorPopup as OptionPopup
import unnamed.Refreshable
import unnamed.MenuItemAdapter as RegisterItemAdapter
import com.talnorio.androidclient.R.id as ViewIds
import unnamed.CallbackType
import unnamed.ItemListener
import unnamed.AppSettingApi
import unnamed.EditMenuSortOptionsPopup as SortFilterPopup
import org.greenrobot.eventbus.Subscribe
import unnamed.visibleAlpha
import unnamed.goneAlpha
import com.jakewharton.rxbinding2.widget.RxTextView
import unnamed.ifNotNull
import unnamed.gone
import unnamed.visible
import unnamed.showSnackbar
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import io.reactivex.disposables.Disposable

class EditMenuActivity : FlavorActivity(), Refreshable, ItemListener, TabLayout.OnTabSelectedListener {
    /**
     * Obtained through ViewModelProviders for this activity, so the same instance, with its search
     * state and tab position, survives configuration changes.
     */
    private val viewModel by lazy {
        ViewModelProviders.of(this).get(EditMenuActivityViewModel::class.java)
    }

    /**
     * The index order is relied on elsewhere: position 2 is Tags, the tab that is locked when
     * basic products are disabled and that onAddPressed casts to the tags fragment. The lazy
     * delegate defers the getString calls until setupViewPager first reads the array.
     */
    private val tabsData by lazy {
        arrayOf(
                getString(R.string.Products),
                getString(R.string.Categories),
                getString(R.string.Tags),
                getString(R.string.Discounts),
                getString(R.string.Modifiers))
    }

    /**
     * True while the edit-mode constraint set is applied. It is flipped by the toolbar edit
     * button, the Done button and Back.
     */
    private var editMode = false

    /**
     * Implemented by fragments that must reload after a sort or filter change. onMessageEvent
     * calls it only on the current fragment, and only if that fragment implements it.
     */
    interface SortRefreshable {
        fun refreshAfterSort()
    }

    /**
     * Fragments that do not implement this still get the activity's layout changes in
     * applyEditMode; they are just not told about them.
     */
    interface EditModeListener {
        fun onEditModeExited()
        fun onEditModeEntered()
    }

    /**
     * Clearing goes through the same path as setting, so the given text is searched again.
     */
    override fun clearFilter(text: String) = setFilter(text)

    /**
     * Both removeItem and addItem end in the same logging and snackbar handling.
     */
    override fun removeItem(item: WrappedException) = addItem(item)

    /**
     * The exception is always logged. The barcode error snackbar shows only when the message is
     * non-null and non-empty; a null message makes the safe call yield null, which is not true.
     */
    override fun addItem(e: WrappedException) {
        Logger.warn(e.toString())
        if (e.message?.isNotEmpty() == true) {
            showSnackbar(R.string.edit_menu_barcode_error)
        }
    }

    /**
     * Searches the menu registry asynchronously for the given text. The subscription is added to
     * disposables so it is disposed together with the activity's other subscriptions. Each emitted
     * list goes to showBarcodeResults.
     */
    override fun setFilter(result: String) {
        talnorio.getInstance().getMenuRegistry().searchItemsAsync(result, object : io.reactivex.Observer<ArrayList<RegisterItem>> {
            override fun onSubscribe(d: Disposable) {
                disposables.add(d)
            }

            override fun onNext(items: ArrayList<RegisterItem>) {
                showBarcodeResults(items)
            }

            override fun onError(e: Throwable) {
                // The error text is passed to removeItem as a WrappedException.
                removeItem(WrappedException(e.toString()))
            }

            // Results arrive only through onNext, so completion needs no handling.
            override fun onComplete() {}
        })
    }

    override fun refresh() {
        startRefresh()
    }

    /**
     * Order matters: the view model is initialized before setupViewPager reads savedTabPosition,
     * and the pager gets its adapter before the tab layout binds to it. The final
     * updateToolbarForTab call makes the toolbar match the restored tab without relying on a
     * tab-selection callback.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.edit_menu_activity)

        initViewModel()
        setupViewPager()
        observeEditMode()
        setupTabLayout()

        setupToolbarActions()
        setupBarcodeButton()

        findViewById<TextViewButton>(ViewIds.editMenuDoneButton).setOnClickListener { toggleEditMode() }
        findViewById<SwipeRefreshLayout>(ViewIds.editMenuSwipeRefreshLayout).setColorSchemeResources(R.color.white)
        findViewById<SwipeRefreshLayout>(ViewIds.editMenuSwipeRefreshLayout).setProgressBackgroundColorSchemeResource(R.color.talnorioBlue)
        // A pull gesture calls fetchMenuData directly because the layout already shows its own
        // spinner. The toolbar refresh button goes through startRefresh instead, which turns the
        // spinner on first.
        findViewById<SwipeRefreshLayout>(ViewIds.editMenuSwipeRefreshLayout).setOnRefreshListener {
            fetchMenuData()
        }

        updateToolbarForTab(findViewById<NonSwipeViewPager>(ViewIds.editMenuViewPager).currentItem)
    }

    /**
     * When the view model hides the barcode action, no click listener is attached to it at all.
     */
    private fun setupBarcodeButton() {
        val barcode_button = findViewById<AppCompatImageView>(ViewIds.edit_activity_toolbar_action_barcode)
        if (viewModel.isBarcodeHidden()) {
            barcode_button.gone()
        } else {
            barcode_button.setOnClickListener { openBarcodeScanner() }
        }
    }

    private fun setupToolbarActions() {
        findViewById<TextView>(ViewIds.editMenuBackLabel).setOnClickListener { onBackPressed() }
        findViewById<AppCompatImageView>(ViewIds.edit_activity_toolbar_action_sort).setOnClickListener { showSortMenu() }
        findViewById<AppCompatImageView>(ViewIds.edit_activity_toolbar_action_add).setOnClickListener { onAddPressed() }
        findViewById<AppCompatImageView>(ViewIds.edit_activity_toolbar_action_edit).setOnClickListener { applyEditMode(!editMode) }
        findViewById<AppCompatImageView>(ViewIds.edit_activity_toolbar_action_refresh).setOnClickListener { startRefresh() }
        findViewById<AppCompatImageView>(ViewIds.edit_activity_toolbar_action_search).setOnClickListener { onClickSearch() }
    }

    private fun openBarcodeScanner() {
        talnorio.getInstance()
                .terminalFeature
                .getConfig()
                .createFragment(this, this, CallbackType.Context)
    }

    /**
     * Only an exact single match is passed on. For example, two matches show the "multiple items
     * found" snackbar, and an empty list shows "no item found".
     */
    private fun showBarcodeResults(registerItems: List<RegisterItem>) {
        if (registerItems.isEmpty()) {
            showSnackbar(R.string.edit_menu_barcode_no_item_found)
        } else if (registerItems.size > 1) {
            showSnackbar(R.string.edit_menu_barcode_multiple_items_found)
        } else {
            addItemToFragment(registerItems.first())
        }
    }

    /**
     * The item goes to the first fragment in the adapter's list that implements
     * ItemActionListener, whichever tab is showing. If no fragment qualifies, only a debug message
     * is logged.
     */
    private fun addItemToFragment(item: RegisterItem) {
        val adapter = getPagerAdapter()
        val fragments = adapter?.fragments
        val listener = fragments
                ?.mapNotNull { it as? RegisterItemAdapter.ItemActionListener }
                ?.firstOrNull()

        if (listener != null) {
            listener.onItemSelected(item)
        } else {
            Logger.debug("No fragment found")
        }
    }

    private fun setupTabLayout() {
        val tabLayout = findViewById<TabLayout>(ViewIds.editMenuTabLayout)
        tabLayout.setupWithViewPager(findViewById<NonSwipeViewPager>(ViewIds.editMenuViewPager))
        tabLayout.addOnTabSelectedListener(this)
        // Tabs fill the width in portrait and are centered otherwise. This is decided once, when
        // the activity is created.
        tabLayout.tabGravity = if (DeviceInfo.isPortrait(tabLayout.context)) TabLayout.GRAVITY_FILL else TabLayout.GRAVITY_CENTER
    }

    private fun initViewModel() {
        viewModel.initialize()
    }

    /**
     * Setting isRefreshing by hand shows the spinner for refreshes the user did not start by
     * pulling. fetchMenuData's callbacks clear it again.
     */
    private fun startRefresh() {
        findViewById<SwipeRefreshLayout>(ViewIds.editMenuSwipeRefreshLayout).isRefreshing = true
        fetchMenuData()
    }

    private fun setupViewPager() {
        val viewPager = findViewById<NonSwipeViewPager>(ViewIds.editMenuViewPager)
        val adapter = EditMenuPagerAdapter(supportFragmentManager, tabsData)
        viewPager.adapter = adapter
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                val tabLayout = findViewById<TabLayout>(ViewIds.editMenuTabLayout)
                // While the pager scrolls, a selected Tags tab with basic products disabled is
                // forced back to tab 0, so the locked page does not stay shown. onTabSelected
                // shows the locked dialog for the same case.
                if (tabLayout.selectedTabPosition == 2 && isBasicProductsDisabled) {
                    tabLayout.getTabAt(0)?.select()
                }
            }

            override fun onPageSelected(position: Int) {}

            override fun onPageScrollStateChanged(state: Int) {
                //Setting swipeRefreshLayout to be active only when pager scrolling state is idle.
                findViewById<SwipeRefreshLayout>(ViewIds.editMenuSwipeRefreshLayout).isEnabled = (state == ViewPager.SCROLL_STATE_IDLE)
            }
        })
        // Restores the tab saved by onTabSelected, jumping there without a smooth scroll.
        viewPager.setCurrentItem(viewModel.savedTabPosition(), false)
    }

    /**
     * Observes search state rather than edit mode. Only a false value acts, by tearing down the
     * search UI. True is handled directly in onClickSearch, and null is ignored.
     */
    private fun observeEditMode() {
        viewModel.searchActive.observe(this, Observer<Boolean?> { searchActive ->
            if (searchActive == null) return@Observer

            if (!searchActive) {
                exitSearchMode()
            }
        })
    }

    /**
     * Search cannot open while a refresh is running. Opening it sets the flag, swaps the toolbar,
     * blocks pull-to-refresh and pager swiping, and empties and focuses the search field. The
     * close button only sets the flag to false; the observer then does the teardown.
     */
    private fun onClickSearch() {
        if (findViewById<SwipeRefreshLayout>(ViewIds.editMenuSwipeRefreshLayout).isRefreshing) {
            return
        }

        viewModel.searchActive.value = true

        setSearchToolbarVisible(true)

        findViewById<SwipeRefreshLayout>(ViewIds.editMenuSwipeRefreshLayout).isEnabled = false
        findViewById<NonSwipeViewPager>(ViewIds.editMenuViewPager).swipeEnabled = false

        val search_text = findViewById<AppCompatEditText>(ViewIds.edit_activity_toolbar_search_edittext)
        search_text.setText("")
        search_text.requestFocus()

        showKeyboard(search_text)
        findViewById<AppCompatImageButton>(ViewIds.edit_activity_toolbar_search_close).setOnClickListener { viewModel.searchActive.value = false }

        // Runs every time search opens, adding two new subscriptions to disposables.
        bindSearchText()
    }

    private fun bindSearchText() {
        val search_text = findViewById<AppCompatEditText>(ViewIds.edit_activity_toolbar_search_edittext)

        // The keyboard's editor action only dismisses the keyboard, because the search itself is
        // driven by text changes.
        val changeDisposable = RxTextView.editorActions(search_text).subscribe { dismissKeyboard() }
        // RxBinding's textChanges emits the current text on subscription, so an empty query is
        // sent as soon as search opens, because the field was just cleared.
        val searchDisposable = RxTextView.textChanges(search_text).subscribe { text ->
            text?.toString()?.let {
                viewModel.searchProducts(it, object : ErrorCallback {
                    override fun onError(e: Throwable) {
                        Logger.debug("EditMenu TextChangeError: $e")
                        // Clicking close sets searchActive to false, so a search error ends search
                        // mode through the observer.
                        findViewById<AppCompatImageButton>(ViewIds.edit_activity_toolbar_search_close).performClick()
                    }
                })
            }
        }
        disposables.addAll(changeDisposable, searchDisposable)
    }

    /**
     * Reverses what onClickSearch changed. The search text is left in the field.
     */
    private fun exitSearchMode() {
        findViewById<SwipeRefreshLayout>(ViewIds.editMenuSwipeRefreshLayout).isEnabled = true
        findViewById<NonSwipeViewPager>(ViewIds.editMenuViewPager).swipeEnabled = true
        hideSoftKeyboard()

        setSearchToolbarVisible(false)
    }

    /**
     * The search field and the normal toolbar buttons with the tab strip are never shown together.
     */
    private fun setSearchToolbarVisible(visible: Boolean) {
        if (visible) {
            findViewById<RelativeLayout>(ViewIds.edit_activity_toolbar_search_layout).visible()
            findViewById<LinearLayout>(ViewIds.edit_activity_toolbar_buttons).gone()
            findViewById<TabLayout>(ViewIds.editMenuTabLayout).gone()
        } else {
            findViewById<RelativeLayout>(ViewIds.edit_activity_toolbar_search_layout).gone()
            findViewById<LinearLayout>(ViewIds.edit_activity_toolbar_buttons).visible()
            findViewById<TabLayout>(ViewIds.editMenuTabLayout).visible()
        }
    }

    /**
     * The callbacks act only while the weak reference still resolves. On success, the view model
     * refreshes and the fragments reload in the background, and the spinner is cleared after one
     * second. On failure, the spinner is cleared at once.
     */
    private fun fetchMenuData() {
        val _this = this
        val safeActivityRef = WeakReference(_this)
        val updateMenuDataCallback = object : Callback<MenuData> {
            override fun onResponse(call: Call<MenuData>, baseResponse: Response<MenuData>) {
                ifNotNull(safeActivityRef.get()) {
                    BackgroundExecutor.runInBackground {
                        viewModel.onRefresh()
                        reloadFragment()
                    }

                    BackgroundExecutor.runDelayed({
                        findViewById<SwipeRefreshLayout>(ViewIds.editMenuSwipeRefreshLayout).isRefreshing = false
                    }, 1L, TimeUnit.SECONDS)
                }
            }

            override fun onFailure(call: Call<MenuData>, t: Throwable) {
                val activity = safeActivityRef.get()
                if (activity != null) {
                    BackgroundExecutor.runInBackground {
                        findViewById<SwipeRefreshLayout>(ViewIds.editMenuSwipeRefreshLayout).isRefreshing = false
                    }
                }
            }
        }
        talnorio.getInstance().getMenuRegistry().fetchMenu(updateMenuDataCallback)
    }

    /**
     * Only BaseFragments whose view model is an OnRefreshListener are refreshed. Each onRefresh
     * call is posted to the UI thread through RefreshRunnable; other fragments are skipped.
     */
    private fun reloadFragment() {
        val adapter = getPagerAdapter()
        adapter?.fragments
                ?.filterIsInstance(BaseFragment::class.java)
                ?.map { it.viewModel }
                ?.filterIsInstance(SwipeRefreshLayout.OnRefreshListener::class.java)
                ?.forEach {
                    runOnUiThread(RefreshRunnable(it))
                }
    }

    /**
     * The popup is anchored on the add button. When an option is picked, its position is passed to
     * getOptionLabels on whatever fragment is current at that moment, whereas onAddPressed passes
     * -1 to fetch the list.
     */
    private fun showSelectionPopup(labels: ArrayList<*>) {
        val layoutId = SelectableStringViewHolder.getLayoutId()
        val view = findViewById<AppCompatImageView>(ViewIds.edit_activity_toolbar_action_add)
        showSelectionDropDown(layoutId, SelectableStringViewHolder::class.java, labels, view, object : OptionPopup.OptionListener {
            override fun optionSelected(config_item: Any, position: Int) {
                val fragment = currentFragment
                if (fragment is ItemListView<*>) {
                    fragment.getOptionLabels(position)
                }
            }
        })
    }

    private fun showSelectionDropDown(layoutId: Int, holder_class: Class<*>, items: ArrayList<*>, anchor: View, optionPopupListener: OptionPopup.OptionListener) {
        val popup = OptionPopup(this, null, layoutId, holder_class, items, optionPopupListener)
        popup.showAsDropDown(anchor)
    }

    /**
     * The popup receives only the activity and wrap-content sizes, and this method does not read
     * any result from it.
     */
    private fun showSortMenu() {
        val popup = SortFilterPopup(this, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
        val anchor = findViewById<AppCompatImageView>(ViewIds.edit_activity_toolbar_action_sort)
        popup.showAsDropDown(anchor)
    }

    /**
     * For the locked Tags tab, neither the tab position nor the toolbar is updated. Otherwise the
     * position is stored in the view model, and setupViewPager restores it on the next creation.
     */
    override fun onTabSelected(tab: TabLayout.Tab?) {
        if (tab?.position == 2 && isBasicProductsDisabled) {
            showLockedDialog()
        } else {
            tab?.let { viewModel.tabPosition = it.position }
            updateToolbarForTab(tab?.position)
        }
    }

    /**
     * Per tab: 0 shows sort and search; 1 shows sort; 2 and 4 show neither; 3 shows only edit. On
     * tabs 0 and 1, edit is shown only when sorting by position. A null or unknown position leaves
     * the toolbar unchanged.
     */
    private fun updateToolbarForTab(tabPosition: Int?) {
        when (tabPosition) {
            0 -> {
                findViewById<AppCompatImageView>(ViewIds.edit_activity_toolbar_action_sort).visibleAlpha()
                findViewById<AppCompatImageView>(ViewIds.edit_activity_toolbar_action_search).visibleAlpha()
                if (isSortByPosition)
                    findViewById<AppCompatImageView>(ViewIds.edit_activity_toolbar_action_edit).visibleAlpha()
                else
                    findViewById<AppCompatImageView>(ViewIds.edit_activity_toolbar_action_edit).goneAlpha()
            }
            1 -> {
                findViewById<AppCompatImageView>(ViewIds.edit_activity_toolbar_action_search).goneAlpha()
                findViewById<AppCompatImageView>(ViewIds.edit_activity_toolbar_action_sort).visibleAlpha()
                if (isSortByPosition)
                    findViewById<AppCompatImageView>(ViewIds.edit_activity_toolbar_action_edit).visibleAlpha()
                else
                    findViewById<AppCompatImageView>(ViewIds.edit_activity_toolbar_action_edit).goneAlpha()
            }
            2 -> {
                findViewById<AppCompatImageView>(ViewIds.edit_activity_toolbar_action_search).goneAlpha()
                findViewById<AppCompatImageView>(ViewIds.edit_activity_toolbar_action_sort).goneAlpha()
                findViewById<AppCompatImageView>(ViewIds.edit_activity_toolbar_action_edit).goneAlpha()
            }
            3 -> {
                findViewById<AppCompatImageView>(ViewIds.edit_activity_toolbar_action_search).goneAlpha()
                findViewById<AppCompatImageView>(ViewIds.edit_activity_toolbar_action_edit).visibleAlpha()
                findViewById<AppCompatImageView>(ViewIds.edit_activity_toolbar_action_sort).goneAlpha()
            }
            4 -> {
                findViewById<AppCompatImageView>(ViewIds.edit_activity_toolbar_action_search).goneAlpha()
                findViewById<AppCompatImageView>(ViewIds.edit_activity_toolbar_action_edit).goneAlpha()
                findViewById<AppCompatImageView>(ViewIds.edit_activity_toolbar_action_sort).goneAlpha()
            }
            else -> {
            }
        }

        // Applied after the per-tab table, so for example tab 0 with basic products disabled shows
        // search but not sort.
        if (isBasicProductsDisabled) {
            findViewById<AppCompatImageView>(ViewIds.edit_activity_toolbar_action_sort).goneAlpha()
        }
    }

    /**
     * Re-read from merchant data on every access, so it reflects changes that onMessageEvent
     * writes.
     */
    private val isSortByPosition: Boolean
        get() {
            return talnorio.getInstance().appComponent.merchantData
                    .menuSortType == MerchantData.MenuSortType.Positions
        }

    /**
     * Evaluated on each call, so a change to the feature flag affects the next tab selection or
     * page scroll.
     */
    private val isBasicProductsDisabled: Boolean
        get() {
            return !talnorio.getInstance().appComponent
                    .merchantData.isFeatureEnabled("BASIC_PRODUCTS")
        }

    override fun onTabReselected(tab: TabLayout.Tab) {}

    override fun onTabUnselected(tab: TabLayout.Tab) {}
    /**
     * Null when the pager's adapter is not an EditMenuPagerAdapter.
     */
    private val currentFragment: Fragment?
        get() {
            val adapter = getPagerAdapter()
            return adapter?.getItem(findViewById<NonSwipeViewPager>(ViewIds.editMenuViewPager).currentItem)
        }

    private fun getPagerAdapter(): EditMenuPagerAdapter? {
        return findViewById<NonSwipeViewPager>(ViewIds.editMenuViewPager).adapter as? EditMenuPagerAdapter
    }

    /**
     * On tab 2 the current fragment is hard-cast to the tags fragment, and that cast throws if it
     * is anything else. Other tabs ask the fragment for labels with -1 and show the popup only
     * when the result is non-null.
     */
    private fun onAddPressed() {
        val viewPager = findViewById<NonSwipeViewPager>(ViewIds.editMenuViewPager)
        if (viewPager.currentItem == 2) {
            val tags_fragment = currentFragment as EditMenuTagsFragment
            tags_fragment.addNewTag()
        } else {
            val labels = (currentFragment as? ItemListView<*>)?.getOptionLabels(-1)
            labels?.let { showSelectionPopup(it) }
        }
    }

    /**
     * Back first leaves edit mode, then closes search, and only then finishes the activity, so one
     * press undoes one state.
     */
    override fun onBackPressed() {
        if (editMode) {
            toggleEditMode()
        } else if (viewModel.searchActive.value == true) {
            viewModel.searchActive.value = false
        } else {
            super.onBackPressed()
        }
    }

    private fun toggleEditMode() {
        applyEditMode(!editMode)
    }

    /**
     * The current fragment is notified before the layout changes. Entering edit mode applies the
     * constraints of the edit-mode layout and hides the toolbar frame and tabs. Exiting re-applies
     * the constraints of the normal layout. In both cases, pull-to-refresh and pager swiping are
     * on exactly when edit mode is off.
     */
    private fun applyEditMode(enabled: Boolean) {
        editMode = enabled

        val fragment = currentFragment as? EditModeListener

        val set = ConstraintSet()
        if (enabled) {
            fragment?.onEditModeEntered()

            findViewById<TextViewButton>(ViewIds.editMenuDoneButton).visibleAlpha()
            set.clone(this, R.layout.edit_menu_activity_editmode)
            findViewById<FrameLayout>(ViewIds.edit_activity_toolbar_frame).goneAlpha()
            findViewById<TabLayout>(ViewIds.editMenuTabLayout).goneAlpha()
        } else {
            fragment?.onEditModeExited()

            findViewById<TextViewButton>(ViewIds.editMenuDoneButton).goneAlpha()
            set.clone(this, R.layout.edit_menu_activity)
        }
        set.applyTo(findViewById<ConstraintLayout>(ViewIds.editMenuRoot))
        findViewById<SwipeRefreshLayout>(ViewIds.editMenuSwipeRefreshLayout).setEnabled(!enabled)
        findViewById<NonSwipeViewPager>(ViewIds.editMenuViewPager).swipeEnabled = !enabled
    }

    //apply the new sort/filter values, then refresh the toolbar and ask the current fragment to reload
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MenuSortFilter) {
        // GlobalScope.launch runs on the default dispatcher, so the merchant data writes, category
        // re-sort and setting save happen off the main thread.
        GlobalScope.launch {
            val merchant = talnorio.getInstance().appComponent.merchantData
            // A change to either value counts: for example, the same sort type with a new filter
            // type still re-sorts and saves.
            if (!(merchant.menuSortType == event.sortType && merchant.menuFilterType == event.filterType)) {
                merchant.menuSortType = event.sortType
                merchant.menuFilterType = event.filterType
                talnorio.getInstance().getMenuRegistry().getMenu().sortCategoriesByPreference()
                saveSortType(event.sortType)
                // View lookups and fragment calls are switched back to the main dispatcher.
                launch(Dispatchers.Main) {
                    val viewPager = findViewById<NonSwipeViewPager>(ViewIds.editMenuViewPager)
                    updateToolbarForTab(viewPager.currentItem)
                    val fragment = currentFragment as? SortRefreshable
                    fragment?.refreshAfterSort()
                }
            } else {
                Logger.debug("Nothing changed.")
            }
        }
    }

    /**
     * The sort type is stored as its enum ordinal in string form, for example ordinal 1 becomes
     * "1", so reordering MenuSortType changes what saved values mean. The same setting is updated
     * in merchant data and queued through AppSettingApi with key "general".
     */
    private fun saveSortType(sortType: MerchantData.MenuSortType) {
        val setting = AppSetting("menuSortType", sortType.ordinal.toString())
        talnorio.getInstance().appComponent.merchantData.updateSetting(setting)
        AppSettingApi.queueEditSetting("general", setting)
    }
}
