package unnamed

/**
 * Parent: None.
 */
interface OnCompleteListener {

    /**
     * Signals completion only; it carries no result and no error.
     */
    fun onComplete()
}
