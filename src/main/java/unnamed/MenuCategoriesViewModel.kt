/*
 * Holds the menu's category list for the category editor and persists reordering. A list passed to
 * submitCategories goes into a BehaviorSubject that is debounced for one second on the io
 * scheduler, so only the last list of a burst is renumbered, saved to the registry file and sent
 * to the server. The volatile hasChanges flag records that such a list is still pending, and
 * onCleared flushes it. Change, add and remove write the current LiveData list straight to the
 * registry and repost it.
 */
package unnamed

import org.greenrobot.eventbus.EventBus
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.talnorio.androidclient.model.menu.MenuCategory
import com.talnorio.androidclient.talnorio
import java.math.BigDecimal
import java.util.concurrent.TimeUnit
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import unnamed.ThreadUtil.runInBackground

class MenuCategoriesViewModel(app: Application) : AndroidViewModel(app), SwipeRefreshLayout.OnRefreshListener {
    private val categoriesLiveData : MutableLiveData<ArrayList<MenuCategory>> =
        MutableLiveData<ArrayList<MenuCategory>>().apply {
            value = talnorio.getInstance().menuRegistry.getMenu().sortedCategories
        }

    @Volatile
    private var hasChanges = false

    private val categoriesSubject : BehaviorSubject<ArrayList<MenuCategory>> = BehaviorSubject.create<ArrayList<MenuCategory>>()

    private val disposables = CompositeDisposable()

    init {
        // Lists handed to submitCategories are persisted by this subscription
        disposables.add(categoriesSubject.debounce(1L, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).subscribe {
            updatePositions(it)
            synchronized(this@MenuCategoriesViewModel) {
                // Identity check under the same lock as submitCategories: if a newer list arrived
                // while this one was saving, the flag stays set so onCleared still flushes it.
                if (categoriesSubject.value === it) hasChanges = false
            }
        })
    }

    val categories: MutableLiveData<ArrayList<MenuCategory>>
        get() = categoriesLiveData

    fun isEmpty() : Boolean {
        // Throws if the LiveData holds no value.
        return categoriesLiveData.value!!.isEmpty()
    }

    fun submitCategories(data: ArrayList<MenuCategory>) {
        synchronized(this) {
            hasChanges = true
            categoriesSubject.onNext(data)
        }
    }

    override fun onRefresh() {
        val new = talnorio.getInstance().menuRegistry.getMenu().sortedCategories
        // Compared with equals, so observers are notified only when the registry's sorted list
        // differs.
        if (new != categoriesLiveData.value) {
            categoriesLiveData.value = new
        }
    }

    fun onCategoryChanged(category: MenuCategory) {
        categoriesLiveData.value?.let {
            saveCategories(it)
            categoriesLiveData.postValue(it)
        }
    }

    fun removeCategory(category: MenuCategory?, refresher: Refreshable) {
        categoriesLiveData.value?.let {
            saveCategories(it, null)
            categoriesLiveData.postValue(it)
            // refresh is requested only when exactly one category remains in the list.
            if (it.size == 1) {
                refresher.refresh()
            }
        }
    }

    fun addCategory(category: MenuCategory) {
        categoriesLiveData.value?.let {
            saveWithCategory(it, category)
            categoriesLiveData.postValue(it)
        }
    }

    override fun onCleared() {
        // Runs before the subscription is disposed, so a submitted but unsaved order is still
        // written from the latest submitted list.
        saveIfChanged()
        EventBus.getDefault().unregister(this)
        disposables.dispose()
        super.onCleared()
    }

    private fun saveIfChanged() {
        if (!hasChanges) return
        // Uses the latest submitted list, which is the one a pending debounce would have
        // delivered.
        categoriesSubject.value?.let {
            updatePositions(it)
        }
    }

    fun getCategoryAt (position: Int) : MenuCategory? {
        return categoriesLiveData.value?.get(position)
    }

    private fun updatePositions(newList: ArrayList<MenuCategory>) {
        runInBackground {
            if (newList != categories.value) {
                categories.value = newList
            }
        }

        val toUpdate = ArrayList<MenuCategory>()
        for (i in newList.indices) {
            val pos = BigDecimal(i)
            val current = newList[i]
            // BigDecimal inequality is scale-sensitive, so a stored 1.0 counts as different from
            // index 1 and is resent. Example: [A at 0, B at 2, C at 1] sets B to 1 and C to 2,
            // leaves A untouched and sends two edits.
            if (current.positionNumber != pos) {
                current.positionNumber = pos
                toUpdate.add(current)
            }
        }

        saveCategories(newList, toUpdate)

        toUpdate.forEach {
            // Each renumbered category is sent on its own, after the local save.
            MenuApi.editCategory(it, null)
        }
    }

    private fun saveWithCategory(list: ArrayList<MenuCategory>, newCategory: MenuCategory) {
        val toUpdate = ArrayList<MenuCategory>()
        toUpdate.add(newCategory)
        saveCategories(list, toUpdate)
    }

    private fun saveCategories(list: ArrayList<MenuCategory>, toSync : ArrayList<MenuCategory>? = null) {
        talnorio.getInstance().menuRegistry.getMenu().setCategories(list)
        talnorio.getInstance().menuRegistry.saveMenuToFile()
    }

    fun sort() {
        talnorio.getInstance().menuRegistry.getMenu().sortCategoriesByPreference()
        onRefresh()
    }
}
