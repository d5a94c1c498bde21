/*
 * The FragmentFactory companion builds a TableListPagerFragment whose arguments carry the page
 * position under ARGS_POS and the room under ARGS_ROOM.
 */
package unnamed

interface RoomFragmentFactoryProvider {

    companion object FragmentFactory {
        fun createFragment(position: Int, room: String) =
            TableListPagerFragment().apply {
                addArgsOnCreate {
                    putInt("ARGS_POS", position)
                    putString("ARGS_ROOM", room)
                }
            }
    }
}
