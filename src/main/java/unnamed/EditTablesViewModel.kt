/*
 * Holds an editable copy of one room's tables, loaded from the database on the IO dispatcher and
 * wrapped in EditableData. Every change to editableTables, whether the initial load or an in-place
 * edit followed by refreshTables, reaches publishTables through a forever observer, which posts
 * the visible tables to tables. saveChanges then writes each changed entry back as an insert,
 * delete or update, calls TableManager.uploadTables and runs the UI callback on Main.
 */
package unnamed

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.viewModelScope
import com.talnorio.androidclient.db.AppDatabase
import com.talnorio.androidclient.model.table.EditableData
import com.talnorio.androidclient.model.table.TableDao
import com.talnorio.androidclient.model.table.TableData
import com.talnorio.androidclient.model.table.TableManager
import kotlinx.coroutines.Dispatchers.IO
import kotlinx.coroutines.Dispatchers.Main
import kotlinx.coroutines.launch

class EditTablesViewModel(args: Bundle, app: Application)
    : BundleViewModel(args, app) {

    val roomName: String = args.getString("ARGS_ROOM") as String

    val tables = MutableLiveData<List<TableData>>()

    private val editableTables = MutableLiveData<ArrayList<EditableData<TableData>>>()
    /**
     * Kept in a field so onCleared can remove the same observer instance that init registered with
     * observeForever.
     */
    private val editableTablesObserver: Observer<ArrayList<EditableData<TableData>>> =
            Observer { publishTables(it) }

    init {
        viewModelScope.launch(IO) {
            val dao = AppDatabase.getInstance().tableDao()
            val tables = dao.getAllTablesPerRoomSync(roomName)
            val editableTables = ArrayList<EditableData<TableData>>()
            for (table in tables) {
                editableTables.add(EditableData(table))
            }

            this@EditTablesViewModel.editableTables.postValue(editableTables)
        }

        editableTables.observeForever(editableTablesObserver)
    }


    override fun onCleared() {
        super.onCleared()

        editableTables.removeObserver(editableTablesObserver)
    }

    private fun publishTables(editableTables: ArrayList<EditableData<TableData>>?) {
        viewModelScope.launch(IO) {
            // Entries whose newObj is null were cleared by removeTable; they stay in
            // editableTables so saving can see them, but they are dropped here and so vanish from
            // tables.
            var newTables = editableTables
                    ?.filter { it.newObj != null }
                    ?.map { it.newObj as TableData }
                    ?: emptyList()

            // In portrait orientation obstacles are hidden as well.
            if (DeviceInfo.isPortrait(getApplication<Application>()))
                newTables = newTables.filter { !it.isObstacle }

            tables.postValue(newTables)
        }
    }

    fun saveChanges(uiBlock: () -> Unit) {
        Logger.debug("[EditTablesFragmentViewModel] Save")

        // With nothing changed, uiBlock runs at once on the caller's thread and no database or
        // upload work happens.
        if (!hasChanged()) {
            Logger.debug("No changes")
            uiBlock()
            return
        }

        viewModelScope.launch(IO) {
            Logger.debug("Has changes")

            val tableDao = AppDatabase.getInstance().tableDao()
            val modifiedItems = editableTables.value!!.filter { it.hasChanged() }
            for (item in modifiedItems) {
                when {
                    // Branch order matters: an entry is tested as new before it is tested as
                    // deleted, and any other changed entry is updated.
                    item.isNew() -> insertTable(item, tableDao)
                    item.isDelete() -> deleteTable(tableDao, item)
                    else -> updateTable(tableDao, item)
                }
            }

            // Called only after the loop's database writes, which run one after another in this
            // coroutine.
            TableManager.uploadTables()

            viewModelScope.launch(Main) {
                uiBlock()
            }
        }
    }

    private suspend fun insertTable(item: EditableData<TableData>, tableDao: TableDao) {
        val newTable = item.newObj!!
        // An id of -1 is turned into null before the insert, so -1 is never written as the row's
        // id.
        if (newTable.id == -1L)
            newTable.id = null
        newTable.roomName = roomName
        tableDao.insert(newTable)
    }

    private suspend fun deleteTable(tableDao: TableDao, item: EditableData<TableData>) {
        val model = item.oldObj!!
        tableDao.delete(model)
    }

    private suspend fun updateTable(tableDao: TableDao, item: EditableData<TableData>) {
        val model = item.newObj!!
        tableDao.update(model)
    }

    /**
     * Reads the current value with !!, so it expects the initial load to have been posted already.
     */
    fun hasChanged() = editableTables.value!!.filter { it.hasChanged() }.count() != 0

    fun replaceTable(table: TableData) {
        editableTables.value
                ?.firstOrNull { it.matchesTable(table) }
                ?.apply { newObj = table }
        refreshTables()
    }

    /**
     * When newObj?.hasId() is not true, entries match by name, otherwise by id. For example, an
     * entry without an id named T1 matches any table named T1, while one with id 7 matches only a
     * table with id 7.
     */
    private fun EditableData<TableData>.matchesTable(table: TableData) =
            if (newObj?.hasId() != true) newObj?.name == table.name
            else newObj?.id == table.id


    private fun refreshTables() {
        // Reassigning the same mutated list makes the observers run, which calls publishTables.
        // setValue must be called on the main thread.
        editableTables.value = editableTables.value
    }

    fun addTable(table: TableData) {
        editableTables.value
                ?.add(EditableData(table, oldObj = null))
        refreshTables()
    }

    fun removeTable(table: TableData) {
        // Matches on newObj id and clears newObj instead of removing the entry, so saveChanges
        // still sees it. first throws if no entry matches.
        editableTables.value!!
                .first { it.newObj?.id == table.id }
                .apply { newObj = null }
        refreshTables()
    }

}
