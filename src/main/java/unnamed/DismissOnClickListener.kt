/*
 * Stateless shared dialog button listener that only dismisses the clicked dialog.
 */
package unnamed

import android.content.DialogInterface

object DismissOnClickListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
