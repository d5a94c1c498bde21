package unnamed

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.AndroidViewModel
import com.talnorio.androidclient.model.menu.BundleItem
import com.talnorio.androidclient.model.menu.ModifierAssociation
import com.talnorio.androidclient.model.menu.Product
import com.talnorio.androidclient.model.menu.getMenuItemsWithSort
import com.talnorio.androidclient.talnorio
import java.lang.ref.WeakReference
import java.math.BigDecimal
import retrofit2.Callback

class ProductEditorViewModel(private val args : Bundle, app: Application) :
    AndroidViewModel(app), DialogNetworkCallbacks {

    val categories by lazy {
        talnorio.getInstance().menuRegistry.getMenu().sortedCategories
    }

    private var bundleItems: ArrayList<BundleItem>? = null

    val product = args.getSerializable(ProductEditDialog.productKey) as Product

    /**
     * Snapshot of the product as loaded. Cancel pastes it back over the edits, and after an update
     * its categoryId shows whether the product moved.
     */
    private var original = product.clone()

    private var addSubscription : Callback<MenuItemResponse>? = null
    private var updateSubscription : Callback<MenuItemResponse>? = null
    private var deleteSubscription : Callback<BaseResponse>? = null

    /**
     *  Products not yet saved on the backend have an id of null or 0
     */
    val isNew : Boolean
        get() = product.id == null || product.id == 0L

    fun loadBundleItems() {
        // Copies the list, so changes to bundleItems do not change product.bundleConstituents.
        bundleItems = ArrayList(product.bundleConstituents)
    }

    fun setCategoryId(categoryId: Long) {
        product.categoryId = categoryId
    }

    fun getCategoryType(): String? {
        val category = talnorio.getInstance().menuRegistry.findCategoryById(product.categoryId)
        return category?.categoryType
    }

    /**
     *  If the product was updated, clones it again as the new original
     *  and clears the update flag
     *
     *  Return true if a change was made
     */
    fun consumeProductUpdate(): Boolean {
        return if (product.isProductUpdated) {
            original = product.clone()
            product.isProductUpdated = false
            true
        } else {
            false
        }
    }

    fun setCost(cost: BigDecimal) {
        product.cost = cost
        // Every variant takes the product's cost, so variants never keep their own cost after this
        // call.
        for (variant in product.productVariants) {
            variant.setCost(cost)
        }
    }


    fun setPrice(price: BigDecimal) {
        product.price = price
        // a zero price marks the product as variable priced
        val setVariable = if (price.isZero()) 1 else 0

        // Variants follow the product's price and variable flag, so a zero price makes every
        // variant variable as well.
        product.variable = setVariable
        for(variant in product.productVariants){
            variant.price = price
            variant.variable = setVariable
        }
    }

    private fun findEditor(fragment: SizedDialogFragment) : EditProductsFragment? {
        return (fragment.parentFragment as? NavDialogFragment)?.targetCallbacks as? EditProductsFragment
    }

    /**
     * Saves as soon as the dialog is shown, without closing it or going back.
     */
    override fun onDialogShown(fragment: SizedDialogFragment) {
        if (isNew) {
            addProduct(fragment, false)
        } else {
            updateProduct(fragment, false)
        }
    }

    /**
     * @param fragment the fragment the vm is attached to
     * Saves the product to the backend
     */
    fun saveChanges(fragment: SizedDialogFragment) {
        if (isNew) {
            addProduct(fragment, true)
        } else {
            updateProduct(fragment, true)
        }
        // The flag is set as soon as the request is started, not when it succeeds. The next
        // consumeProductUpdate call then takes a new snapshot.
        product.isProductUpdated = true
    }

    override fun onDialogClosed(fragment: SizedDialogFragment) {
        if (isNew) {
            fragment.dismiss()
        } else {
            // A weak reference keeps a pending network callback from holding on to a dialog that
            // has already been dismissed.
            val ref = WeakReference(fragment)
            val category =
                talnorio.getInstance().menuRegistry.findCategoryById(product.categoryId) ?: return
            val items = category.getMenuItemsWithSort(true) ?: return
            // The position is looked up when the delete succeeds, so the product's own row goes
            // even if the list changed meanwhile; a list without the product stays as it is. The
            // product then leaves the local menu from the category it was loaded in, even if the
            // editor changed its category: removeItem takes it off that category's lists and the
            // id lookups, its variants with it.
            val success = {
                val index = items.indexOfFirst { it is Product && it.id == product.id }
                if (index != -1) items.removeAt(index)
                product.categoryId = original.categoryId
                talnorio.getInstance().menuRegistry.removeItem(product)
                Logger.debug("Product deleted")
            }

            val network = basicNetworkCallback(
                {
                    // run on the UI thread
                    ThreadUtil.runInBackground {
                        ref.get()?.let{ findEditor(it)?.viewModel?.removeItem(product)}
                    }
                }, success,
                fragment
            )
            deleteSubscription = network
            MenuApi.deleteMenuItem(product.id, false, network)
        }
    }

    /**
     * Object is saved to the backend
     *
     * @param fragment The dialog fragment of this view model
     */
    private fun addProduct(fragment: SizedDialogFragment, keepOpen: Boolean) {
        val ref = WeakReference(fragment)

        val network = editItemNetworkCallback(
            {
                ThreadUtil.runInBackground {
                    ref.get()?.let {
                        findEditor(it)?.onItemDropped(product)
                    }
                }
            }, {
                // A new product gets its id from the response. Variants are matched to the
                // response variants to take their ids, and unmatched variants keep their current
                // id.
                product.id = it.identifier

                for(vari in product.productVariants){
                    val match = vari.getMatchingVariationInList(it.product.productVariants)
                    if (match != null) {
                        vari.id = match.id
                    } else {
                        Logger.debug("No matching variation in response ${vari.id}")
                    }
                }

                // The product joins the local menu only after the backend has accepted it.
                talnorio.getInstance().menuRegistry.addItem(product)
                Logger.debug("Product added")
            }, fragment
        )

        addSubscription = network
        MenuApi.addMenuItem(product, network)
    }

    /**
     * @param fragment The dialog fragment of this view model
     * @param goBack If the parent dialog should go back after updating the product
     */
    private fun updateProduct(fragment: SizedDialogFragment, goBack: Boolean) {

        val ref = WeakReference(fragment)

        val category = talnorio.getInstance().menuRegistry.findCategoryById(product.categoryId) ?: return
        val items = category.getMenuItemsWithSort(true) ?: return
        var index = items
            .indexOfFirst { it is Product && it.id == product.id }
        val success : (MenuItemResponse)->Unit = {
            if (product.categoryId != original.categoryId) {

                // removeItem runs while categoryId still holds the original category. The new
                // category is then put back before addItem, so the product moves between the local
                // categories.
                val categoryToAddTo = product.categoryId
                product.categoryId = original.categoryId

                talnorio.getInstance().menuRegistry.removeItem(product)

                product.categoryId = categoryToAddTo

                talnorio.getInstance().menuRegistry.addItem(product)
                index = -1 // pass this to the change listener that it should remove the view, rather than re-bind it
            }
                // The product was edited on the backend,
                // and 'it' will update the product with the necessary identifiers of its children
            product.modifierAssociations.forEach { assoc ->
                try {
                    // first throws when the response has no association with this modifierId. The
                    // exception is caught and the association keeps its old identifier.
                    val id = it.product.modifierAssociations.first { inner -> inner.modifierId == assoc.modifierId }.identifier
                    assoc.identifier = id
                }catch (e: NoSuchElementException){
                    Logger.debug("No matching modifier association in response ${assoc.identifier}")
                }
            }

            for(vari in product.productVariants){
                val match = vari.getMatchingVariationInList(it.product.productVariants)
                if (match != null) {
                    vari.id = match.id
                    talnorio.getInstance().menuRegistry.productsById.put(match.id, vari)
                    vari.modifierOptions = match.modifierOptions
                } else {
                    Logger.debug("No matching variation in response ${vari.id}")
                }
            }


            // remove any deleted associations
            product.modifierAssociations = product.modifierAssociations.filter { assoc -> assoc.deleted == false } as ArrayList<ModifierAssociation>
            product.deletedModiferAssociations = ArrayList()

            //remove any deleted variants
            product.productVariants = product.productVariants.filter { vari -> !vari.isDeleted } as ArrayList<Product>

            //update the modifier options and tax settings from the response
            product.modifierOptions = it.product.modifierOptions
            product.taxSettings = it.product.taxSettings
        }


        // An index of -1 means the product changed category, so its row is removed. Otherwise the
        // row at index is re-bound.
        val onSuccess = {
            ref.get()?.let { it ->
                if (index == -1) {
                    findEditor(it)?.viewModel?.removeItem(product)
                } else {
                    findEditor(it)?.notifyItemChangedOnUi(index)
                }
            }

            val parent = fragment.parentFragment as? NavDialogFragment
            if (goBack && parent != null && parent.isAdded) {
                parent.back()
            }
        }

        val network = editItemNetworkCallback(onSuccess, success,
            ref.get(),
            !goBack)

        updateSubscription = network
        MenuApi.editMenuItem(product, network)

    }

    /**
     * Discards unsaved edits by restoring the last snapshot into the shared product instance.
     */
    override fun onDialogCancel() {
        original.pasteTo(product)
    }
}
