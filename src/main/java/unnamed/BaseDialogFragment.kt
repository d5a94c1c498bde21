/*
 * Base for dialog fragments that gives the window a shared animation style, delays dismissal in
 * portrait, and lets subclasses size the window in landscape.
 */
package unnamed

import android.os.Bundle
import com.talnorio.androidclient.R

abstract class BaseDialogFragment : ResponsiveDialogFragment() {
    override fun onActivityCreated(b: Bundle?) {
        super.onActivityCreated(b)
        // Applied once the activity is created; if the dialog or its window is null, the style is
        // skipped.
        dialog?.window?.attributes?.windowAnimations = R.style.DialogAnimation
    }

    override fun dismiss() {
        if (DeviceInfo.isPortrait(context)) {
            // In portrait, dismissal waits 500 ms, posted on the view; if the view is null,
            // nothing is dismissed.
            view?.postDelayed({
                super.dismiss()
            }, 500L)
        } else {
            super.dismiss()
        }
    }

    enum class DialogSize { Small, Medium, Large }

    /**
     * In landscape the window takes the large height and the width of the given size; in portrait
     * it is left as it is.
     */
    fun setDialogSize(size: DialogSize) {
        val window = dialog?.window ?: return
        if (DeviceInfo.isPortrait(context)) return
        val width = when (size) {
            DialogSize.Small -> R.dimen.dialog_width_small
            DialogSize.Large -> R.dimen.dialog_width_large
            DialogSize.Medium -> R.dimen.dialog_width_medium
        }
        window.setLayout(resources.getDimension(width).toInt(), resources.getDimension(R.dimen.dialog_height_large).toInt())
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
