package unnamed

abstract class SelectionLiveData<T: Any> : ObservableValue<T>() {
    /**
     * A Pair<Int, Int> with the indexes in [getData] of the previous value and of the
     * new value, -1 where a value isn't found. This is useful to determine what
     * items should be updated when notifying a [RecyclerView.Adapter].
     *
     * The first [Int] represents the previously selected item
     * The second [Int] represents the newly selected item
     *
     *
     * e.g: A user has clicked the second item on a list of size 6.
     *      The user then proceeds to click the third item on the list.
     *
     * The resulting pair would be (1, 2), as the indexes start at 0.
     */
    var indexPair = Pair(-1, -1)
        private set

    abstract fun getData(): List<T>?

    /**
     * Used to compare items in the list. An implementation would usually look something like this:
     *
     * private fun areItemsTheSame(oldItem: T, newItem: T) = oldItem.id == newItem.id; // Assuming T has an id param
     */
    abstract fun areItemsTheSame(old: T?, new: T?): Boolean

    protected override fun dispatchValue(value: T?) {
        // Runs before dispatch, so liveData.value still holds the previous selection when the pair
        // is computed.
        updateIndexPair(value)
        super.dispatchValue(value)
    }

    private fun updateIndexPair(updatedValue: T?) {
        // A null list gives -1, and indexOfFirst also returns -1 when no item matches.
        val oldIndex = getData()?.indexOfFirst { areItemsTheSame(liveData.value, it) } ?: -1
        // Example: moving from the second to the third item gives (1, 2).
        val updatedIndex = getData()?.indexOfFirst { areItemsTheSame(updatedValue, it) } ?: -1
        indexPair = Pair(oldIndex, updatedIndex)
    }

    companion object
}
