/*
 * Shows the register items of the selected menu category for editing. Tapping an item opens its
 * edit dialog, the option labels create a new product or gift card, and in edit mode the items can
 * be dragged to reorder them. onViewCreated wires the category button, the drag helper and the
 * search observer. onEditModeEntered and onEditModeExited then set the fragment's and the
 * adapter's inEditMode together and attach or detach the helper. Each drag step reorders
 * EditModeAdapter's data and hands the full RegisterItem list to the view model through
 * ItemsSetter.
 */
package unnamed

import org.greenrobot.eventbus.EventBus
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.talnorio.androidclient.R
import com.talnorio.androidclient.model.menu.GiftCard
import com.talnorio.androidclient.model.menu.MenuCategory
import com.talnorio.androidclient.model.menu.Product
import com.talnorio.androidclient.model.menu.RegisterItem
import com.talnorio.androidclient.model.merchant.MerchantData
import com.talnorio.androidclient.talnorio
import com.talnorio.androidclient.ui.common.BaseActivity
import com.talnorio.androidclient.ui.menu.BaseMenuViewHolder
import com.talnorio.androidclient.ui.menu.MenuFragment
import com.talnorio.androidclient.ui.menu.edit.EditDiscountFragment
import com.talnorio.androidclient.ui.menu.edit.EditGiftCardFragment
import com.talnorio.androidclient.ui.menu.edit.EditMenuActivity
import java.io.Serializable
import java.util.Collections
import kotlin.reflect.KClass
import unnamed.MenuItemsViewModel as EditMenuActivityViewModel
import unnamed.ThreadUtil.runInBackground

open class EditProductsFragment : MenuFragment(), ModifierSource<RegisterItem?>, EditMenuActivity.EditModeListener,
    EditMenuActivity.SortRefreshable {

    /**
     * Read in onViewCreated, cancelSearch and endSearchView, so setCategoryChangerVisible only
     * takes full effect if called before the view is created.
     */
    private var categoryChangerVisible = true

    /**
     * Created in onViewCreated, so onEditModeEntered and onEditModeExited must not run before it
     * or they throw UninitializedPropertyAccessException.
     */
    private lateinit var moveTouchHelper: ItemTouchHelper
    /**
     * Mirrors the adapter's own flag and blocks item taps while items can be dragged.
     */
    private var inEditMode = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.edit_products_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (categoryChangerVisible) {
            setupCategoryChanger()
            observeCategory()
        }
        // The four direction constants are separate bits, so combining them permits dragging in
        // every direction. Swipe flags of 0 disable swiping.
        val callback: ItemTouchHelper.SimpleCallback = object : ItemTouchHelper.SimpleCallback(
            ItemTouchHelper.UP xor ItemTouchHelper.DOWN xor ItemTouchHelper.START
                xor ItemTouchHelper.END, 0
        ) {
            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {
                // return true if moved
                getEditAdapterOrThrow().moveItem(
                    viewHolder.adapterPosition,
                    target.adapterPosition
                )
                // Returning true tells ItemTouchHelper the move happened, so the drag continues
                // from the target position.
                return true
            }

            // Left empty because swiping is disabled by the zero swipe flags.
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}
        }
        moveTouchHelper = ItemTouchHelper(callback)
        // True hides the category button and turns off item animation, false restores both and
        // reloads items, and null is ignored.
        getViewModel().getSearchEnabled().observe(viewLifecycleOwner, Observer { b: Boolean? ->
            if (b != null) {
                if (b) {
                    endSearchView()
                } else cancelSearch()
            }
        })
    }

    private fun setupCategoryChanger() {
        val categoryChanger = requireView().findViewById<AppCompatButton>(R.id.edit_product_category_changer)
        // The chooser gets this fragment as its target and is shown only when the host is a
        // BaseActivity; otherwise the click does nothing.
        categoryChanger.setOnClickListener {
            val categoryChooser = CategoryChooserFragment()
            categoryChooser.setTargetFragment(this, 0)
            val baseActivity = activity as? BaseActivity
            if (baseActivity != null) {
                baseActivity.showFragmentOnRoot(categoryChooser)
            }
        }
    }

    private fun observeCategory() {
        // With no categories the button is hidden for good and the selection is never observed.
        if (!getViewModel().hasCategories()) {
            val button = requireView().findViewById<AppCompatButton>(R.id.edit_product_category_changer)
            button.gone()
            return
        }
        getViewModel().getCategorySelection().observe(viewLifecycleOwner, Observer { menuCategory: MenuCategory? ->
            val button = requireView().findViewById<AppCompatButton>(R.id.edit_product_category_changer)
            button.visible()
            // A null selection sets null text while still showing the button.
            button.text = menuCategory?.categoryType
        })
    }

    /**
     * moveItem and setEditMode exist only on EditModeAdapter, which createAdapter supplies; any
     * other adapter throws here.
     */
    private fun getEditAdapterOrThrow(): EditModeAdapter {
        return adapter as? EditModeAdapter
            ?: throw IllegalStateException("Must be EditMenuItemAdapter")
    }

    override fun createAdapter(): MenuItemAdapter {
        // The view model is passed as the ItemsSetter that receives the reordered list after each
        // drag step.
        return EditModeAdapter(
            this,
            getViewModel()
        )
    }

    override fun getActivityViewModel(): EditMenuActivityViewModel {
        // Scoped to the activity, so the cast requires the host to be an EditMenuActivity or it
        // throws ClassCastException.
        return ViewModelProviders.of(context as EditMenuActivity).get(
            EditMenuActivityViewModel::class.java
        )
    }

    override fun getViewModel(): EditMenuActivityViewModel {
        return super.getViewModel() as EditMenuActivityViewModel
    }

    fun setCategoryChangerVisible(categoryChangerVisible: Boolean) {
        this.categoryChangerVisible = categoryChangerVisible
    }

    override fun initViews() {
        recycler.background = ContextCompat.getDrawable(context!!, R.drawable.grid_repeat_bg)
    }

    /**
     * With -1 this returns the labels, and any other value opens a creation dialog and returns
     * null. A tier limit is checked first. For example, when minimumTierLevel(Starter) is false
     * and 50 base products exist, a dialog event is posted and null is returned. When only
     * minimumTierLevel(Standard) is false, the limit is 100.
     */
    override fun getOptionLabels(searchResult: Int): ArrayList<*>? {
        val app = talnorio.getInstance()
        val merchantData = app.appComponent.merchantData
        val numberOfProducts = app.menuRegistry.countBaseProducts()
        val exceededStandard = !merchantData.minimumTierLevel(MerchantData.TierType.Standard) && numberOfProducts >= 100
        val exceededStarter = !merchantData.minimumTierLevel(MerchantData.TierType.Starter) && numberOfProducts >= 50
        if (exceededStandard || exceededStarter) {
            EventBus.getDefault().post(DialogParams(context?.getString(R.string.EP_MaxProductsReached)))
            return null
        }
        val data: Bundle = Bundle()
        val menuCategory = getViewModel().getCategorySelection().value
        // A category must be selected here; a null selection throws NullPointerException.
        val selectedId = menuCategory?.categoryId!!
        val selectedCategory: MenuCategory? = talnorio.getInstance().menuRegistry.findCategoryById(selectedId)
        // -1 asks for the option labels, any other value opens the chosen option
        return if (searchResult != -1) {
            // 0 creates a product and 1 a gift card, both prefilled with the selected category;
            // other values open nothing.
            when (searchResult) {
                0 -> {
                    data.putSerializable(
                        ProductEditDialog.productKey,
                        Product.newProductWithSelectedCategory(selectedCategory) as Serializable?
                    )
                    openEditDialog(data, ProductEditDialog::class)
                }
                1 -> {
                    data.putSerializable(
                        ProductEditDialog.productKey,
                        GiftCard.newGiftCardWithSelectedCategory(selectedCategory) as Serializable?
                    )
                    openEditDialog(data, EditGiftCardFragment::class)
                }
            }
            null
        } else {
            // The label order must match indexes 0 and 1 handled above.
            val options = ArrayList<String>()
            options.add(getString(R.string.EP_NewProduct))
            options.add(getString(R.string.EP_NewGiftCard))
            options
        }
    }

    open fun onItemDropped(registerItem: RegisterItem) {
        getViewModel().onItemDropped(registerItem)
    }

    override fun refreshAfterSort() {
        val viewModel = getViewModel()
        val category: MenuCategory? = viewModel.getCategorySelection().value
        if (category != null) {
            // Sorting happens before onRefresh so the refreshed list shows the new order.
            category.sortAllItems(MenuRegistry.Mode.Edit)
        }
        viewModel.onRefresh()
    }

    override fun onItemSelected(registerItem: RegisterItem) {
        // Ensure no modification while the recycler view is shaking
        if (inEditMode) {
            Logger.debug("No click allowed while in Edit")
            return
        }
        val data: Bundle = Bundle()
        // All three item types travel under productKey; types other than the three below throw
        // NotImplementedError.
        data.putSerializable(ProductEditDialog.productKey, registerItem as Serializable?)
        when (registerItem.type) {
            RegisterItem.Type.Product -> openEditDialog(data, ProductEditDialog::class)
            RegisterItem.Type.GiftCard -> openEditDialog(data, EditGiftCardFragment::class)
            RegisterItem.Type.Discount -> openEditDialog(data, EditDiscountFragment::class)
            else -> throw NotImplementedError("Implement " + registerItem + ".type")
        }
    }

    protected fun openEditDialog(data: Bundle?, clz: KClass<*>) {
        // Setting this fragment as target lets the dialog address it. fragmentManager!! throws if
        // the fragment is detached.
        val dialog = NavDialogFragment.create(UiEnums.ThemeMode.Light, clz.java, data)
        dialog.setTargetFragment(this, 0)
        dialog.show(fragmentManager!!, NavDialogFragment::class.java.simpleName)
    }

    override fun shouldScrollSmooth(): Boolean {
        return false
    }

    // Edit mode
    private fun setAdapterEditMode(isEdit: Boolean) {
        // notifyDataSetChanged rebinds every holder, so onBindViewHolder starts shaking them or
        // binds them without shaking.
        val adapter = getEditAdapterOrThrow()
        adapter.setEditMode(isEdit)
        adapter.notifyDataSetChanged()
    }

    override fun onEditModeEntered() {
        // If the view is gone, the lookup yields null and the helper attaches to nothing.
        moveTouchHelper.attachToRecyclerView(view?.findViewById<RecyclerView>(R.id.main_menu_fragment_items_recyclerview))
        setAdapterEditMode(true)
        inEditMode = true
    }

    override fun onEditModeExited() {
        moveTouchHelper.attachToRecyclerView(null)
        setAdapterEditMode(false)
        inEditMode = false
    }

    fun selectCategory(id: Long) {
        getViewModel().selectCategoryById(id)
    }

    fun notifyItemChangedOnUi(itemToPosition: Int) {
        runInBackground(Runnable { adapter.notifyItemChanged(itemToPosition) })
    }

    private fun cancelSearch() {
        if (categoryChangerVisible) {
            val categoryChanger = view?.findViewById<AppCompatButton>(R.id.edit_product_category_changer)
            if (categoryChanger != null) categoryChanger.visible()
        }
        getViewModel().updateRegisterItems()
        // The animator is restored through post, so it is set on a later main-loop pass, not
        // during this call.
        recycler.post {
            recycler.itemAnimator = DefaultItemAnimator()
        }
    }

    private fun endSearchView() {
        if (categoryChangerVisible) {
            val categoryChanger = view?.findViewById<AppCompatButton>(R.id.edit_product_category_changer)
            if (categoryChanger != null) categoryChanger.gone()
        }
        // With no animator, list changes during search appear without animation.
        recycler.itemAnimator = null
    }

    /**
     * Returning false leaves the long press unconsumed.
     */
    override fun onItemLongPressed(item: RegisterItem): Boolean {
        return false
    }

    /**
     * Adds a shake on bind while in edit mode and reorders its data in place on drag.
     */
    inner class EditModeAdapter(
        clickListener: MenuItemAdapter.ItemActionListener,
        private val moveCallback: ItemsSetter<RegisterItem>
    ) : MenuItemAdapter(clickListener) {
        private var inEditMode = false

        fun setEditMode(isEdit: Boolean) {
            inEditMode = isEdit
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            super.onBindViewHolder(holder, position)
            if (inEditMode) {
                (holder as BaseMenuViewHolder).shakeView()
            }
        }

        fun moveItem(from: Int, to: Int) {
            // Only the upper bound is checked; an index at or past data.size ends the move with
            // nothing changed.
            if (from >= data.size || to >= data.size) return
            // Moving down bubbles the item with adjacent swaps. For example, from 1 to 3 swaps
            // (1,2) then (2,3), leaving the item at 3 and shifting items 2 and 3 up one.
            if (from < to) {
                for (i in from until to) {
                    Collections.swap(data, i, i + 1)
                }
            } else {
                // Moving up bubbles the item toward the front. For example, from 3 to 1 gives
                // stopIndex 2, swaps (3,2) and then (2,1), and stops. When from equals to, nothing
                // is swapped.
                val stopIndex = to + 1
                if (from >= stopIndex) {
                    var i = from
                    while (true) {
                        Collections.swap(data, i, i - 1)
                        if (i == stopIndex) break
                        i--
                    }
                }
            }
            notifyItemMoved(from, to)
            // Non-RegisterItem entries are dropped, and the whole list is sent on every drag step,
            // not just at the drop.
            val registerItems = ArrayList<RegisterItem>()
            for (item in data) {
                if (item is RegisterItem) {
                    registerItems.add(item)
                }
            }
            moveCallback.setItems(registerItems)
        }
    }
}
