/*
 * Adapts a Kotlin lambda into a DialogInterface.OnClickListener, passing the dialog and button
 * index through unchanged.
 */
package unnamed

import android.content.DialogInterface

class DialogClickAdapter(private val function: (DialogInterface, Int) -> Unit) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        function(dialog, which)
    }
}
