/*
 * Pairs a dialog button title with its click listener; the title-only constructor leaves the
 * listener null, and the listener can be reassigned later.
 */
package unnamed;

import android.content.DialogInterface;

public class DialogButton {
    public final String title;
    public DialogInterface.OnClickListener clickListener;
    public DialogButton(String title, DialogInterface.OnClickListener clickListener) {
        this.title = title;
        this.clickListener = clickListener;
    }
    public DialogButton(String title) {
        this.title = title;
    }
}
