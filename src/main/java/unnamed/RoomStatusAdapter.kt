/*
 * Binds a list of RoomStatusViewData entries to rows inflated from room_fragment_status_item,
 * whose root view is a TableInRoomStatusView. onBindViewHolder passes each entry straight to the
 * holder, which assigns it to the view's roomStatusData property.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.talnorio.androidclient.R
import com.talnorio.androidclient.model.table.RoomStatusViewData
import com.talnorio.androidclient.ui.table.TableInRoomStatusView

class RoomStatusAdapter : DataListAdapter<RoomStatusViewData, RoomStatusAdapter.RoomStatusViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RoomStatusViewHolder {
        return RoomStatusViewHolder(
                LayoutInflater.from(parent.context).inflate(
                        R.layout.room_fragment_status_item, parent, false))
    }

    override fun onBindViewHolder(holder: RoomStatusViewHolder, position: Int) {
        holder.bindStatus(data[position])
    }

    override fun getItemCount(): Int {
        return data.size
    }

    class RoomStatusViewHolder(view: View) : BaseViewHolder<Any?>(view) {

        /**
         * The generic bind takes Any? and casts it, so any value other than a RoomStatusViewData
         * throws ClassCastException.
         */
        override fun bind(data: Any?) {
            bindStatus(data as RoomStatusViewData)
        }

        fun bindStatus(data: RoomStatusViewData) {
            // The layout root must be a TableInRoomStatusView, or this cast throws.
            itemView as TableInRoomStatusView
            (itemView as TableInRoomStatusView).roomStatusData = data
        }
    }
}
