/*
 * Three chooser selection modes, each mapped to a handler by ChoiceFactory.
 */
package unnamed

import java.io.Serializable

enum class ChoiceMode: Serializable {
    MultiChoice,
    SingleChoice,
    SingleClick
}
