/*
 * Holds a selected and an unselected value and returns one of them according to the selection
 * state.
 */
package unnamed

open class ColorState<T>(private val selected: T, private val unSelected: T) {

    fun pick(isSelected: Boolean): T {
        return if (isSelected)
            selected
        else
            unSelected
    }

}
