package unnamed

import android.view.LayoutInflater
import android.view.ViewGroup
import com.talnorio.androidclient.model.table.RoomViewData

/**
 * RecyclerView adapter for displaying the list of RoomItems in the RoomsFragment.
 */
open class RoomListAdapter(val callback: (Int) -> Unit)
    : DataListAdapter<RoomViewData, RoomViewHolder>(), ItemClickListener {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RoomViewHolder {

        // inflate the xml layout and set up listeners
        val binding = RoomTableItemBinding.inflate(LayoutInflater.from(parent.context))
        // The adapter is the click listener, so every click goes through the -1 check in
        // onItemClick.
        return RoomViewHolder(binding, this)
    }

    override fun onBindViewHolder(holderRoom: RoomViewHolder, position: Int) {
        // fill with data
        holderRoom.bindRoom(data[position])
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onItemClick(position: Int) {
        // -1 means the clicked holder no longer maps to an item, so there is no room to open.
        if (position == -1) {
            Logger.debug("onItemClick on -1")
            return
        }
        callback.invoke(position)
    }
}
