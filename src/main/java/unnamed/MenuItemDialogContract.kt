package unnamed

import com.talnorio.androidclient.model.menu.MenuItem

interface MenuItemDialogContract : ConfirmationDialog.ConfirmationListener {
    val dialogFragment: SizedDialogFragment
    val menuItem: MenuItem

    fun onItemEdited(item: MenuItem)

    fun showDialog(dialog: SizedDialogFragment)

    override fun onSubmitted(dialog: SizedDialogFragment) {
        dialog.hideKeyboard()
        if (!isDismissable()) dialog.dismiss()
        // Edits only when shouldSubmit is true; the dialog's view model hears of it only if it
        // implements DialogNetworkCallbacks.
        if (shouldSubmit()) {
            onItemEdited(menuItem)
            (dialog.viewModel as? DialogNetworkCallbacks)?.onDialogShown(dialog)
        }
    }

    fun shouldSubmit() : Boolean

    fun isDismissable(): Boolean

    override fun attachDialog() {
        showDialog(dialogFragment)
    }

    override fun onCancel() {
        (dialogFragment.viewModel as? DialogNetworkCallbacks)?.onDialogCancel()
        // The view model is told of the cancel before the dialog is dismissed.
        dialogFragment.dismiss()
    }

    override fun onDismissed() {
        (dialogFragment.viewModel as? DialogNetworkCallbacks)?.onDialogClosed(dialogFragment)
    }


    override fun onStart() {

    }

    override fun onStop() {

    }


}
