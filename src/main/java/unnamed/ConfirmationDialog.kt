package unnamed

/**
 * A dialog that asks to confirm an edit: its listener hears when it is shown, submitted,
 * cancelled, dismissed, started and stopped (MenuItemDialogContract answers each). The answers to
 * AlertDialogs' unsaved-changes and delete dialogs come to it too.
 */
interface ConfirmationDialog {

    interface ConfirmationListener : AlertDialogs.ConfirmationListener {
        fun onSubmitted(dialog: SizedDialogFragment)

        fun attachDialog()

        fun onCancel()

        fun onDismissed()

        fun onStart()

        fun onStop()
    }
}
