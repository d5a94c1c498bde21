/*
 * Bundles what a dialog needs: a fixed title, an optional message, an optional custom view and up
 * to three buttons. Each shorter constructor drops trailing arguments and leaves the matching
 * fields null. Every field except the title stays reassignable after construction.
 */
package unnamed;

import android.view.View;

public class DialogParams {
    public final String title;
    /**
     * Non-final, unlike title, so the text can be replaced after construction.
     */
    public String message;
    public View customView;
    public DialogButton positiveAction;
    public DialogButton negativeAction;
    public DialogButton neutralAction;

    public DialogParams(String title, String message, View customView, DialogButton positiveAction, DialogButton negativeAction, DialogButton neutralAction) {
        this.title = title;
        this.message = message;
        this.customView = customView;
        this.positiveAction = positiveAction;
        this.negativeAction = negativeAction;
        this.neutralAction = neutralAction;
    }

    /**
     * Same as the full constructor, but customView stays null.
     */
    public DialogParams(String title, String message, DialogButton positiveAction, DialogButton negativeAction, DialogButton neutralAction) {
        this.title = title;
        this.message = message;
        this.positiveAction = positiveAction;
        this.negativeAction = negativeAction;
        this.neutralAction = neutralAction;
    }

    public DialogParams(String title, String message, DialogButton positiveAction, DialogButton negativeAction) {
        this.title = title;
        this.message = message;
        this.positiveAction = positiveAction;
        this.negativeAction = negativeAction;
    }

    public DialogParams(String title, String message, DialogButton positiveAction) {
        this.title = title;
        this.message = message;
        this.positiveAction = positiveAction;
    }

    /**
     * Only title and message are set; the buttons and custom view stay null.
     */
    public DialogParams(String title, String message) {
        this.title = title;
        this.message = message;
    }

    /**
     * Title only; the message can be set later through its public field.
     */
    public DialogParams(String title) {
        this.title = title;
    }
}
