/*
 * Editor-action listener that moves focus to the view's configured next field when the keyboard's
 * Next action fires.
 */
package unnamed

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView

internal object ImeDoneListener : TextView.OnEditorActionListener {
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if(actionId == EditorInfo.IME_ACTION_NEXT) {
            v?.focusNext()
        }
        // Returning false leaves the action unconsumed, so default handling still runs.
        return false
    }
}
