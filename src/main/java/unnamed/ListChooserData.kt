/*
 * A serializable chooser row with two labels and a mutable checked flag.
 */
package unnamed

import java.io.Serializable

data class ListChooserData(
    val startText: String,
    val endText: String = "",
    var checked: Boolean = false
) : Serializable
