package unnamed

/**
 * Told when a counted amount changes, so the total of the counted amounts is summed again.
 */
interface TotalInventoryChangedListener {
    fun recalculateTotal()
}
