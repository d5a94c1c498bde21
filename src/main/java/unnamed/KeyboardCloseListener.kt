package unnamed

/**
 * An amount field that wants to know when its on-screen keyboard is taken away.
 */
interface KeyboardCloseListener {
    fun onKeyboardClosed()
}
