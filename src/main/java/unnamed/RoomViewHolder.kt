/*
 * Holds one room row. A data binding fills the room's own fields, and two TableInRoomStatusView
 * children show its open and seated table counts. A click on the row container reports
 * adapterPosition to the ItemClickListener.
 */
package unnamed

import android.view.View
import com.talnorio.androidclient.R
import com.talnorio.androidclient.model.table.RoomStatusViewData
import com.talnorio.androidclient.model.table.RoomViewData
import com.talnorio.androidclient.model.table.TableState
import com.talnorio.androidclient.ui.table.TableInRoomStatusView

class RoomViewHolder : BaseViewHolder<Any?> {

    private lateinit var binding: RoomTableItemBinding

    /**
     * Delegates to the view constructor to attach the click listener, then keeps the binding. Rows
     * must be built this way, because bindRoom reads the lateinit binding, and the view-only
     * constructor never sets it.
     */
    constructor(binding: RoomTableItemBinding, callback: ItemClickListener) : this(binding.root, callback) {
        this.binding = binding
    }

    constructor(view: View, callback: ItemClickListener) : super(view) {
        itemView.findViewById<View>(R.id.table_room_item_container).setOnClickListener {
            // adapterPosition is read at click time, so it follows later moves in the list and can
            // be -1.
            callback.onItemClick(adapterPosition)
        }
    }

    override fun bind(data: Any?) {
        bindRoom(data as RoomViewData)
    }

    fun bindRoom(data: RoomViewData) {
        binding.setRoomViewData(data)

        itemView.apply {

            findViewById<TableInRoomStatusView>(R.id.table_room_item_available).apply {
                roomStatusData = RoomStatusViewData(data.openTables, TableState.AVAILABLE)
            }

            findViewById<TableInRoomStatusView>(R.id.table_room_item_seated).apply {
                roomStatusData = RoomStatusViewData(data.seatedTables, TableState.SEATED)
            }
        }
    }
}
