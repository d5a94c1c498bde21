/*
 * Shows a product list fed by an activity-scoped view model, with pull-to-refresh, a category
 * header toggle, an animated search box, and toolbar buttons that navigate to other screens or
 * start a barcode scanner. The view model's LiveData drives the screen: items fill the adapter,
 * searchOpenLiveData calls openSearch or closeSearch, busy and queryRunning drive the progress
 * indicators, and categoryLabel redraws the header. Typed text goes back to the view model as
 * queries. A barcode result arrives through the ItemListener overrides, is looked up, and becomes
 * search text. onCreate must assign the view model before onViewCreated reads it.
 */
package com.talnorio.androidclient.ui.inventory

import unnamed.shortAnim
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewAnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.Toolbar
import androidx.collection.LongSparseArray
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.talnorio.androidclient.R
import com.talnorio.androidclient.model.menu.MenuCategory
import com.talnorio.androidclient.model.menu.Product
import com.talnorio.androidclient.talnorio
import com.talnorio.androidclient.ui.common.BaseActivity
import kotlin.math.hypot
import unnamed.BaseLayoutFragment
import unnamed.DeviceInfo
import unnamed.WrappedException
import unnamed.InsetDividerDecoration
import unnamed.ProductListAdapter as InventoryListAdapter
import unnamed.InventorySearchViewModel as InventoryListViewModel
import unnamed.InventoryViewModelFactory
import unnamed.Logger
import unnamed.CallbackType
import unnamed.ItemListener
import unnamed.visibleAlpha
import unnamed.goneAlpha
import unnamed.get
import unnamed.getCenterBasedParent as getCenter
import unnamed.exceptionOf as requireException
import unnamed.retrieveActivity
import unnamed.gone
import unnamed.setNavClickListener
import unnamed.visible
import unnamed.setup as setupPullToRefresh
import unnamed.showSnackbar
import unnamed.swap

/**
 * Implements ItemListener, so the barcode flow started from the toolbar can report results back
 * through setFilter, clearFilter, addItem and removeItem.
 */
class InventoryListFragment : BaseLayoutFragment(), ItemListener {

    override fun getLayoutResId(): Int
        = R.layout.inventory_list_fragment

    /**
     * On failure only a snackbar is shown and the list keeps its old content. On success the list
     * is revealed, the category flag and items go to the adapter, and the category header is
     * enabled. setupHeader disables it, so header taps do nothing until the first load succeeds.
     */
    private val itemsObserver = Observer<Result<List<Product>>> { result ->
        if (result.isFailure) {
            showLoadError(result.requireException())
        } else {
            Logger.debug("Items observer - success.")
            showListContent()
            val recycler = requireView().findViewById<RecyclerView>(R.id.inventory_list_fragment_recycler)
            val adapter = recycler.adapter as InventoryListAdapter

            adapter.showCategory = viewModel.isCategoryTitle()
            adapter.submitList(result.get())

            val headerCategory = requireView().findViewById<TextView>(R.id.inventory_header_holder_category)
            headerCategory.isEnabled = true
            // Requests one more redraw 300 ms after the new list is submitted.
            recycler.postDelayed({
                recycler.invalidate()
            }, 300)
        }
    }

    /**
     * The ViewModelProvider owner is the host activity, so any other fragment of that activity
     * asking for the same class gets this same instance.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val factory = InventoryViewModelFactory()
        setViewModel(
            ViewModelProvider(
                context as FragmentActivity,
                factory
            ).get(InventoryListViewModel::class.java)
        )
    }

    /**
     * Casts the stored model, so it relies on onCreate having stored an InventoryListViewModel
     * before any access.
     */
    override val viewModel: InventoryListViewModel
        get() = super.viewModel as InventoryListViewModel

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // LiveData delivers values only once the view lifecycle reaches STARTED. So by the time
        // itemsObserver casts the recycler's adapter, setupRecycler below has already set it.
        observeViewModel(viewModel)

        view.findViewById<SwipeRefreshLayout>(R.id.inventory_list_fragment_swipe_layout).apply {
            setupPullToRefresh {
                viewModel.reloadProducts()
            }
        }

        val toolbar = view.findViewById<Toolbar>(R.id.inventory_list_fragment_toolbar).apply {
            setupToolbar(this)
        }

        val recycler = view.findViewById<RecyclerView>(R.id.inventory_list_fragment_recycler)
        setupRecycler(recycler)

        setupHeader()
        setupSearchListeners()
    }

    /**
     * Reloads on every resume, including each return from a screen this fragment navigated to.
     */
    override fun onResume() {
        super.onResume()
        viewModel.reloadProducts()
    }

    private fun setupSearchListeners() {
        requireView().findViewById<ImageButton>(R.id.search_layout_open_button).setOnClickListener {
            viewModel.setSearchOpen(true)
        }

        requireView().findViewById<ImageButton>(R.id.search_layout_back).setOnClickListener {
            viewModel.setSearchOpen(false)
        }

        requireView().findViewById<AppCompatEditText>(R.id.search_layout_edittext).apply {
            setOnEditorActionListener { _, _, _ ->
                // The query follows the typed text, so the editor action only closes the keyboard.
                val inputManager =
                    context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputManager.hideSoftInputFromWindow(windowToken, 0)
                // Returning true marks the editor action as handled.
                true
            }
            addTextChangedListener(object : TextWatcher {
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Every change submits a query, including the setText("") calls in closeSearch
                    // and onItemClick, so clearing the box also submits an empty query.
                    viewModel.submitQuery(s.toString())
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun afterTextChanged(s: Editable?) {}
            })
        }
    }

    private fun switchViews(show: View, hide: View) {

        show.visibleAlpha()
        hide.goneAlpha()
    }

    /**
     * Each columnHeaders pair is (TextView id, string resource id), as bindHeaderLabel shows; the
     * header row is looked up again for each pair.
     */
    private fun setupHeader() {
        viewModel.columnHeaders.forEach { item ->
            bindHeaderLabel(requireView().findViewById(R.id.inventory_list_fragment_header), item)
        }

        ViewCompat.setElevation(
            requireView().findViewById(R.id.inventory_list_fragment_header),
            resources.getDimension(R.dimen.minor_elevation)
        )

        requireView().findViewById<ImageView>(R.id.inventory_header_holder_chevron).gone()
        requireView().findViewById<TextView>(R.id.inventory_header_holder_category).apply {
            // Stays disabled until itemsObserver enables it after a successful load. While
            // disabled, the categoryLabel observer only updates the text.
            isEnabled = false

            setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                AppCompatResources.getDrawable(
                    context!!,
                    R.drawable.chevron_down
                ),
                null
            )
            // toggleLabel changes categoryLabel; the observer in observeViewModel then refreshes
            // the header and the adapter.
            setOnClickListener {
                viewModel.toggleLabel()
            }
        }
    }

    private fun bindHeaderLabel(parent: View, item: Pair<Int, Int>) {
        parent.findViewById<TextView>(item.first).apply {
            text = getString(item.second)
        }
    }

    private fun setupRecycler(recycler: RecyclerView) {
        recycler.layoutManager = LinearLayoutManager(recycler.context)
        recycler.addItemDecoration(
            InsetDividerDecoration(
                recycler.context,
                R.drawable.talnorio_light_accent_divider,
                R.dimen.small_margin
            )
        )

        // The adapter gets the view model and a click callback; the position argument is ignored.
        recycler.adapter =
            InventoryListAdapter(viewModel) { view: View, _: Int, product: Product ->
                onItemClick(product, view)
            }
    }

    private fun onItemClick(product: Product, itemView: View) {
        Logger.debug(product.toString())

        // Closing here skips the reveal animation: the layout is hidden at once, then the flag is
        // set to false. The observer's closeSearch then sees the layout GONE and returns early.
        // Clearing the text also submits an empty query.
        if (isSearchOpen()) {
            hideSearchAction()
            viewModel.searchOpenLiveData.value = false

            requireView().findViewById<AppCompatEditText>(R.id.search_layout_edittext).apply {
                setText("")
            }
        }

        // Runs after the delay. If inventory log is not enabled, it shows the upgrade message and
        // re-enables the root view. Otherwise it navigates with the product under "KEY", and the
        // root view stays disabled.
        val action: (() -> Unit) = {
            if (!viewModel.isInventoryLogEnabled()) {
                showMessage(getString(R.string.Alert_UpgradeTierMessage))
                view?.isEnabled = true
            } else {
                val data = bundleOf(
                    "KEY" to product
                )

                Navigation.createNavigateOnClickListener(
                    R.id.inventory_action_item_fragment,
                    data
                ).onClick(view)
            }
        }

        // Delay action.
        view?.apply {
            // A disabled root means a click is already pending, so a second tap within shortAnim
            // does not schedule a second action.
            if (!isEnabled) return@apply

            // The root view is disabled and the keyboard hidden before navigating, which happens
            // after shortAnim. If the view is already gone, nothing runs.
            isEnabled = false
            hideCurrentFocusKeyboard()
            postDelayed(action, shortAnim)
        }
    }

    /**
     * Setup toolbar.
     */
    private fun setupToolbar(toolbar: Toolbar) {
        // setupActionButtons runs inside this block but finds its buttons through requireView, not
        // the toolbar.
        with(toolbar) {
            setNavigationOnClickListener { retrieveActivity().onBackPressed() }
            title = getString(R.string.Inventory)
            setupActionButtons()
        }

        raiseToolbar()
    }

    private fun raiseToolbar() {
        setToolbarElevated(true)
    }

    /**
     * Raised means the minor_elevation dimension and lowered means 0. The barcode button lowers
     * it, and setFilter and addItem raise it again when the scan flow reports back.
     */
    private fun setToolbarElevated(raised: Boolean) {
        val value = if (raised)
            resources.getDimension(R.dimen.minor_elevation)
        else
            0f
        ViewCompat.setElevation(requireView().findViewById(R.id.inventory_list_fragment_toolbar), value)
    }

    private fun setupActionButtons() {
        requireView().findViewById<ImageButton>(R.id.inventory_list_fragment_barcode).apply {
            // The button is hidden when isAllInOneReady is true but still gets its click listener.
            if (viewModel.isAllInOneReady()) {
                gone()
            }

            setOnClickListener {
                Logger.debug("OnClick Barcode Search Product")
                setToolbarElevated(false)

                val baseActivity = activity
                // The scanner fragment is created only when the host is a BaseActivity. This
                // fragment is passed along with CallbackType.Target, and its ItemListener
                // overrides below handle the outcome.
                if (baseActivity is BaseActivity) {
                    talnorio.getInstance().terminalFeature.config
                        .createFragment(
                            baseActivity,
                            this@InventoryListFragment,
                            CallbackType.Target
                        )
                }
            }
        }

        // Stock and print open the same destination; only KEY_ACTION_TYPE differs ("STOCK" or
        // "PRINT").
        requireView().findViewById<ImageButton>(R.id.inventory_list_fragment_stock).apply {
            setOnClickListener {
                openStockTake("STOCK")
            }
        }

        requireView().findViewById<ImageButton>(R.id.inventory_list_fragment_print).apply {
            setOnClickListener {
                openStockTake("PRINT")
            }
        }

        // Goes to a different destination from openStockTake, always with "STOCK", and without the
        // isStockTakeEnabled check.
        requireView().findViewById<ImageButton>(R.id.inventory_list_fragment_inventory_take).apply {
            setNavClickListener(
                "click onClickInventoryTake",
                R.id.inventory_action_inventory_take,
                bundleOf(
                    "KEY_ACTION_TYPE" to "STOCK"
                )
            )
        }
    }

    private fun openStockTake(key: String) {
        Logger.debug("OnClick " + key)

        // Gated by tier: without stock take only the upgrade message is shown. Navigation is
        // triggered by invoking a navigate listener on the root view.
        if (!viewModel.isStockTakeEnabled()) {
            showMessage(getString(R.string.Alert_UpgradeTierMessage))
        } else {
            val data = bundleOf(
                "KEY_ACTION_TYPE" to key
            )

            Navigation.createNavigateOnClickListener(
                R.id.inventory_action_stock_take,
                data
            ).onClick(view)
        }
    }

    private fun observeViewModel(viewModel: InventoryListViewModel) {
        //  Detect changes in products list.
        viewModel.items.observe(viewLifecycleOwner, itemsObserver)

        // While search is open, pull-to-refresh is turned off. Only true opens the search; any
        // other value closes it.
        viewModel.searchOpenLiveData.observe(viewLifecycleOwner, Observer {
            requireView().findViewById<SwipeRefreshLayout>(R.id.inventory_list_fragment_swipe_layout)
                .isEnabled = !it
            if (it == true) {
                openSearch()
            } else {
                closeSearch()
            }
        })

        viewModel.busy.observe(viewLifecycleOwner,
            Observer { busy ->
                requireView().findViewById<SwipeRefreshLayout>(R.id.inventory_list_fragment_swipe_layout).isRefreshing = busy
            })

        // While a query runs, the progress bar takes the back button's place, and they swap back
        // when it finishes.
        viewModel.queryRunning.observe(viewLifecycleOwner, Observer {
            val progress = requireView().findViewById<ProgressBar>(R.id.search_layout_progress)
            val back = requireView().findViewById<ImageButton>(R.id.search_layout_back)

            if (it) {
                switchViews(progress, back)
            } else {
                switchViews(back, progress)
            }
        })

        //  Monitor category label for changes.
        viewModel.categoryLabel.observe(viewLifecycleOwner, Observer {
            requireView().findViewById<TextView>(R.id.inventory_header_holder_category).apply {
                setHeaderText(this, it)

                // The enabled flag acts as a gate. Before the first load, only the text changes.
                // After it, each change refreshes every row with the new category flag and then
                // blocks header taps for 300 ms. A disabled view does not deliver clicks, so
                // repeated taps inside that window are dropped.
                if (isEnabled) {
                    isEnabled = false

                    val recycler =
                        requireView().findViewById<RecyclerView>(R.id.inventory_list_fragment_recycler)
                    (recycler.adapter as? InventoryListAdapter)
                        ?.also { adapter ->
                            adapter.showCategory = this@InventoryListFragment.viewModel.isCategoryTitle()
                            adapter.notifyDataSetChanged()
                        }

                    postDelayed({ isEnabled = true }, 300)
                }
            }
        })
    }

    private fun setHeaderText(view: TextView, res: Int) {
        // The two trailing spaces put a gap between the label and the chevron drawable set in
        // setupHeader.
        view.text = "${getString(res)}  "
    }

    /**
     * Animate search box hidden.
     */
    private fun closeSearch() {
        // Returns early when the layout is already GONE, so repeated false values and the close
        // done in onItemClick do nothing further.
        if (requireView().findViewById<FrameLayout>(R.id.layout_search_edit_layout).visibility == View.GONE) return

        Logger.debug("Close search")

        hideSearchLayout()

        requireView().findViewById<LinearLayout>(R.id.inventory_list_fragment_header).visibleAlpha()
        requireView().findViewById<AppCompatEditText>(R.id.search_layout_edittext).apply {
            setText("")
        }
    }

    private fun hideSearchLayout() {
        // On Lollipop and later the box shrinks with a circular reveal and is hidden when the
        // animation ends; on earlier versions it is hidden at once.
        if (DeviceInfo.isLollipopOrLater()) {
            runCircularReveal(revealRange(false), hideSearchAction)
        } else {
            hideSearchAction()
        }
    }

    /**
     * Animate search box visible.
     */
    private fun openSearch() {
        Logger.debug("Open search")

        requireView().findViewById<FrameLayout>(R.id.layout_search_edit_layout).visible()
        requireView().findViewById<LinearLayout>(R.id.inventory_list_fragment_header).goneAlpha()

        val recycler = requireView().findViewById<RecyclerView>(R.id.inventory_list_fragment_recycler)
        val adapter = recycler.adapter as InventoryListAdapter
        // Empties the list so that earlier results are not shown under the search box before the
        // first query returns.
        adapter.submitList(listOf())

        if (DeviceInfo.isLollipopOrLater()) {
            // The keyboard appears only after the opening reveal ends, through showSearchAction.
            runCircularReveal(revealRange(true), showSearchAction)
        } else {
            showSearchAction()
        }
    }

    private fun isSearchOpen(): Boolean {
        // A null value counts as closed.
        return viewModel.searchOpenLiveData.value ?: false
    }

    /**
     * The radius is the length of the Pair returned by getCenter. For example, a center of (300,
     * 40) gives h ≈ 302.6, and the opening range (0, 302.6) grows the box from a point. For
     * hiding, the pair goes through swap before runCircularReveal reads it as (start, end) radii.
     */
    private fun revealRange(show: Boolean): Pair<Float, Float> {
        val target =
            requireView().findViewById<ImageButton>(R.id.search_layout_open_button)
        val center =
            target.getCenter()

        val h = hypot(center.first.toDouble(), center.second.toDouble()).toFloat()
        val range = Pair(0f, h)

        return if (!show) range.swap() else range
    }

    /**
     * Setting the layout to GONE is the state closeSearch checks to decide whether the search is
     * already closed.
     */
    private val hideSearchAction: (() -> Unit) = {
        //  Close search layout.
        requireView().findViewById<FrameLayout>(R.id.layout_search_edit_layout)
            .apply {
                gone()
            }
    }

    /**
     * Puts the cursor at the start, focuses the input, and opens the keyboard. The cast requires
     * the host activity to be a BaseActivity.
     */
    private val showSearchAction: (() -> Unit) = {
        //  Focus the search input and show the keyboard.
        val input = requireView().findViewById<AppCompatEditText>(R.id.search_layout_edittext).apply {
            setSelection(0)
            requestFocus()
        }
        (retrieveActivity() as BaseActivity).showKeyboard(input)
    }

    private fun runCircularReveal(range: Pair<Float, Float>, endAction: (() -> Unit)) {
        val target =
            requireView().findViewById<ImageButton>(R.id.search_layout_open_button)
        val center =
            target.getCenter()

        // The reveal center is the getCenter point moved right by the button's width. For example,
        // a center of (300, 40) with a 48-pixel-wide button gives (348, 40).
        val cx = center.first + target.getWidth()
        val cy = center.second
        val h0 = range.first
        val h1 = range.second

        ViewAnimationUtils.createCircularReveal(
            requireView().findViewById<FrameLayout>(R.id.layout_search_edit_layout),
            cx,
            cy,
            h0,
            h1
        ).apply {
            addListener(
                object : AnimatorListenerAdapter() {
                    // Animator calls onAnimationEnd after cancel as well, so endAction also runs
                    // for a cancelled reveal.
                    override fun onAnimationEnd(animation: Animator) {
                        endAction()
                    }
                }
            )
            start()
        }
    }

    /**
     * Receives scanned text. A failed lookup is reported through addItem, wrapping the exception's
     * message, which must be non-null. A found product opens the search and writes its partNo into
     * the box, and the TextWatcher then submits it as the query.
     */
    override fun setFilter(result: String) {

        raiseToolbar()

        viewModel.findProductByBarcode(result) {
            if (it.isFailure) {
                addItem(
                    WrappedException(
                        it.exceptionOrNull()!!.message!!
                    )
                )
            } else {
                viewModel.setSearchOpen(true)

                requireView().findViewById<AppCompatEditText>(R.id.search_layout_edittext).apply {
                    setText(it.get().partNo)
                }
            }
        }
    }

    /**
     * Clearing is treated as another lookup of the given text.
     */
    override fun clearFilter(text: String) = setFilter(text)

    /**
     * Removal reports the same scan error as addItem.
     */
    override fun removeItem(item: WrappedException) = addItem(item)

    /**
     * Raises the toolbar again, since the barcode click lowered it, then logs and shows the scan
     * error.
     */
    override fun addItem(item: WrappedException) {
        raiseToolbar()

        Logger.warnThrowable(item)
        retrieveActivity().showSnackbar(getString(R.string.error_inventory_scan))
    }

    private fun showLoadError(e: Throwable) {
        Logger.warnThrowable(e)
        retrieveActivity().showSnackbar(getString(R.string.error_inventory_load))
    }

    /**
     * Shows the list container and enables the barcode button once items have loaded.
     */
    private fun showListContent() {
        requireView().findViewById<LinearLayout>(R.id.inventory_list_fragment_swipe_layout_container)
            .visibleAlpha()
        requireView().findViewById<ImageButton>(R.id.inventory_list_fragment_barcode).apply {
            isEnabled = true
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Supplies menu categories keyed by long id; nothing in this fragment calls it.
     */
    interface CategoryProvider {
        fun getMenuCategories(): LongSparseArray<MenuCategory>
    }

    companion object

}
