/*
 * Lazily reads the room and its list position from the arguments. A missing or wrongly typed room
 * becomes a new empty RoomViewData, and a missing position reads as 0.
 */
package unnamed

import android.app.Application
import android.os.Bundle
import com.talnorio.androidclient.model.table.RoomViewData

class NewRoomViewModel(
        args: Bundle,
        app: Application
) : BaseViewModel(app) {

    val room: RoomViewData by lazy {
        args.getSerializable("ARGS_ROOM") as? RoomViewData ?: RoomViewData()
    }

    val roomPosition: Int by lazy {
        args.getInt("ARGS_POS")
    }

}
