/*
 * Creates and shows toasts placed with TOP and CENTER gravity at zero offset. makeToast only
 * builds the Toast. Each showToast overload ends in the three-argument one, which builds and shows
 * the toast inside ThreadUtil.runInBackground. The overloads use LENGTH_SHORT when no duration is
 * given, and a resource id is turned into text with getText.
 */
package unnamed

import android.content.Context
import android.view.Gravity
import android.widget.Toast
import unnamed.ThreadUtil.runInBackground

object ToastUtil {

    @JvmStatic
    fun makeToast(context: Context, text: CharSequence, duration: Int): Toast {
        val toast = Toast.makeText(context, text, duration)
        toast.setGravity(Gravity.TOP.or(Gravity.CENTER), 0, 0)
        return toast
    }


    @JvmStatic
    fun showToast(context: Context, text: CharSequence, duration: Int) {
        runInBackground {
            makeToast(context, text, duration).show()
        }
    }


    @JvmStatic
    fun showToast(context: Context, text: CharSequence) {
        showToast(context, text, Toast.LENGTH_SHORT)
    }


    @JvmStatic
    fun showToast(context: Context, resourceId: Int) {
        val text = context.getText(resourceId)
        showToast(context, text, Toast.LENGTH_SHORT)
    }
}
