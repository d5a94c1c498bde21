/*
 * Extends the room list adapter with one extra "add room" row after the last room. That row gets
 * its own view type and layout, is never bound to room data, and reports clicks as -1 so the
 * callback can tell it apart from a real room index.
 */
package unnamed

import android.view.LayoutInflater
import android.view.ViewGroup
import com.talnorio.androidclient.R

class AddRoomsAdapter(callback: (Int) -> Unit) : RoomListAdapter(callback) {
  // One extra item at the end for the "add room" entry
  override fun getItemCount(): Int = super.getItemCount() + 1

  override fun getItemViewType(position: Int): Int {
    return if (isAddPosition(position)) {
      ADD_ROOM_TYPE
    } else {
      super.getItemViewType(position)
    }
  }

  override fun onBindViewHolder(holderRoom: RoomViewHolder, position: Int) {
    if (isAddPosition(position)) return
    super.onBindViewHolder(holderRoom, position)
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RoomViewHolder {
    return if (viewType == ADD_ROOM_TYPE) {
      RoomViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.table_room_item_add, parent, false), this)
    } else {
      super.onCreateViewHolder(parent, viewType)
    }
  }

  // -1 tells the callback that the "add room" entry was clicked
  override fun onItemClick(position: Int) {
    if (isAddPosition(position)) {
      callback(-1)
    } else {
      callback(position)
    }
  }

  /**
   * The add row sits at index data.size: with three rooms, positions 0 to 2 are rooms and position
   * 3 is the add row.
   */
  private fun isAddPosition(position: Int): Boolean {
    return position == data.size
  }

  companion object {
    private const val ADD_ROOM_TYPE = 1
  }
}
