/*
 * Holds the state for placing an order at one table. It takes the room name and table ID from the
 * arguments and resolves the current employee from the app singleton. allTables streams the
 * database tables minus those in the UNAVAILABLE state. selectTableById picks the table matching
 * the argument ID into selectedTable. createOrder then builds an OrderDetails from that selection,
 * so a table must be selected before calling it, which hasSelectedTable can check.
 */
package unnamed

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.talnorio.androidclient.db.AppDatabase
import com.talnorio.androidclient.model.customer.Customer
import com.talnorio.androidclient.model.employee.Employee
import com.talnorio.androidclient.model.order.OrderDetails
import com.talnorio.androidclient.model.table.TableData
import com.talnorio.androidclient.model.table.TableState
import com.talnorio.androidclient.talnorio

class TableOrderViewModel(args: Bundle, app: Application) : BundleViewModel(args, app) {

    private var customer: Customer? = null
    private var tableId: Long = args.getLong("ARGS_ID")

    val roomName: String? = args.getString("ARGS_ROOM")
    val selectedTable: LiveData<TableData> = MutableLiveData<TableData>()
    // Only tables that are not marked unavailable
    val allTables: LiveData<List<TableData>> = Transformations.map(
        AppDatabase.getInstance().tableDao().getAllTables()
    ) { list ->
        list.filter { TableState.valueOf(it.state) != TableState.UNAVAILABLE }
    }
    /**
     * Read once at construction with a non-null assertion, so an employee must already be set when
     * this view model is created, or construction throws.
     */
    private val user: Employee = talnorio.getInstance().appComponent.currentEmployee!!
    val hostName: String = user.firstNameLastInitial

    fun createOrder(
        guests: Int,
        dineIn: Boolean,
        notes: String
    ): OrderDetails {
        val order = OrderDetails().apply {
            ownedBy = user.id
            ownerName = user.firstNameLastInitial
            applyOrderType(this, dineIn)
            // Throws if no table has been selected yet.
            tableNo = selectedTable.value!!.name
            numGuests = guests.toLong()
            note = notes
        }
        customer?.let { order.customer = it }
        return order
    }

    /**
     * Maps dineIn to the "tostay" or "togo" type. If resolveOrderType returns null, orderTypeId
     * and orderType are left as they were.
     */
    private fun applyOrderType(order: OrderDetails, dineIn: Boolean) {
        val store = talnorio.getInstance().orderManager

        val orderType = if (dineIn) {
            store.resolveOrderType(0L, "tostay")
        } else {
            store.resolveOrderType(0L, "togo")
        }

        orderType?.let {
            order.orderTypeId = it.id
            order.orderType = it.name
        }
    }

    /**
     * False both when nothing is selected and when the selected table has a null or empty name.
     */
    fun hasSelectedTable(): Boolean {
        val tableName = selectedTable.value?.name
        return !tableName.isNullOrEmpty()
    }

    /**
     * selectedTable is exposed read-only, so it is cast back to MutableLiveData to write it.
     * setting value this way must happen on the main thread.
     */
    fun setSelectedTable(tablesData: TableData) {
        (this.selectedTable as MutableLiveData<TableData>).value = tablesData
    }

    fun selectTableById(availableTables: List<TableData>?) {
        //set selectedTable to tableId
        availableTables?.let {
            val idx = it.indexOfFirst { item ->
                item.id == tableId
            }
            // No match leaves any earlier selection in place. A null list is skipped the same way.
            if (idx == -1) {
                Logger.debug("Id not found it")
                return
            }
            setSelectedTable(it[idx])
        }
    }
}
