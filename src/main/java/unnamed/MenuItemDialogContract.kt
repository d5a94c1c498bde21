/*
 * Default dialog behaviour for editing a menu item, wired to ConfirmationDialog's listener
 * callbacks. Save requests and attachDialog both lead to onSubmitted, which hides the keyboard and
 * may dismiss the dialog. When shouldSubmit allows, it reports the item and notifies the dialog's
 * view model if that model is a DialogNetworkCallbacks. Cancel and discard notify that view model
 * and dismiss the dialog.
 */
package unnamed

import com.talnorio.androidclient.model.menu.MenuItem

interface MenuItemDialogContract : ConfirmationDialog.ConfirmationListener {
    fun getDialogFragment(): SizedDialogFragment
    fun getMenuItem(): MenuItem

    fun onItemEdited(item: MenuItem)

    /** The save button of a page that calls it so (EditGiftCardFragment): submits the page. */
    fun showDialog(dialog: SizedDialogFragment) {
        onSubmitted(dialog)
    }

    override fun onSubmitted(dialog: SizedDialogFragment) {
        dialog.hideKeyboard()
        if (!isDismissable()) dialog.dismiss()
        if (shouldSubmit()) {
            // The item is reported before the view model hears of the submission.
            onItemEdited(getMenuItem())
            (dialog.viewModel as? DialogNetworkCallbacks)?.onDialogShown(dialog)
        }
    }

    fun shouldSubmit() : Boolean

    fun isDismissable(): Boolean

    override fun attachDialog() {
        // Attaching submits straight away rather than only showing the dialog.
        showDialog(getDialogFragment())
    }

    override fun onCancel() {
        (getDialogFragment().viewModel as? DialogNetworkCallbacks)?.onDialogCancel()
        getDialogFragment().dismiss()
    }

    override fun onSaveRequested() = onSubmitted(getDialogFragment())

    override fun onDiscardRequested() = onCancel()

    override fun onCancelRequested() {}

    /** The dialog's view model deletes the item when the dialog is closed through onDismissed. */
    override fun onDeleteRequested() = onDismissed()

    override fun onDeleteCancelRequested() {}

    override fun onDismissed() {
        (getDialogFragment().viewModel as? DialogNetworkCallbacks)?.onDialogClosed(getDialogFragment())
    }


    override fun onStart() {

    }

    override fun onStop() {

    }


}
