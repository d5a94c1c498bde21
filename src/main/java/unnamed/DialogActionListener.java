/*
 * Pair of callbacks for confirming or cancelling a dialog.
 */
package unnamed;

public interface DialogActionListener {
    void onConfirm();

    void onCancel();
}
