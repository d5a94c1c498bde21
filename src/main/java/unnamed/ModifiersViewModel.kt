/*
 * Keeps the menu's modifier list in LiveData and listens on EventBus for ModifierEvent. Each event
 * writes the current list back into the menu, launches a file save on the IO dispatcher, and
 * reposts the list. onRefresh replaces the list only when the registry's list differs. The
 * EventBus registration made in init is removed in onCleared.
 */
package unnamed

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.EventBus
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.talnorio.androidclient.model.menu.Modifier
import com.talnorio.androidclient.talnorio
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ModifiersViewModel(app: Application) : AndroidViewModel(app), SwipeRefreshLayout.OnRefreshListener {

    private val modifiersLiveData: MutableLiveData<ArrayList<Modifier>> = MutableLiveData()

    private var pendingSave = false

    init {
        val menu = talnorio.getInstance().menuRegistry.getMenu()
        modifiersLiveData.value = menu.modifiers
        EventBus.getDefault().register(this)
    }

    fun getModifiersLiveData(): MutableLiveData<ArrayList<Modifier>> {
        return this.modifiersLiveData
    }

    fun getModifier(memPos: Int): Modifier? {
        val data = modifiersLiveData.value ?: return null
        // Returns null only when no list is held; otherwise memPos indexes the list directly.
        return data[memPos]
    }

    override fun onRefresh() {
        val menu = talnorio.getInstance().menuRegistry.getMenu()
        // != compares by equals, so an equal list is not set again and observers are not notified.
        if (menu.modifiers != modifiersLiveData.value) {
            modifiersLiveData.value = talnorio.getInstance().menuRegistry.getMenu()
                .modifiers
        }
    }

    @Subscribe
    fun onModifierChanged(event: ModifierEvent) {
        // All three handlers ignore event.modifier and persist the whole current list.
        when (event.changeType) {
            ModifierEvent.ChangeType.Add -> onModifierAdded(event.modifier)
            ModifierEvent.ChangeType.Update -> onModifierUpdated(event.modifier)
            ModifierEvent.ChangeType.Delete -> onModifierDeleted(event.modifier)
        }
    }

    private fun onModifierAdded(modifier: Modifier) {
        val data: ArrayList<Modifier> = modifiersLiveData.value ?: return
        saveModifiers(data)
        // postValue allows the event to arrive on any thread.
        modifiersLiveData.postValue(data)
    }

    private fun onModifierDeleted(modifier: Modifier) {
        val data: ArrayList<Modifier> = modifiersLiveData.value ?: return
        saveModifiers(data)
        modifiersLiveData.postValue(data)
    }

    private fun onModifierUpdated(modifier: Modifier) {
        val data: ArrayList<Modifier> = modifiersLiveData.value ?: return
        saveModifiers(data)
        modifiersLiveData.postValue(data)
    }

    override fun onCleared() {
        saveIfPending()
        EventBus.getDefault().unregister(this)
        super.onCleared()
    }

    private fun saveIfPending() {
        // Saves only when pendingSave is true.
        if (!pendingSave) return
        val data = modifiersLiveData.value
        if (data != null) {
            saveModifiers(data)
        }
    }

    private fun saveModifiers(data: ArrayList<Modifier>) {
        val menu = talnorio.getInstance().menuRegistry.getMenu()
        menu.modifiers = data
        // GlobalScope is not tied to this view model, so the save keeps running after onCleared.
        GlobalScope.launch(Dispatchers.IO) { talnorio.getInstance().menuRegistry.saveMenuToFile() }
    }


}
