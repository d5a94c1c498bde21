/*
 * Creates a TablesFragment whose arguments hold the position under ARGS_POS and the room under
 * ARGS_ROOM.
 */
package unnamed

object TablesFragmentFactory {

    fun createFragment(room: String,
                       position: Int) = TablesFragment().apply {
        addArgsOnCreate {
            putInt("ARGS_POS", position)
            putString("ARGS_ROOM", room)
        }
    }
}
