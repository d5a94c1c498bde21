/*
 * Builds two kinds of confirmation dialog, one for unsaved changes and one for deletion, and hands
 * each to whatever EventBus subscriber displays DialogParams. Titles, messages and button labels
 * are read from string resources through talnorio.getInstance(). Each button's click lambda
 * captures the caller's listener and routes the click to a private handler, and each handler calls
 * exactly one ConfirmationListener method.
 */
package unnamed;

import org.greenrobot.eventbus.EventBus;
import android.content.DialogInterface;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.talnorio;

/**
 * Static helpers that post DialogParams on the EventBus. Every button forwards to the listener,
 * and a null listener makes the buttons do nothing.
 */
public class AlertDialogs {
    /**
     * Implementers must provide all five methods. The unsaved-changes dialog only ever triggers
     * save, discard and cancel. The delete dialog only triggers delete and delete-cancel.
     */
    public interface ConfirmationListener {
        void onSaveRequested();
        void onDiscardRequested();
        void onCancelRequested();
        void onDeleteRequested();
        void onDeleteCancelRequested();
    }

    /**
     * Buttons are passed in the order Discard, Save, Cancel as the first, second and third
     * DialogParams buttons. The listener is captured by each lambda, so it is read when a button
     * is clicked, not when the dialog is posted.
     */
    public static void showUnsavedChangesDialog(final ConfirmationListener listener) {
        EventBus.getDefault().post(new DialogParams(talnorio.getInstance().getString(R.string.Alert_Unsaved_Title),
                talnorio.getInstance().getString(R.string.Alert_Unsaved_Msg),
                new DialogButton(talnorio.getInstance().getString(R.string.Discard), (dialogInterfac, i) ->
                        AlertDialogs.onDiscardClicked(listener, dialogInterfac, i)),
                new DialogButton(talnorio.getInstance().getString(R.string.Save), (dialogInterfac, i) ->
                        AlertDialogs.onSaveClicked(listener, dialogInterfac, i)),
                new DialogButton(talnorio.getInstance().getString(R.string.Cancel), (dialogInterfac, i) ->
                        AlertDialogs.onCancelClicked(listener, dialogInterfac, i))));

    }

    /**
     * The dialog interface and button index from the click are not consulted. Only the listener
     * decides what happens.
     */
    private static void onDiscardClicked(ConfirmationListener listener, DialogInterface dialogInterface, int i) {
        if (listener != null)
            listener.onDiscardRequested();
    }

    private static void onSaveClicked(ConfirmationListener listener, DialogInterface dialogInterface, int i) {
        if (listener != null)
            listener.onSaveRequested();
    }

    private static void onCancelClicked(ConfirmationListener listener, DialogInterface dialogInterface, int i) {
        if (listener != null)
            listener.onCancelRequested();
    }

    //region Delete Dialog
    public static void showDefaultDeleteDialog(final ConfirmationListener listener) {
        // Supplies the stock confirmation text. The title and buttons still come from
        // showDeleteDialog.
        showDeleteDialog(talnorio.getInstance().getString(R.string.ConfirmDeleteMessage), listener);

    }

    /**
     * The caller's message is shown as given under a fixed delete title. The third button slot is
     * null, so this dialog carries only Delete and Cancel.
     */
    public static void showDeleteDialog(String message, final ConfirmationListener listener) {
        EventBus.getDefault().post(new DialogParams(talnorio.getInstance().getString(R.string.ConfirmDeleteTitle),
                message,
                new DialogButton(talnorio.getInstance().getString(R.string.Delete), (dialogInterfac, i) ->
                        AlertDialogs.onDeleteClicked(listener, dialogInterfac, i)),
                new DialogButton(talnorio.getInstance().getString(R.string.Cancel), (dialogInterfac, i) ->
                        AlertDialogs.onDeleteCancelClicked(listener, dialogInterfac, i)),
                null));
    }

    private static void onDeleteClicked(ConfirmationListener listener, DialogInterface dialogInterface, int i) {
        if (listener != null)
            listener.onDeleteRequested();
    }

    private static void onDeleteCancelClicked(ConfirmationListener listener, DialogInterface dialogInterface, int i) {
        if (listener != null)
            listener.onDeleteCancelRequested();
    }

    //endregion
}
