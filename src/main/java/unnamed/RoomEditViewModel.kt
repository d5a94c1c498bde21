/*
 * Keeps an editable copy of the room list and writes the edits back. Each room row is wrapped so
 * it carries its loaded value and an edited value, and updateRoom, addRoom and delete change only
 * these wrappers. save applies each changed wrapper to the database off the main thread, uploads
 * the tables and reports success on the main thread.
 */
package unnamed

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import com.talnorio.androidclient.db.AppDatabase
import com.talnorio.androidclient.model.table.EditableData
import com.talnorio.androidclient.model.table.EditableDataComparator
import com.talnorio.androidclient.model.table.RoomServerData
import com.talnorio.androidclient.model.table.RoomViewData
import com.talnorio.androidclient.model.table.TableManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class RoomEditViewModel(app: Application) : RoomsViewModel(app) {

    /**
     * Each row of the room query is wrapped in EditableData, and value stays null until the
     * builder has emitted.
     */
    val rooms2: LiveData<List<EditableDataComparator<RoomViewData>>> = liveData {
        emitSource(Transformations.map(AppDatabase.getInstance().roomDataDao().getRooms()) {
            it.map { EditableData(it) }
        })
    }

    val editableRooms get() = rooms2

    private var hasChanges = false

    fun save(success: () -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            // Unchanged rows are skipped, and a null list applies nothing while the upload still
            // runs.
            rooms2.value?.filter { it.hasChanged() }?.forEach {
                applyChange(it, it.newObj?.toRoomServerData(), it.oldObj?.toRoomServerData())
            }


            TableManager.uploadTables {
                viewModelScope.launch(Dispatchers.Main) {
                    success()
                }
            }

        }
    }

    private suspend fun applyChange(it: EditableDataComparator<RoomViewData>, newObj: RoomServerData?, oldObj: RoomServerData?) {
        val toDb = AppDatabase.getInstance().roomDataDao()

        // New rows need newObj and deleted rows need oldObj, while an update first renames every
        // table of the room to the new name and then replaces the room record.
        when {
            it.isNew() -> {
                toDb.insert(newObj!!)
            }
            it.isDelete() -> {
                toDb.delete(oldObj!!)
            }
            else -> { //Update
                with(newObj!!) {
                    items.forEach {
                        it.roomName = name
                        AppDatabase.getInstance().tableDao().update(it)
                    }
                    // store the edited room, then drop the old record
                    toDb.insert(this)
                    toDb.delete(oldObj!!)
                }
            }
        }
    }

    fun setHasChanges(hasChanges: Boolean) {
        this.hasChanges = hasChanges
    }

    fun whenChanged(onNewChanges: () -> Unit, onNoChanges: () -> Unit) = checkChanges(onNewChanges, onNoChanges)

    /**
     * hasChanges changes only through setHasChanges, and the edit methods here do not set it.
     */
    fun checkChanges(change: () -> Unit, noChange: () -> Unit) {
        if (!hasChanges) {
            noChange()
            return
        }
        change()
    }

    fun updateRoom(roomPos: Int, room: RoomViewData) {
        rooms2.value!![roomPos].apply {
            newObj?.apply {
                name = room.name
                items.forEach {
                    it.roomName = room.name
                }
            }
        }
    }

    /**
     * Appends a row with no old value to the current list in place, so observers get no new
     * emission.
     */
    fun addRoom(newRoom: RoomViewData) {
        (rooms2.value as ArrayList<EditableDataComparator<RoomViewData>>).add(EditableData(newRoom, oldObj = null))
    }

    fun delete(pos: Int) {
        // Only the edited value is cleared, the row stays in the list, and the database is touched
        // only by save.
        rooms2.value!![pos].newObj = null
    }
}
