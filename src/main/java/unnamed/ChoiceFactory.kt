/*
 * Picks the choice handler for a ChoiceMode; the when is exhaustive, so each new mode needs a
 * branch here.
 */
package unnamed

object ChoiceFactory {

    fun create(type: ChoiceMode, data: Array<ListChooserData>): BaseChoice {
        return when(type) {
            ChoiceMode.MultiChoice -> ToggleChoiceHandler(data)
            ChoiceMode.SingleChoice -> SingleSelectData(data)
            ChoiceMode.SingleClick -> PositionSelectData(data)
        }
    }
}
