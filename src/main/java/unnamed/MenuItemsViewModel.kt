/*
 * Backs the edit menu list with a selected category, its sorted items and a product search, all
 * read from the menu registry. Reordered lists passed to setItems go into a PublishSubject that
 * keeps only the last list per second. That list is saved on the io scheduler: the registry's
 * category is updated, the menu is written to file, and an edit request is sent for each item
 * whose position changed. Search filters a product list built once, on the computation scheduler,
 * and publishes the matches as the register items on the main thread. All subscriptions share one
 * CompositeDisposable, which is disposed in onCleared.
 */
package unnamed

import android.app.Application
import com.talnorio.androidclient.model.menu.MenuCategory
import com.talnorio.androidclient.model.menu.MenuItem
import com.talnorio.androidclient.model.menu.Product
import com.talnorio.androidclient.model.menu.RegisterItem
import com.talnorio.androidclient.model.menu.getMenuItemsWithSort
import com.talnorio.androidclient.talnorio
import java.math.BigDecimal
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function as ProductFunction
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

open class MenuItemsViewModel(application: Application) : RegisterViewModel(application), ItemsSetter<RegisterItem> {

    /**
     * Receives every reordered list. throttleLast keeps only the newest one per one-second window,
     * so three drags within the same second produce a single save.
     */
    private val _moveItemsObservable = PublishSubject.create<ArrayList<RegisterItem>>()
    private val disposables = CompositeDisposable()

    /**
     * 1 when the menu has no categories, otherwise 0.
     */
    val emptyCategoryFlag:Int
        get() = if (talnorio.getInstance().menuRegistry.menu.categories.isEmpty()) 1 else 0

    init {

        // Save moved items to the store and back-end.
        disposables.add(
            _moveItemsObservable
                .throttleLast(1, TimeUnit.SECONDS)
                .observeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .subscribe(Consumer<ArrayList<RegisterItem>> { saveItems(it) })
        )
    }

    fun onRefresh() {
        // With a category selected, its items are reloaded from it; otherwise loadCategories
        // selects the first category.
        if (getCategorySelection().value != null) {
            getRegisterItems().value = getCategorySelection().value?.getMenuItemsWithSort(true)
        } else {
            loadCategories()
        }
    }

    override fun setItems(data: ArrayList<RegisterItem>) {
        /**
         * Puts the items into a queue to be written via the observable.
         */
        _moveItemsObservable.onNext(data)
    }

    open fun loadCategories() {
        val menu = talnorio.getInstance().menuRegistry.menu
        setCategories(menu.categories)

        // An empty category list leaves the current selection and items as they were.
        if (getCategoryList().size != 0) {
            val category = getCategoryList()[0]
            getCategorySelection().value = category
            getRegisterItems().value = category.getMenuItemsWithSort(true)
            refresh()
        }
    }

    /**
     * Writes info to back-end.
     * Saves full menu to file, and passes position updates to back-end
     * @param data List of items within the category
     */
    private fun saveItems(data: ArrayList<RegisterItem>) {
        Logger.debug("update repo ")
        updateCategoryItems(data)
        talnorio.getInstance().menuRegistry.saveMenuToFile()

        // Update items in back-end with new position
        val menuItems = data.filterIsInstance<MenuItem> ()
        // Starts at -1 so the first item gets position 0. Only MenuItem entries are counted, so
        // other RegisterItem types take no position. For example, stored positions 0, 2, 1 become
        // 0, 1, 2, and only the second and third items are sent.
        var index = -1
        val editMenuItems = menuItems.mapNotNull { item ->
            index++
            val newPosition = BigDecimal(index)
            if (item?.positionNumber != newPosition) {
                item?.positionNumber = newPosition
                item
            } else {
                null
            }
        }
        for (menuItem in editMenuItems) {
            // No callback is passed, so the result of each edit request is not handled.
            MenuApi.editMenuItem(menuItem, null)
        }
    }

    protected open fun updateCategoryItems(data: ArrayList<RegisterItem>) {
        val transactionStore = talnorio.getInstance().menuRegistry
        // The category is looked up in the registry by the selected category's id. Nothing is
        // written when there is no selection or no matching category.
        val selectedCategory = transactionStore.findCategoryById(getCategorySelection().value?.categoryId)
        if (selectedCategory != null) {
            selectedCategory.setFilteredItems(data)
        }
    }

    override fun getMenuItems(category: MenuCategory?): ArrayList<RegisterItem>? {
        return category?.getMenuItemsWithSort(true)
    }

    fun selectCategoryById(categoryId: Long) {
        getCategorySelection().value = talnorio.getInstance().menuRegistry.findCategoryById(categoryId)
    }

    open fun onItemChanged(item: RegisterItem) {
        refreshItems()
    }

    private fun refreshItems() {
        // postValue with the same list notifies observers again from any thread, without changing
        // the list's content.
        getRegisterItems().postValue(getRegisterItems().value)
    }

    fun onProductChanged(product: RegisterItem) {
        refreshItems()
    }

    /**
     * Search mode of the edit menu: true while its search bar is open.
     */
    val searchActive get() = getSearchEnabled()

    fun initialize() {
        loadCategories()
    }

    /**
     * The tab shown last. The view model outlives a recreation of the edit menu, which reopens on
     * it; a new edit menu opens on its first tab, Products.
     */
    var tabPosition = 0

    fun savedTabPosition() = tabPosition

    fun isBarcodeHidden() = !isTerminalAvailable()

    /**
     * Takes a deleted item off the list shown.
     */
    fun removeItem(item: RegisterItem) {
        // The item is removed from the current list in place, then the list is reposted so
        // observers redraw.
        getRegisterItems().value?.remove(item)
        refreshItems()
    }

    /**
     * A new item is already in the store's category, so the list is reloaded from there.
     */
    fun onItemDropped(item: RegisterItem) {
        onRefresh()
    }

    fun isTerminalAvailable(): Boolean {
        val user = talnorio.getInstance().terminalFeature
        return user.config.isEnabled()
    }


    fun searchProducts(filterText: String, errorCallback: ErrorCallback) {
        // Pattern.quote makes the filter text match literally, and find matches anywhere in the
        // name regardless of case. For example, "gift" matches "Large Gift Card".
        Observable.just(filterText)
            .subscribeOn(Schedulers.computation())
            .map(ProductFunction<String, List<Product>> { s ->
                val regex = Pattern.compile(
                    Pattern.quote(s),
                    Pattern.CASE_INSENSITIVE
                )

                val products = ArrayList<Product>()
                for (p in allProductsList) {
                    if (regex.matcher(p.name).find()) {
                        products.add(p)
                    }
                }
                products
            })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<List<Product>> {
                override fun onSubscribe(d: Disposable) {
                    // The subscription is registered so onCleared stops a search still in
                    // progress.
                    disposables.add(d)
                }

                override fun onNext(products: List<Product>) {
                    setResults(products)
                }

                fun setResults(data: List<Product>) {
                    // The map step always builds an ArrayList, so this cast passes the results
                    // through as the shown items.
                    getRegisterItems().setValue(data as? ArrayList<RegisterItem>)
                }

                override fun onError(t: Throwable) {
                    errorCallback.onError(t)
                }

                override fun onComplete() {}
            })

    }

    /**
     * Lazy init of list
     * @return list of the menu's products that have no base product
     */
    private val allProductsList: List<Product> by lazy {

        // Filled on the first search only; products added to the registry later are not included.
        // The set drops duplicate products.
        val set = HashSet<Product> ()
        val transactionStore = talnorio.getInstance().getMenuRegistry()

        val productsById = transactionStore.getProductsById()
        for (i in 0 until productsById.size()) {
            val p = productsById.valueAt(i)
            // Only products with no base product are searchable.
            if (p.getBaseProduct() == null) {
                set.add(p)
            }
        }

        set.toList()
    }

    /**
     * Reads the registry menu's selectedCategory, not this view model's category selection.
     */
    override fun getSelectedCategory(): MenuCategory?
        = talnorio.getInstance().menuRegistry.menu.selectedCategory

    override fun onCleared() {
        // This also ends the throttled save subscription, so a list still waiting in its
        // one-second window is not saved.
        disposables.dispose()
        super.onCleared()
    }

    companion object
}
